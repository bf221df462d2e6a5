/*
 * Shows ListDialogModel titles in a RecyclerView popup, highlights the entry whose value equals
 * selectIndex, and hides the divider under the last row. Taps on a title go to OnItemClickListener
 * with the tapped model. setSelectIndex only stores the value, so the caller refreshes the
 * adapter.
 */
package com.belvilin.componet.adaper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravex.pad.R;
import com.belvilin.bean.ListDialogModel;

import java.util.List;

public class ListPopupAdapter extends RecyclerView.Adapter<ListPopupAdapter.ViewHolder> {
    OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(ListDialogModel<T> data);
    }

    private Context mContext;
    private List<ListDialogModel> mList;
    private LayoutInflater mInflater;
    /**
     * Compared with each model's getValues, not with its position, so it has to equal one of the
     * values in the list.
     */
    private int selectIndex;

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    public ListPopupAdapter(Context context, List<ListDialogModel> list) {
        this.mContext = context;
        this.mList = list;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.view_popuplistview_item, null);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ListDialogModel model = mList.get(position);
        holder.tvName.setText(model.getTitle());
        holder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onItemClick(model);
            }
        });

        // getValues is cast to int, so each value must be an Integer. Another type throws
        // ClassCastException, and null throws NullPointerException on unboxing. Example: a value
        // of 2 with selectIndex 2 marks that title selected.
        if (selectIndex == (int) model.getValues()) {
            holder.tvName.setSelected(true);
        } else {
            holder.tvName.setSelected(false);
        }

        // Only the last row hides its divider; the else branch restores the divider on recycled
        // holders.
        if (position == mList.size() - 1) {
            holder.ivLine.setVisibility(View.GONE);
        } else {
            holder.ivLine.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public ImageView ivLine;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            ivLine = itemView.findViewById(R.id.ivLine);
        }
    }
}
