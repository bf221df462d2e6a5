/*
 * Lists students as rows showing an avatar, a user name and a join time. Avatars load through
 * ImageLoaderUtil.displayImageAvatar. The join time is created_dt formatted by
 * TimeUtil.getDateTimeFromSecond, followed by a 加入 suffix. The adapter keeps the caller's list
 * reference, and the item count is that list's size.
 */
package com.belvilin.componet.adaper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garravex.pad.R;
import com.belvilin.bean.StudentListModel;
import com.belvilin.utils.ImageLoaderUtil;
import com.belvilin.utils.TimeUtil;
import com.belvilin.widget.CircleImageView;

import java.util.List;

public class StudentListAdpter extends RecyclerView.Adapter<StudentListAdpter.ViewHolder> {
    private Context context;
    private final LayoutInflater mLayoutInflater;
    private List<StudentListModel> studentListModelList;

    public StudentListAdpter(Context context, List<StudentListModel> studentListModelList) {
        this.studentListModelList = studentListModelList;
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public StudentListAdpter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With no parent, the row's root layout_ attributes from the XML are not applied.
        View view = mLayoutInflater.inflate(R.layout.live_student_itme, null, false);
        return new StudentListAdpter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StudentListAdpter.ViewHolder holder, int position) {
        // Binding is skipped for an empty list; otherwise position must be a valid index into the
        // list.
        if (studentListModelList.size() != 0) {
            final StudentListModel studentListModel = studentListModelList.get(position);
            ImageLoaderUtil.displayImageAvatar(context,studentListModel.getAvatar(), holder.circleImageView);
            holder.tv_Nmae.setText(studentListModel.getUser_name());
            // created_dt is passed as seconds; two spaces separate the formatted date from the
            // suffix.
            holder.tv_times.setText(TimeUtil.getDateTimeFromSecond(studentListModel.getCreated_dt()) + "  加入");
        }
    }

    @Override
    public int getItemCount() {
        return studentListModelList.size();
    }

    /**
     * Caches the avatar, name and time views when the holder is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_times;
        private TextView tv_Nmae;
        private CircleImageView circleImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            circleImageView = itemView.findViewById(R.id.circleImageView);
            tv_Nmae = itemView.findViewById(R.id.tv_Nmae);
            tv_times = itemView.findViewById(R.id.tv_times);
        }
    }
}
