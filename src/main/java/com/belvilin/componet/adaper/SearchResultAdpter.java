/*
 * Shows search results as course cards with a cover image, a name, a teacher line and a student
 * count whose number is coloured. Covers load through the shared ImageLoader. Tapping a card opens
 * SubjectDetailActivity with the result's id, Constants.VIP, its name and its cover URL. The
 * adapter keeps the caller's list reference and reads it on every bind and count.
 */
package com.belvilin.componet.adaper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garravex.pad.R;
import com.belvilin.app.core.entity.Constants;
import com.belvilin.bean.SearchClassModel;
import com.belvilin.componet.ui.activity.subject.SubjectDetailActivity;

import java.util.List;

public class SearchResultAdpter extends RecyclerView.Adapter<SearchResultAdpter.ViewHolder> {
    private final LayoutInflater mLayoutInflater;
    private Context context;
    private List<SearchClassModel> list;

    public SearchResultAdpter(Context context, List<SearchClassModel> list) {
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public SearchResultAdpter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the card's root layout_ attributes are ignored and the
        // RecyclerView gives the row default layout params.
        View view = mLayoutInflater.inflate(R.layout.item_open_subject, null, false);
        return new SearchResultAdpter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SearchResultAdpter.ViewHolder holder, int position) {
        final SearchClassModel t = list.get(position);
        String coverUrl = t.getCoverImageUrl();
        String name = t.getName();
        // Each result must carry a teacher, because a null getTeacher() throws
        // NullPointerException here.
        String teacher = "主讲：" + t.getTeacher().getName();
        // Turning the count into its own string gives the length that bounds the coloured span
        // below.
        String total = t.getStudentCount() + "";
        SpannableString bottom = new SpannableString(total + "人在学");
        // Only the digits are coloured: for a count of 128, total is "128" and the span covers 0
        // to 3, leaving the 人在学 suffix in the default colour. EXCLUSIVE_EXCLUSIVE keeps text
        // inserted at either edge out of the span.
        bottom.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.subject_learning_total)), 0, total.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.tvStudentCount.setText(bottom);
        holder.tvTitle.setText(name);
        holder.tvTeacherName.setText(teacher);
        ImageLoader.getInstance().displayImage(coverUrl, holder.ivCover);
        // The listener is replaced on each bind and captures the final model t, so a tap opens the
        // course now shown in the row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SubjectDetailActivity.startThisActivity(context, t.getId(), Constants.VIP, t.getName(), t.getCoverImageUrl());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rlClassItem;
        public ImageView ivCover;
        public TextView tvTitle;
        public TextView tvTeacherName;
        public TextView tvStudentCount;

        public ViewHolder(View itemView) {
            super(itemView);
            rlClassItem = itemView.findViewById(R.id.rlClassItem);
            ivCover = itemView.findViewById(R.id.ivCover);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvTeacherName = itemView.findViewById(R.id.tvTeacherName);
            tvStudentCount = itemView.findViewById(R.id.tvStudentCount);
        }
    }
}
