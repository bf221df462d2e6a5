/*
 * Binds subject cards in a RecyclerView using the same item_open_subject layout as the live list.
 * Each BaseMainSubjectModel fills the period progress text, category, title, teacher line and a
 * cover image. Taps are only forwarded to an optional OnItemClickListener, so any navigation
 * happens in the listener.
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
import com.belvilin.bean.BaseMainSubjectModel;

import java.util.List;

/**
 * 科目的Adapter
 */
public class MainSubjectAdapter extends RecyclerView.Adapter<MainSubjectAdapter.ViewHolder> {
    private static final String TAG = "SubjectItemAdapter";

    private final LayoutInflater mLayoutInflater;
    /**
     * Held by reference; getItemCount reads its current size.
     */
    private List<BaseMainSubjectModel> mList;
    private Context mContext;
    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public MainSubjectAdapter(Context context, List<BaseMainSubjectModel> list) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mList = list;
    }

    @Override
    public MainSubjectAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_open_subject, null, false);


        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final BaseMainSubjectModel model = mList.get(position);
        // The latest period's order shows how many lessons are out, so a period order of 12 gives
        // 已更新至12课时. Without a latest period, a placeholder message is shown instead.
        BaseMainSubjectModel.MainPeriodModel lastPeriodModel = model.getLatestPeriod();
        if (lastPeriodModel != null) {
            holder.tvPeriodNum.setText("已更新至" + lastPeriodModel.getPeriod_order() + "课时");
        }else {
           holder.tvPeriodNum.setText("更新中，敬请期待");
        }
        // VIP subjects load the full image URL and the others load the thumbnail URL.
        String imageUrl = model.isVip() ? model.getImageUrl() : model.getThumbUrl();
        final String name = model.getName();
        final String teacher = "主讲：" + model.getTeacher().getName();


        // tvStudentCount shows the category name here, not a count.
        holder.tvStudentCount.setText(model.getCategory_name());
        holder.tvTitle.setText(name);
        holder.tvTeacherName.setText(teacher);
        ImageLoader.getInstance().displayImage(imageUrl, holder.ivCover);
        holder.itemView.setClickable(true);
        // Replaced on each bind so it captures this row's model; with no listener set, taps do
        // nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onItemClick(model);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Holds only the views this adapter fills, so the layout's live badge and time text are never
     * set here and keep what the layout defines.
     */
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

    public interface OnItemClickListener {
        void onItemClick(BaseMainSubjectModel subjectModel);
    }
}
