/*
 * Binds live-course cards in a RecyclerView: each LiveListModel sets a course-type badge, a status
 * icon with its label and time text, the category, title, teacher line and a cover image loaded by
 * ImageLoader. A tap first notifies an optional OnItemClickListener, then routes by course type.
 * Type 1 opens LiveDetailActivity for anyone. Other types need a logged-in user, a paid flag of 1,
 * status 1 and a passing TimeUtil.getCurrentTime check on the start and end times before
 * LivePlayDetailActivity opens, and each failed check shows a toast. The context supplies
 * resources and is cast to XSBaseActivity for login.
 */
package com.belvilin.componet.adaper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garravex.pad.R;
import com.belvilin.app.core.XSApplication;
import com.belvilin.app.core.XSBaseActivity;
import com.belvilin.bean.LiveListModel;
import com.belvilin.componet.ui.activity.subject.LiveDetailActivity;
import com.belvilin.componet.ui.activity.subject.LivePlayDetailActivity;
import com.belvilin.utils.TimeUtil;
import com.belvilin.utils.ToastUtil;
import com.belvilin.widget.RoundImageView;

import java.util.List;

public class LiveSubjectAdapter extends RecyclerView.Adapter<LiveSubjectAdapter.ViewHolder> {
    private static final String TAG = "LiveSubjectAdapter";

    private final LayoutInflater mLayoutInflater;
    /**
     * Held by reference, so getItemCount and binding read the caller's list as it currently is.
     */
    private List<LiveListModel> mList;

    private Context mContext;
    private OnItemClickListener mListener;

