/*
 * RecyclerView adapter over a caller-owned list of VipTagsModel chips. Each bind sets the chip
 * text, marks it selected by comparing its tag id with mTagId, and wires a tap that hands the
 * bound model to the listener. Changing the selection takes setTagId followed by a notify call.
 */
package com.belvilin.componet.adaper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garravex.pad.R;
import com.belvilin.bean.VipTagsModel;

import java.util.List;

/**
 * VIP tag chips, drawn with the category chip row. The tag whose id equals the set tag id is drawn
 * selected; 0 is the synthetic "all" tag.
 */
public class TagAdapter extends RecyclerView.Adapter<TagAdapter.ViewHolder> {

    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    public interface OnItemClickListener {
        void onItemClick(VipTagsModel model);
    }

    private List<VipTagsModel> mList;
    private LayoutInflater mInflater;
    /**
     * Null means no chip is drawn selected.
     */
    private Integer mTagId;

    public TagAdapter(Context context, List<VipTagsModel> list) {
        this.mList = list;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Only stores the id; rows change after the adapter is notified.
     */
    public void setTagId(Integer tagId) {
        this.mTagId = tagId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.item_category, null, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final VipTagsModel model = mList.get(position);
        holder.tvName.setText(model.getName());
        // The null check comes first, so an unset id never matches a tag and is never compared.
        holder.tvName.setSelected(mTagId != null && mTagId == model.getTag_id());
        // Set again on every bind, so a reused holder reports the model it is showing now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps do nothing.
                if (mListener != null) mListener.onItemClick(model);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Caches the chip's text view so each bind does not search the row again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvItem);
        }
    }
}
