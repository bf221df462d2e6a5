/*
 * Supplies ListView rows for a list of MyLiveListModel lessons, reusing each inflated row through
 * a ViewHolder kept in the row's tag. getView fills the name, teacher, start time with subject and
 * cover image, then styles the status label, dot and the two action buttons from play_status and
 * faq_id. The watch button opens LivePlayDetailActivity with the item id and mode 2; the answer
 * button opens it with the FAQ id and mode 3.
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
import com.belvilin.bean.MyLiveListModel;
import com.belvilin.componet.ui.activity.subject.LivePlayDetailActivity;
import com.belvilin.utils.TimeUtil;
import com.belvilin.widget.RoundImageView;

import java.util.List;

/**
 * @Description 我的直播列表adapter
 */
public class MyLiveListListViewAdapter extends BaseAdapter {

  /**
   * The caller's list, stored without copying. getCount, getItem and getView index straight into
   * it, so positions must lie in 0..size-1.
   */
  private List<MyLiveListModel> myLiveListModels;

  private Context mContext;
  private final LayoutInflater mLayoutInflater;


  /**
   * Holds the child views found once per inflated row, so a recycled row skips the findViewById
   * calls.
   */
  public static class ViewHolder {
    private ImageView img_dot;
    private TextView tv_Name;
    private TextView tv_teacher_Nmae;
    private TextView tv_hour_times;
    private TextView tv_times;
    private TextView tv_button;
    private TextView tv_answer;
    private TextView tv_live_status;
    private RoundImageView imgView;
  }

  public MyLiveListListViewAdapter(Context mContext, List<MyLiveListModel> myLiveListModels) {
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
    // The position doubles as the id, so an item's id changes whenever the list order changes.
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {

    ViewHolder viewHolder;
    // A null convertView means there is no row to recycle. The row is inflated against the parent
    // with attachToRoot false, so the parent's layout params apply while ListView attaches it
    // itself.
    if (convertView == null) {
      viewHolder = new ViewHolder();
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
      // A recycled row still shows another item's state, so every view set below must be set again
      // for this item.
      viewHolder = (ViewHolder) convertView.getTag();
    }

    final MyLiveListModel liveListModel = myLiveListModels.get(position);
    viewHolder.tv_Name.setText(liveListModel.getName());
    viewHolder.tv_teacher_Nmae.setText("主讲老师：" + liveListModel.getTeacher_name());
    // For example, the formatted start time, one space, then the subject text.
    viewHolder.tv_hour_times.setText(
        TimeUtil.getDateTimeFromSecond(liveListModel.getStart_time()) + " "
            + liveListModel.getLive_period_subject());
    ImageLoader.getInstance().displayImage(liveListModel.getImage_url(), viewHolder.imgView);

    // Status 1 shows the watch button, 2 hides both buttons, and 3 hides the watch button and
    // hides the answer button unless the course type is "V". Other values leave the status text,
    // dot and watch button as a recycled row had them.
    if (liveListModel.getPlay_status() == 1) {
      Drawable dr = mContext.getResources().getDrawable(R.drawable.ic_live_zhong);
      viewHolder.tv_live_status.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
      viewHolder.tv_live_status.setCompoundDrawablePadding(
          mContext.getResources().getDimensionPixelOffset(R.dimen.DIMEN_20PX));
      viewHolder.tv_live_status.setText("直播中");
      viewHolder.tv_button.setVisibility(View.VISIBLE);
      viewHolder.img_dot.setBackgroundResource(R.drawable.img_live_dot);
    }
    if (liveListModel.getPlay_status() == 2) {
      Drawable dr = mContext.getResources().getDrawable(R.drawable.ic_live_not);
      viewHolder.tv_live_status.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
      viewHolder.tv_live_status.setCompoundDrawablePadding(
          mContext.getResources().getDimensionPixelOffset(R.dimen.DIMEN_20PX));
      viewHolder.tv_live_status.setText("未开始");
      viewHolder.img_dot.setBackgroundResource(R.drawable.img_h_dot);
      viewHolder.tv_button.setVisibility(View.GONE);
      viewHolder.tv_answer.setVisibility(View.GONE);
    }
    if (liveListModel.getPlay_status() == 3) {
      Drawable dr = mContext.getResources().getDrawable(R.drawable.ic_live_over);
      viewHolder.tv_live_status.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
      viewHolder.tv_live_status.setCompoundDrawablePadding(
          mContext.getResources().getDimensionPixelOffset(R.dimen.DIMEN_20PX));
      viewHolder.tv_live_status.setText("已结束");
      viewHolder.img_dot.setBackgroundResource(R.drawable.img_j_dot);
      viewHolder.tv_button.setVisibility(View.GONE);
      // A null course type throws NullPointerException here, since equals is called on it.
      if (!liveListModel.getCourse_type().equals("V")) {
        viewHolder.tv_answer.setVisibility(View.GONE);
      }
    }

    // This runs after the status blocks, so the FAQ id alone decides the answer button. For
    // example, status 2 with faq_id 5 shows it despite the GONE above, and status 3, type "V",
    // faq_id 0 hides it.
    if (liveListModel.getFaq_id() > 0) {
      viewHolder.tv_answer.setVisibility(View.VISIBLE);
    } else {
      viewHolder.tv_answer.setVisibility(View.GONE);
    }

    //观看直播
    viewHolder.tv_button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The id becomes a String by concatenation. The listener is replaced on every bind, so a
        // recycled row opens the item it now shows.
        LivePlayDetailActivity.startOpenActivity(mContext, liveListModel.getId() + "",
            liveListModel.getName(), 2);
      }
    });

    //互动答疑
    viewHolder.tv_answer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The FAQ id is passed in place of the lesson id, with mode 3.
        LivePlayDetailActivity.startOpenActivity(mContext, liveListModel.getFaq_id() + "",
            liveListModel.getName(), 3);
      }
    });

    return convertView;
  }

}