    /**
     * Optional; when set, it is told about every tap before, and regardless of, the navigation the
     * adapter does itself.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }


    public LiveSubjectAdapter(Context context, List<LiveListModel> list) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mList = list;
    }

    @Override
    public LiveSubjectAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_open_subject, null, false);


        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Nothing is bound while the list is empty.
        if (mList.size() != 0) {
            final LiveListModel model = mList.get(position);

            // Both views are reset to visible on every bind because holders are recycled between
            // rows.
            holder.tv_times.setVisibility(View.VISIBLE);
            holder.img_live_mark.setVisibility(View.VISIBLE);
            // course type: 1 open course, 2 VIP, 3 answering
            switch (model.getCourse_type()) {
                case 1:
                    holder.img_live_mark.setImageResource(R.drawable.img_audition);
                    break;
                case 2:
                    holder.img_live_mark.setImageResource(R.drawable.img_vip);
                    break;
                case 3:
                    holder.img_live_mark.setImageResource(R.drawable.img_answer);
                    break;
            }

            // status: 1 live, 2 not started, 3 finished
            switch (model.getStatus()) {
                case 1:
                    // Each status puts its own icon at the left of tvPeriodNum with padding from
                    // DIMEN_16PX, so in these three cases a recycled holder always gets its icon
                    // replaced.
                    Drawable dr = mContext.getResources().getDrawable(R.drawable.ic_live_zhong);
                    holder.tvPeriodNum.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
                    holder.tvPeriodNum.setCompoundDrawablePadding(mContext.getResources()
                            .getDimensionPixelOffset(R.dimen.DIMEN_16PX));
                    holder.tvPeriodNum.setText("正在直播");
                    // A live course shows only the start and end clock times, each from
                    // TimeUtil.getHourAndMinute, joined by a dash.
                    holder.tv_times.setText(TimeUtil.getHourAndMinute(model.getStart_time()) + "-" + TimeUtil.getHourAndMinute(model.getEnd_time()));
                    break;
                case 2:
                    Drawable dr_not = mContext.getResources().getDrawable(R.drawable.ic_live_not);
                    holder.tvPeriodNum.setCompoundDrawablesWithIntrinsicBounds(dr_not, null, null, null);
                    holder.tvPeriodNum.setCompoundDrawablePadding(mContext.getResources()
                            .getDimensionPixelOffset(R.dimen.DIMEN_16PX));
                    holder.tvPeriodNum.setText("直播时间");
                    // A course that has not started puts the start date from TimeUtil.getMm_Dd and
                    // a space in front of the same time range, so the day is shown as well.
                    holder.tv_times.setText(TimeUtil.getMm_Dd(model.getStart_time()) + " " + TimeUtil.getHourAndMinute(model.getStart_time()) + "-" + TimeUtil.getHourAndMinute(model.getEnd_time()));
                    break;
                // Ended rows show no times; the text is cleared, as the holder may have shown
                // another course's times.
                case 3:
                    Drawable dr_over = mContext.getResources().getDrawable(R.drawable.ic_live_over);
                    holder.tvPeriodNum.setCompoundDrawablesWithIntrinsicBounds(dr_over, null, null, null);
                    holder.tvPeriodNum.setCompoundDrawablePadding(mContext.getResources()
                            .getDimensionPixelOffset(R.dimen.DIMEN_16PX));
                    holder.tvPeriodNum.setText("已结束");
                    holder.tv_times.setText("");
                    break;
            }

            final String coverUrl = model.getImage_url();
            final String name = model.getName();
            final String teacher = "主讲：" + model.getTeacher_name();


            // tvStudentCount holds the category name in this layout, not a count.
            holder.tvStudentCount.setText(model.getCategory_name());
            holder.tvTitle.setText(name);
            holder.tvTeacherName.setText(teacher);
            ImageLoader.getInstance().displayImage(coverUrl, holder.ivCover);
            holder.itemView.setClickable(true);

            // A new listener is set on each bind so it captures this row's model; it replaces the
            // listener a recycled holder had before.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null)
                        mListener.onItemClick(model);
                    // Course type 1 skips the login check and goes straight to the detail screen.
                    if (model.getCourse_type() == 1) {
                        LiveDetailActivity.startThisActivity(mContext, model, model.getCourse_type());
                    } else {
                        // Types other than 1 need a logged-in user; without one, the host's
                        // gotoLogin is called and nothing else happens.
                        if (XSApplication.getInstance().getAccount().getUserModel() == null) {
                            ((XSBaseActivity) mContext).gotoLogin();
                        }else {
                            if (model.getCourse_type() == 1) {
                                LivePlayDetailActivity.startThisActivity(mContext, model, model.getCourse_type());
                            } else if (model.getCourse_type() == 2) {

                                // Type 2 must be paid (is_paid 1), live (status 1) and pass
                                // TimeUtil.getCurrentTime for its start and end times. Failing the
                                // time check and not being live both show the same not-started
                                // toast.
                                if (model.getIs_paid() == 1) {
                                    if (model.getStatus() == 1) {
                                        if (TimeUtil.getCurrentTime(model.getStart_time(), model.getEnd_time())){
                                            LivePlayDetailActivity.startThisActivity(mContext, model, model.getCourse_type());
                                        }else {
                                            ToastUtil.show(mContext,"尚未开始直播");
                                        }
                                    } else {
                                        ToastUtil.show(mContext, "尚未开始直播");
                                    }
                                } else {
                                    ToastUtil.show(mContext, "尚未购买该课程");
                                }

                            } else if (model.getCourse_type() == 3) {
                                // Type 3 runs the same paid, status and time checks as type 2, and
                                // only the unpaid case shows a different toast; course types other
                                // than 2 and 3 do nothing after login.
                                if (model.getIs_paid() == 1) {
                                    if (model.getStatus() == 1) {
                                        if (TimeUtil.getCurrentTime(model.getStart_time(), model.getEnd_time())){
                                            LivePlayDetailActivity.startThisActivity(mContext, model, model.getCourse_type());
                                        }else {
                                            ToastUtil.show(mContext,"尚未开始直播");
                                        }
                                    } else {
                                        ToastUtil.show(mContext, "尚未开始直播");
                                    }
                                } else {
                                    ToastUtil.show(mContext, "未报名该课程");
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Looks up every child view once per inflated item. img_live_mark and tv_times are private,
     * but the enclosing adapter can still reach them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rlClassItem;
        public RoundImageView ivCover;
        public TextView tvTitle;
        public TextView tvTeacherName;
        public TextView tvStudentCount;

        public TextView tvPeriodNum;
        private ImageView img_live_mark;
        private TextView tv_times;

        public ViewHolder(View itemView) {
            super(itemView);
            rlClassItem = itemView.findViewById(R.id.rlClassItem);
            ivCover = itemView.findViewById(R.id.ivCover);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvTeacherName = itemView.findViewById(R.id.tvTeacherName);
            tvStudentCount = itemView.findViewById(R.id.tvStudentCount);
            tvPeriodNum = itemView.findViewById(R.id.tvPeriodNum);
            img_live_mark = itemView.findViewById(R.id.img_live_mark);
            tv_times = itemView.findViewById(R.id.tv_times);
        }
    }

    /**
     * Receives the tapped row's model before the adapter's own navigation runs.
     */
    public interface OnItemClickListener {
        void onItemClick(LiveListModel model);
    }
}
