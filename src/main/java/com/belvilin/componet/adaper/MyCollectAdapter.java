/*
 * Shows collected courses as rows with a cover, a title, the teacher and a course-hour count, and
 * supports a selection mode. The selection is kept in the ObservableCollection passed to the
 * constructor. This adapter adds models to it and removes them as rows are tapped, so the caller
 * sharing that collection reads the selection from it. setEdit switches between selecting and
 * opening. Outside edit mode, a tap starts SubjectDetailActivity for the course as an OPEN
 * subject.
 */
package com.belvilin.componet.adaper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garravex.pad.R;
import com.belvilin.app.core.entity.Constants;
import com.belvilin.bean.BaseMainSubjectModel;
import com.belvilin.bean.MyCollectModel;
import com.belvilin.bean.ResModel;
import com.belvilin.componet.ui.activity.subject.SubjectDetailActivity;
import com.belvilin.utils.collection.ObservableCollection;
import com.belvilin.widget.RoundImageView;

import java.util.List;

public class MyCollectAdapter extends RecyclerView.Adapter<MyCollectAdapter.ViewHolder> {
    private Context mContext;
    private List<MyCollectModel>  mList;
    /**
     * Starts false, and only setEdit changes it. Each change rebinds every row so checkboxes and
     * click handlers match the mode.
     */
    private boolean isEdit = false;

    /**
     * 选中的课程列表
     */
    private ObservableCollection<MyCollectModel> selectedList;

    public interface OnItemClickListener{
        void onItemClick(BaseMainSubjectModel subject);
    }

    public MyCollectAdapter(Context context, List<MyCollectModel> list, ObservableCollection<MyCollectModel> objectObservableCollection){
        this.mContext = context;
        this.mList = list;
        this.selectedList = objectObservableCollection;
    }

    public void setEdit(boolean isEdit){
        this.isEdit = isEdit;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =  LayoutInflater.from(mContext).inflate(R.layout.item_my_collect,null,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // With an empty list getItemCount returns 0, so no row is bound.
        if(mList.size()!=0){
            final  MyCollectModel t =  mList.get(position);
            if(isEdit)
            {
                holder.checkBox.setVisibility(View.VISIBLE);
                if(selectedList!=null){
                    // The box's selected flag, not its checked state, mirrors membership in the
                    // shared collection, so a rebind after scrolling restores each row's
                    // selection. Membership depends on how MyCollectModel defines equality.
                    if(selectedList.contains(t)){
                        holder.checkBox.setSelected(true);
                    }else
                        holder.checkBox.setSelected(false);
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The new state is read from the view at tap time and flipped. The
                        // collection is then kept in step: the model is added when it becomes
                        // selected and removed otherwise.
                        final boolean isSelect = !holder.checkBox.isSelected();
                        holder.checkBox.setSelected(isSelect);
                        if(isSelect)
                            selectedList.add(t);
                        else selectedList.remove(t);
                    }
                });
            }
            else{
                holder.checkBox.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // isEdit is checked again at tap time, so a handler left from a non-edit
                        // bind cannot open the detail screen once edit mode is on.
                        if(!isEdit)
                        {
                            // Opens the detail screen with the resource's id, name and thumbnail,
                            // using Constants.OPEN as the course type.
                            SubjectDetailActivity.startThisActivity(mContext,t.getRes().getId(), Constants.OPEN,t.getRes().getName(),t.getRes().getThumbUrl());
                        }

                    }
                });
            }


            String coverUrl = t.getRes().getThumbUrl();
            String title = t.getRes().getName();
            ResModel latestPeriod = t.getRes();
            // The course-hour count is the latest period's order. updating == 0 picks the complete
            // label, and any other value picks the updated-to label. Without a latest period the
            // count shows 0 and the label is empty.
            if(latestPeriod != null && latestPeriod.getLatestPeriod() != null) {
                if(t.getRes().getUpdating() == 0){
                    holder.tv_update.setText("全");
                    holder.tv_coursehour.setText(t.getRes().getLatestPeriod().getPeriod_order()+"");
                }
                else{
                    holder.tv_update.setText("更新至");
                    holder.tv_coursehour.setText(t.getRes().getLatestPeriod().getPeriod_order()+"");
                }
            } else {
                holder.tv_update.setText("");
                holder.tv_coursehour.setText("0");
            }

            // The teacher name follows a fixed label, so the resource and its teacher must both be
            // non-null here.
            holder.tvteacher.setText("主讲老师：" + t.getRes().getTeacher().getName());
            holder.tvTitle.setText(title);

            // ImageLoader loads the cover from its URL into the rounded image view.
            ImageLoader.getInstance().displayImage(coverUrl, holder.ivCover);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Holds one lookup of each card view. rlClassItem is stored but is not used by the binding
     * above.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        public RelativeLayout rlClassItem;
        public RoundImageView ivCover;
        public TextView tvTitle;
        public TextView tvteacher;
        public TextView tv_coursehour;
        public TextView tv_update;
        public CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);

            rlClassItem = itemView.findViewById(R.id.rlClassItem);
            ivCover = itemView.findViewById(R.id.ivCover);
            tvTitle = itemView.findViewById(R.id.tvTitle);

            tvteacher = itemView.findViewById(R.id.tvteacher);
            tv_coursehour = itemView.findViewById(R.id.tv_coursehour);
            tv_update = itemView.findViewById(R.id.tv_update);
            checkBox = itemView.findViewById(R.id.checkBox);
        }

    }
}
