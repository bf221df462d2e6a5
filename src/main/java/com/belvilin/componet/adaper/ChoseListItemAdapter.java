package com.belvilin.componet.adaper;

import android.content.Context;
import android.view.View;

import com.belvilin.bean.ListDialogModel;
import com.belvilin.widget.PopupListItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of PopupListItemView. Uses ListPopupAdapter's row view and holder, but binds
 * PopupListItemView.ListItem entries and marks the one whose id was selected.
 */
public class ChoseListItemAdapter extends ListPopupAdapter {

    public interface OnItemClickListener {
        void onItemClick(int position, PopupListItemView.ListItem model);
    }

    private List<PopupListItemView.ListItem> mItems;
    private OnItemClickListener mItemListener;
    private int mSelectId;

    public ChoseListItemAdapter(Context context, List<PopupListItemView.ListItem> list) {
        super(context, new ArrayList<ListDialogModel>());
        this.mItems = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemListener = listener;
    }

    /**
     * Only stores the id; rows change after the adapter is notified.
     */
    public void setSelectId(int id) {
        this.mSelectId = id;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final PopupListItemView.ListItem model = mItems.get(position);
        holder.tvName.setText(model.getName());
        holder.tvName.setSelected(model.getId() == mSelectId);
        // No divider under the last row.
        holder.ivLine.setVisibility(position == mItems.size() - 1 ? View.GONE : View.VISIBLE);
        holder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemListener != null) mItemListener.onItemClick(position, model);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
