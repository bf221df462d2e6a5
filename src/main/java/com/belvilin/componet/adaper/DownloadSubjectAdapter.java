/*
 * RecyclerView adapter that binds each cached course to a card: name, cached size formatted by
 * FileUtil, cover loaded through the shared ImageLoader, and a check mark. It holds the caller's
 * list rather than a copy, so changes to the edit or select flags show only after the caller
 * notifies the adapter. Clicks go back through the optional listener with the bound model; the
 * adapter itself never changes the flags.
 */
package com.belvilin.componet.adaper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garravex.pad.R;
import com.belvilin.bean.DownloadSubjectModel;
import com.belvilin.utils.FileUtil;

import java.util.List;

/**
 * Grid of cached courses: cover, name and total cached size. In edit mode each card shows a check
 * mark that follows the model's select flag.
 */
public class DownloadSubjectAdapter extends RecyclerView.Adapter<DownloadSubjectAdapter.ViewHolder> {
    private Context mContext;
    private List<DownloadSubjectModel> mList;

    public interface OnItemClickListener {
        void onItemClick(DownloadSubjectModel model);
    }

    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public DownloadSubjectAdapter(Context context, List<DownloadSubjectModel> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the layout params declared on the card's root, so the
        // RecyclerView's layout manager supplies default ones.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_download_subject, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // model is final so the click listener captures this row's model instead of looking the
        // position up later.
        final DownloadSubjectModel model = mList.get(position);
        holder.tvTitle.setText(model.getCourseName());
        holder.tvCacheSize.setText(FileUtil.FormetFileSize(model.getVideoSize()));
        ImageLoader.getInstance().displayImage(model.getCourseCover(), holder.ivCover);

        // Both the visibility and the selected state are set on every bind, so a recycled card
        // never keeps another course's check mark.
        holder.ivCheck.setVisibility(model.isEdit() ? View.VISIBLE : View.GONE);
        holder.ivCheck.setSelected(model.isSelect());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onItemClick(model);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivCover;
        public TextView tvTitle;
        public TextView tvCacheSize;
        public ImageView ivCheck;

        public ViewHolder(View itemView) {
            super(itemView);
            ivCover = itemView.findViewById(R.id.ivCover);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvCacheSize = itemView.findViewById(R.id.tvCacheSize);
            ivCheck = itemView.findViewById(R.id.ivCheck);
        }
    }
}
