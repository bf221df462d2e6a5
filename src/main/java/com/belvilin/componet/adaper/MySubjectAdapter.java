/*
 * Binds the user's subjects into RecyclerView rows with a title, a cover image and a period-count
 * label, keeping the teacher and student count views hidden. Tapping a row opens
 * SubjectDetailActivity with the subject id, Constants.VIP, its name and its cover URL.
 */
package com.belvilin.componet.adaper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garravex.pad.R;
import com.belvilin.app.core.entity.Constants;
import com.belvilin.bean.BaseMainSubjectModel;
import com.belvilin.bean.LatestPeriodModel;
import com.belvilin.bean.MySubjectModel;
import com.belvilin.componet.ui.activity.subject.SubjectDetailActivity;

import java.util.List;

public class MySubjectAdapter extends RecyclerView.Adapter<MySubjectAdapter.ViewHolder> {

  private Context mContext;
  private List<MySubjectModel> mList;

  public interface OnItemClickListener {

    void onItemClick(BaseMainSubjectModel item);
  }

  public MySubjectAdapter(Context context,
      List<MySubjectModel> list) {
    mContext = context;
    mList = list;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    // The row is inflated with a null root, so its root params are not resolved against the
    // RecyclerView.
    View view = LayoutInflater.from(mContext).inflate(R.layout.item_open_subject, null, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int i) {
    final MySubjectModel subject = mList.get(i);

    String coverUrl = subject.getCover_url();
    String name = subject.getName();

    LatestPeriodModel latestPeriodModel = subject.getLatestPeriod();

    // With latest period order 8, is_complete 1 gives "全8课时" and any other value gives "更新至8课时".
    // Without a latest period the label is "没有课时".
    if (latestPeriodModel != null) {
      if (subject.getIs_complete() == 1) {
        holder.tvPeriodNum.setText("全" + latestPeriodModel.getPeriod_order()
            + "课时");
      } else {
        holder.tvPeriodNum.setText("更新至" + latestPeriodModel.getPeriod_order()
            + "课时");
      }
    } else {
      holder.tvPeriodNum.setText("没有课时");
    }
    // The progress text is written, but the view is hidden on the next line, so it does not show.
    holder.tvTeacherName.setText("已学到第" + subject.getProgress() + "节");
    //隐藏老师，学生信息
    holder.tvTeacherName.setVisibility(View.GONE);
    holder.tvStudentCount.setVisibility(View.GONE);

    holder.tvTitle.setText(name);
    ImageLoader.getInstance().displayImage(coverUrl, holder.ivCover);
    // A new listener is set on every bind, capturing this subject, so recycled rows open the right
    // one.
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SubjectDetailActivity.startThisActivity(mContext, subject.getId(),Constants.VIP,
            subject.getName(),subject.getCover_url());
      }
    });
  }

  @Override
  public int getItemCount() {
    return mList.size();
  }

  public class ViewHolder extends RecyclerView.ViewHolder {

    public RelativeLayout rlClassItem;
    public ImageView ivCover;
    public TextView tvTitle;
    public TextView tvTeacherName;
    public TextView tvStudentCount;

    public TextView tvPeriodNum;

    public ViewHolder(View itemView) {
      super(itemView);
      rlClassItem = itemView.findViewById(R.id.rlClassItem);
      ivCover = itemView.findViewById(R.id.ivCover);
      tvTitle = itemView.findViewById(R.id.tvTitle);
      tvTeacherName = itemView.findViewById(R.id.tvTeacherName);
      tvStudentCount = itemView.findViewById(R.id.tvStudentCount);
      tvPeriodNum = itemView.findViewById(R.id.tvPeriodNum);
    }
  }
}
