package com.belvilin.componet.adaper;

import android.content.Context;
import android.view.View;

import com.belvilin.bean.CourseClassModel;
import com.belvilin.bean.ListDialogModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Class picker rows of the playback menus. Uses ListPopupAdapter's row view and holder, shows each
 * class's description and marks the class whose id was selected.
 */
public class ChoseClassAdapter extends ListPopupAdapter {

    public interface OnItemClickListener {
        void onItemClick(int position, CourseClassModel model);
    }

    private List<CourseClassModel> mClasses;
    private OnItemClickListener mItemListener;
    private int mSelectId;

    public ChoseClassAdapter(Context context, List<CourseClassModel> list) {
        super(context, new ArrayList<ListDialogModel>());
        this.mClasses = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemListener = listener;
    }

    /**
     * Only stores the class id; rows change after the adapter is notified.
     */
    public void setSelectId(int id) {
        this.mSelectId = id;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final CourseClassModel model = mClasses.get(position);
        holder.tvName.setText(model.getDesc());
        holder.tvName.setSelected(model.getId() == mSelectId);
        // No divider under the last row.
        holder.ivLine.setVisibility(position == mClasses.size() - 1 ? View.GONE : View.VISIBLE);
        holder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemListener != null) mItemListener.onItemClick(position, model);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mClasses.size();
    }
}
