/*
 * Shows groups of live lessons in a RecyclerView, where each row has a divider, a status title and
 * a nested ListView. Binding sets the divider from the position and the title text, colour and dot
 * from the group status. It then hands the group's lessons to a newly built
 * MyLiveOpenListListViewAdapter.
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
import com.belvilin.bean.LiveListOpenGroupModel;

import java.util.List;

/**
 * @Description 直播列表adapter
 */
public class MyLiveListOpenAdapter extends
    RecyclerView.Adapter<MyLiveListOpenAdapter.ViewHolder> {

  private List<LiveListOpenGroupModel> liveListOpenModels;

  private Context mContext;
  private final LayoutInflater mLayoutInflater;

  public MyLiveListOpenAdapter(Context mContext,
      List<LiveListOpenGroupModel> liveListOpenModels) {
    this.liveListOpenModels = liveListOpenModels;
    this.mContext = mContext;
    mLayoutInflater = LayoutInflater.from(mContext);
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
    // The second argument is the view type; this adapter has one row type. The null root means the
    // item layout's own root params are not resolved against the RecyclerView.
    View view = mLayoutInflater.inflate(R.layout.my_live_list_itme, null, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(ViewHolder holder,
      final int position) {
      if (liveListOpenModels.size()!=0){
          // Only the first group hides its divider, so no line sits above the top group. Both
          // branches are needed because holders are recycled.
          if (position == 0) {
              holder.line.setVisibility(View.GONE);
          } else {
              holder.line.setVisibility(View.VISIBLE);
          }

          final LiveListOpenGroupModel myLiveListData = liveListOpenModels.get(position);

          // Status 1 shows no dot; the one an earlier status 2 or 3 set on a recycled holder is
          // cleared. Unknown values change nothing.
          switch (myLiveListData.getStatus()) {
              case 1:
                  holder.tv_Title_status.setText("正在直播");
                  holder.tv_Title_status.setCompoundDrawables(null, null, null, null);
                  // Every known status sets the text colour, so a recycled holder never keeps the
                  // previous group's colour.
                  holder.tv_Title_status.setTextColor(mContext.getResources().getColor(R.color.blue_f7));
                  break;
              case 2:
                  holder.tv_Title_status.setText("未直播");
                  Drawable nav_w = mContext.getResources().getDrawable(R.drawable.img_live_title_h_dot);
                  //一定要设置Bounds, 这是setCompundDrawables的要求
                  nav_w.setBounds(0, 0, nav_w.getMinimumWidth(), nav_w.getMinimumHeight());
                  holder.tv_Title_status.setCompoundDrawables(nav_w, null, null, null);
                  holder.tv_Title_status.setTextColor(mContext.getResources().getColor(R.color.choose_video_choose_text));
                  break;
              case 3:
                  holder.tv_Title_status.setText("已结束");
                  Drawable nav_j = mContext.getResources().getDrawable(R.drawable.img_live_title_j_dot);
                  // The same bounds rule applies here as for the status 2 dot.
                  nav_j.setBounds(0, 0, nav_j.getMinimumWidth(), nav_j.getMinimumHeight());
                  holder.tv_Title_status.setCompoundDrawables(nav_j, null, null, null);
                  holder.tv_Title_status.setTextColor(mContext.getResources().getColor(R.color.choose_video_choose_text));
                  break;
              default:
                  break;
          }

          // A new inner adapter is built on every bind. If the group's list is null, the ListView
          // is emptied, as the holder may show a previous group's entries.
          if (myLiveListData.getLiveListOpenModels() != null) {
              MyLiveOpenListListViewAdapter myLiveListListViewAdapter = new MyLiveOpenListListViewAdapter(
                      mContext, myLiveListData.getLiveListOpenModels());
              holder.listView.setAdapter(myLiveListListViewAdapter);
          } else {
              holder.listView.setAdapter(null);
          }
      }
    }

  @Override
  public int getItemCount() {
    // The count follows the caller's list as it stands on each call.
    return liveListOpenModels.size();
  }

  /**
   * Looks up the divider, title and nested ListView once per inflated row.
   */
  public class ViewHolder extends RecyclerView.ViewHolder {

    private View line;
    private TextView tv_Title_status;
    private ListView listView;

    public ViewHolder(View inflate) {
      super(inflate);
      line = inflate.findViewById(R.id.line);
        tv_Title_status = inflate.findViewById(R.id.tv_Title_status);
      listView = inflate.findViewById(R.id.listView);
    }
  }
}
