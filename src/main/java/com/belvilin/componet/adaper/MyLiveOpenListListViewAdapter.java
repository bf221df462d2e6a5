/*
 * Supplies ListView rows for LiveListOpenModel lessons. MyLiveListOpenAdapter creates one for each
 * group's nested list. It uses the same row layout as MyLiveListListViewAdapter and fills name,
 * teacher, start time with subject, a course count and date range line and the cover image. It
 * then styles the status label, dot and watch button from the status. The answer button is hidden
 * on every path. The watch button opens LivePlayDetailActivity with the course id and mode 1.
 */
package com.belvilin.componet.adaper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garravex.pad.R;
import com.belvilin.bean.LiveListOpenModel;
import com.belvilin.componet.ui.activity.subject.LivePlayDetailActivity;
import com.belvilin.utils.TimeUtil;

import java.util.List;

/**
 * @Description 直播列表adapter
 */
public class MyLiveOpenListListViewAdapter extends BaseAdapter {

  /**
   * The caller's list, stored without copying. Positions must lie in 0..size-1.
   */
  private List<LiveListOpenModel> myLiveListModels;

  private Context mContext;
  private final LayoutInflater mLayoutInflater;


  public static class ViewHolder {

    private ImageView img_dot;
    private TextView tv_Name;
    private TextView tv_teacher_Nmae;
    private TextView tv_hour_times;
    private TextView tv_times;
    private TextView tv_button;
    private TextView tv_answer;
    private TextView tv_live_status;

    private ImageView imgView;
  }

  public MyLiveOpenListListViewAdapter(Context mContext,
      List<LiveListOpenModel> myLiveListModels) {
    this.myLiveListModels = myLiveListModels;
    this.mContext = mContext;
    mLayoutInflater = LayoutInflater.from(mContext);
  }


  @Override
  public int getCount() {
    return myLiveListModels.size();
  }


  @Override
  public Object getItem(int position) {
    return myLiveListModels.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The position doubles as the id, so ids follow list order.
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {

    ViewHolder viewHolder;
    if (convertView == null) {
      viewHolder = new ViewHolder();
      // The row layout is shared with MyLiveListListViewAdapter, so the same view ids are looked
      // up.
      convertView = mLayoutInflater.inflate(R.layout.my_live_list_listview_itme, parent, false);
      viewHolder.img_dot = convertView.findViewById(R.id.img_dot);
      viewHolder.imgView = convertView.findViewById(R.id.imgView);
      viewHolder.tv_Name = convertView.findViewById(R.id.tv_Name);
      viewHolder.tv_teacher_Nmae = convertView.findViewById(R.id.tv_teacher_Nmae);
      viewHolder.tv_teacher_Nmae = convertView.findViewById(R.id.tv_teacher_Nmae);
      viewHolder.tv_hour_times = convertView.findViewById(R.id.tv_hour_times);
      viewHolder.tv_times = convertView.findViewById(R.id.tv_times);
      viewHolder.tv_button = convertView.findViewById(R.id.tv_button);
      viewHolder.tv_answer = convertView.findViewById(R.id.tv_answer);
      viewHolder.tv_live_status = convertView.findViewById(R.id.tv_live_status);
      convertView.setTag(viewHolder);
    } else {
      // A recycled row keeps the previous lesson's views, so each one used below is set again.
      viewHolder = (ViewHolder) convertView.getTag();
    }

    final LiveListOpenModel liveListModel = myLiveListModels.get(position);
    viewHolder.tv_Name.setText(liveListModel.getName());
    viewHolder.tv_teacher_Nmae.setText("主讲老师：" + liveListModel.getTeacher_name());
    // Start time and subject are joined by two spaces here, not one.
    viewHolder.tv_hour_times.setText(
        TimeUtil.getDateTimeFromSecond(liveListModel.getStart_time()) + "  "
            + liveListModel.getSubject());
    viewHolder.tv_times.setVisibility(View.VISIBLE);
      // For a course count of 12 the text starts "本直播公开课共12课时，", followed by the start and end
      // dates from TimeUtil.getMmDd joined by " - ".
      viewHolder.tv_times.setText("本直播公开课共" + liveListModel.getCourse_count() + "课时，"
              + TimeUtil.getMmDd(liveListModel.getStart_dt()) + " - " + TimeUtil.getMmDd(liveListModel.getEnd_dt()) + "开课");
      ImageLoader.getInstance().displayImage(liveListModel.getImage_url(), viewHolder.imgView);
      // The answer button is hidden before the status checks and again in every branch, and no
      // listener is set on it here.
      viewHolder.tv_answer.setVisibility(View.GONE);
      // Statuses other than 1, 2 and 3 leave the status text, dot and watch button as a recycled
      // row had them.
      if (liveListModel.getStatus() == 1) {
      Drawable dr = mContext.getResources().getDrawable(R.drawable.ic_live_zhong);
      viewHolder.tv_live_status.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
      viewHolder.tv_live_status.setCompoundDrawablePadding(
          mContext.getResources().getDimensionPixelOffset(R.dimen.DIMEN_20PX));
      viewHolder.tv_live_status.setText("直播中");
      viewHolder.tv_button.setVisibility(View.VISIBLE);
          viewHolder.tv_answer.setVisibility(View.GONE);
          viewHolder.img_dot.setBackgroundResource(R.drawable.img_live_dot);
    }
    if (liveListModel.getStatus() == 2) {
      Drawable dr = mContext.getResources().getDrawable(R.drawable.ic_live_not);
      viewHolder.tv_live_status.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
      viewHolder.tv_live_status.setCompoundDrawablePadding(
          mContext.getResources().getDimensionPixelOffset(R.dimen.DIMEN_20PX));
      viewHolder.tv_live_status.setText("未开始");
      viewHolder.img_dot.setBackgroundResource(R.drawable.img_h_dot);
      viewHolder.tv_button.setVisibility(View.GONE);
      viewHolder.tv_answer.setVisibility(View.GONE);
    }
    if (liveListModel.getStatus() == 3) {
      Drawable dr = mContext.getResources().getDrawable(R.drawable.ic_live_over);
      viewHolder.tv_live_status.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
      viewHolder.tv_live_status.setCompoundDrawablePadding(
          mContext.getResources().getDimensionPixelOffset(R.dimen.DIMEN_20PX));
      viewHolder.tv_live_status.setText("已结束");
      viewHolder.img_dot.setBackgroundResource(R.drawable.img_j_dot);
      viewHolder.tv_button.setVisibility(View.GONE);
      viewHolder.tv_answer.setVisibility(View.GONE);
    }


    //观看直播
    viewHolder.tv_button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The course id is passed, not a lesson id, with mode 1.
        LivePlayDetailActivity.startOpenActivity(mContext, liveListModel.getCourse_id() + "",
            liveListModel.getName(), 1);
      }
    });

    return convertView;
  }

}
