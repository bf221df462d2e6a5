/*
 * Shows a list of live-lesson sections, where each row is a status header above a nested ListView
 * of that section's lessons. The play status chooses the header text, colour and leading dot. Each
 * bind builds a new MyLiveListListViewAdapter from the section's model list. A divider line sits
 * above every row except the first.
 */
package com.belvilin.componet.adaper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garravex.pad.R;
import com.belvilin.bean.MyLiveListData;

import java.util.List;

public class MyLiveListAdapter extends RecyclerView.Adapter<MyLiveListAdapter.ViewHolder> {

    private List<MyLiveListData> myLiveListDatas;
    private Context mContext;
    /**
     * Created once from the constructor's context and reused for every row inflation.
     */
    private final LayoutInflater mLayoutInflater;

    public MyLiveListAdapter(Context context, List<MyLiveListData> data) {
        this.myLiveListDatas = data;
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.my_live_list_itme, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (myLiveListDatas.size() != 0) {
            // The first row hides its divider, so lines appear only between rows.
            if(position==0){
                holder.line.setVisibility(View.GONE);
            }else {
                holder.line.setVisibility(View.VISIBLE);
            }
            MyLiveListData myLiveListData=myLiveListDatas.get(position);
            Drawable nav_j;
            // A status other than 1, 2 or 3 matches no case, which leaves the header as the row's
            // previous bind set it.
            switch (myLiveListData.getPlay_status())
            {
                //直播列表状态  1:正在直播  2:未直播 3:已结束
                case 1:
                    holder.tv_Title_status.setText("正在直播");
                    // Status 1 clears any compound drawable, since a recycled row may still show a
                    // dot from an earlier status.
                    holder.tv_Title_status.setCompoundDrawables(null, null, null, null);
                    holder.tv_Title_status.setTextColor( mContext.getResources().getColor(R.color.blue_f7));
                    break;
                case 2:
                    holder.tv_Title_status.setText("未直播");
                     nav_j = mContext.getResources().getDrawable(R.drawable.img_live_title_h_dot);
                    // setCompoundDrawables draws a drawable only after its bounds are set, so the
                    // dot is first sized to its minimum width and height.
                    nav_j.setBounds(0, 0, nav_j.getMinimumWidth(), nav_j.getMinimumHeight());
                    holder.tv_Title_status.setCompoundDrawables(nav_j, null, null, null);
                    holder.tv_Title_status.setTextColor(mContext.getResources().getColor(R.color.choose_video_choose_text));
                    break;
                case 3:
                    holder.tv_Title_status.setText("已结束");
                     nav_j = mContext.getResources().getDrawable(R.drawable.img_live_title_j_dot);
                    // The same sizing applies to this dot before it is placed at the start of the
                    // text.
                    nav_j.setBounds(0, 0, nav_j.getMinimumWidth(), nav_j.getMinimumHeight());
                    holder.tv_Title_status.setCompoundDrawables(nav_j, null, null, null);
                    holder.tv_Title_status.setTextColor(mContext.getResources().getColor(R.color.choose_video_choose_text));
                    break;
            }
            if(myLiveListData!=null){
                // A new nested adapter is made on every bind, so a recycled row's ListView always
                // shows the section now bound.
                MyLiveListListViewAdapter myLiveListListViewAdapter=new MyLiveListListViewAdapter(mContext, myLiveListData.getMyLiveListModelList());
                holder.listView.setAdapter(myLiveListListViewAdapter);

            }

        }
    }


    @Override
    public int getItemCount() {
        return myLiveListDatas.size();
    }

    /**
     * Row view lookups are done once per holder; the fields are private and are read only by the
     * enclosing adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView tv_Title_status;
        private ListView listView;
        private View line;
        public ViewHolder(View itemView) {
            super(itemView);
            line = itemView.findViewById(R.id.line);
            tv_Title_status = itemView.findViewById(R.id.tv_Title_status);
            listView = itemView.findViewById(R.id.listView);
        }
    }

}
