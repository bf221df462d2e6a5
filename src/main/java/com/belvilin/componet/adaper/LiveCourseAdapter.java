/*
 * Shows groups of live courses in a RecyclerView, each row holding a ListView filled by
 * LiveCourseListViewAdapter with that group's courses. Only the first row shows the header, whose
 * text uses the hours and start time of the first group. The nested ListView is sized by hand
 * during binding so that all its rows show inside the outer list.
 */
package com.belvilin.componet.adaper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravex.pad.R;
import com.belvilin.bean.LiveCourseRegroupModel;

import java.util.List;

public class LiveCourseAdapter extends RecyclerView.Adapter<LiveCourseAdapter.ViewHolder> {

    private List<LiveCourseRegroupModel> liveCourseRegroupModelList;
    private Context mContext;
    private final LayoutInflater mLayoutInflater;

    public LiveCourseAdapter(Context context, List<LiveCourseRegroupModel> liveCourseRegroupModels) {
        liveCourseRegroupModelList = liveCourseRegroupModels;
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root layout params of live_course_itme are dropped.
        View view = mLayoutInflater.inflate(R.layout.live_course_itme, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Guards an empty list; in that case getItemCount is 0, so bind is not reached.
        if (liveCourseRegroupModelList.size() != 0) {
            LiveCourseRegroupModel liveCourseRegroupModel = liveCourseRegroupModelList.get(position);
            // The header is hidden again at other positions because a holder that showed row 0 can
            // be recycled for a later row.
            if (position == 0) {
                holder.rlTop.setVisibility(View.VISIBLE);
                holder.tv_weeks.setText("本直播公开课共" + liveCourseRegroupModel.getHours() + "课时，" + liveCourseRegroupModel.getTimes() + "开课");
            } else {
                holder.rlTop.setVisibility(View.GONE);
            }
            if (liveCourseRegroupModel.getLiveCourseModel() != null) {
                // A new nested adapter is built on every bind. When the course list is null, the
                // ListView is emptied, as the holder may show another group's courses.
                LiveCourseListViewAdapter liveCourseListViewAdapter = new LiveCourseListViewAdapter(mContext, liveCourseRegroupModel.getLiveCourseModel());
                holder.listView.setAdapter(liveCourseListViewAdapter);
                // Inside a scrolling row a ListView measures one row only, so it is given the
                // height of all its rows.
                int height = 0;
                // Each row is built and measured with unspecified specs. With three rows of 60, 60
                // and 80 pixels, the ListView gets a height of 200.
                for (int i = 0; i < liveCourseListViewAdapter.getCount(); i++) {
                    View row = liveCourseListViewAdapter.getView(i, null, holder.listView);
                    row.measure(0, 0);
                    height += row.getMeasuredHeight();
                }
                holder.listView.getLayoutParams().height = height;
            } else {
                holder.listView.setAdapter(null);
                // A height of 0 keeps an emptied list from reserving the space of a previous
                // group.
                holder.listView.getLayoutParams().height = 0;
            }
        }
    }

    @Override
    public int getItemCount() {
        return liveCourseRegroupModelList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rlTop;
        private ListView listView;
        private TextView tv_weeks;

        public ViewHolder(View itemView) {
            super(itemView);
            rlTop = itemView.findViewById(R.id.rlTop);
            tv_weeks = itemView.findViewById(R.id.tv_weeks);
            listView = itemView.findViewById(R.id.listView);
        }
    }
}
