/*
 * Lists the lessons of one live course in a ListView, one row per LiveCourseModel with its
 * subject, start time and a coloured status tag. getView recycles rows through a ViewHolder kept
 * in the view tag, hides the divider on the last row, then fills the text through setData. Row
 * taps depend on the hosting activity: the context is cast to XSBaseActivity for login and to
 * LiveDetailActivity to read its button label and live status, so the adapter expects to be shown
 * inside LiveDetailActivity.
 */
package com.belvilin.componet.adaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravex.pad.R;
import com.belvilin.app.core.XSApplication;
import com.belvilin.app.core.XSBaseActivity;
import com.belvilin.bean.LiveCourseModel;
import com.belvilin.bean.LiveStatusModel;
import com.belvilin.componet.ui.activity.subject.LiveDetailActivity;
import com.belvilin.componet.ui.activity.subject.LivePlayDetailActivity;
import com.belvilin.utils.TimeUtil;
import com.belvilin.utils.ToastUtil;

import java.util.List;

public class LiveCourseListViewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<LiveCourseModel> liveCourseModelList;
    private Context context;

    public LiveCourseListViewAdapter(Context context, List<LiveCourseModel> liveCourseModelList) {
        this.liveCourseModelList = liveCourseModelList;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return liveCourseModelList.size();
    }

    @Override
    public Object getItem(int position) {
        return liveCourseModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {

        private View line3;
        private TextView tv_Nmae;
        private TextView tv_times;
        private TextView tv_status;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        ViewHolder holder;
        View view;
        // A null convertView means there is no row to recycle, so one is inflated, its views are
        // looked up once and the holder is stored in the tag so later reuses skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.live_course_listview_itme, viewGroup, false);

            holder.line3 = view.findViewById(R.id.line3);

            holder.tv_Nmae = view.findViewById(R.id.tv_Nmae);
            holder.tv_times = view.findViewById(R.id.tv_times);
            holder.tv_status = view.findViewById(R.id.tv_status);


            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // Hides the divider under the final row only: with 5 lessons, position 4 gets GONE and
        // positions 0–3 get VISIBLE. VISIBLE is set explicitly because a recycled row may have
        // been the last one before.
        if (position == liveCourseModelList.size() - 1) {
            holder.line3.setVisibility(View.GONE);
        } else {
            holder.line3.setVisibility(View.VISIBLE);
        }

        // Captured as final so the click listener, which is rebuilt on every call, acts on this
        // row's lesson and not on whatever the recycled view showed earlier.
        final LiveCourseModel liveCourseModel = liveCourseModelList.get(position);
        setData(liveCourseModelList.get(position),holder);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (XSApplication.getInstance().getAccount().getUserModel() == null) {
                    ((XSBaseActivity) context).gotoLogin();
                } else {
                    // Once logged in, only live lessons (status 1) respond, so not-started and
                    // finished rows ignore taps.
                    if (liveCourseModel.getLive_status() == 1) {
                        // If the host's button already shows the enter-classroom label, the host's
                        // cached LiveStatusModel decides what happens; otherwise the host is asked
                        // to refresh the course status instead of opening playback. A null status
                        // model makes the tap do nothing.
                        if (((LiveDetailActivity) context).getTextButton().equals("进入教室")) {
                            LiveStatusModel liveStatusModel = ((LiveDetailActivity) context).getLiveStatusModel();
                            if (liveStatusModel != null) {

                                if (liveStatusModel.getLive_status() == 1) {
                                    // Opens playback with the course id turned into a string, the
                                    // lesson subject and the fixed mode 1; any other status shows
                                    // the status model's message as a toast.
                                    LivePlayDetailActivity.startOpenActivity(context, liveCourseModel.getCourse_id() + "", liveCourseModel.getSubject(), 1);
                                } else {
                                    ToastUtil.show(context, liveStatusModel.getMsg());
                                }
                            }
                        } else {
                            ((LiveDetailActivity) context).doLiveCourseStatus();
                        }
                    }
                }


            }
        });

        return view;
    }

    /**
     * Maps live_status 1, 2 and 3 to a bracketed label and colour. Any other value leaves
     * tv_status as it was, which on a recycled row is the previous lesson's label.
     */
    private void setData(LiveCourseModel liveCourseModel, ViewHolder holder) {

        switch (liveCourseModel.getLive_status()) {
            case 1:
                holder.tv_status.setText("[直播中]");
                holder.tv_status.setTextColor(context.getResources().getColor(R.color.blue_f7));
                break;
            case 2:
                holder.tv_status.setText("[未直播]");
                holder.tv_status.setTextColor(context.getResources().getColor(R.color.choose_video_choose_text));
                break;
            case 3:
                holder.tv_status.setText("[已结束]");
                holder.tv_status.setTextColor(context.getResources().getColor(R.color.choose_video_choose_text));
                break;
            default:
                break;
        }

        holder.tv_Nmae.setText(liveCourseModel.getSubject());
        holder.tv_times.setText(TimeUtil.getDateTimeFromSecond(liveCourseModel.getStart_time()));

    }
}
