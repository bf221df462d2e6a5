/*
 * Feeds an ExpandableListView with one group, headed by mTitle, whose children are the
 * CourseClassModel entries of the list. The header shows the expanded state through the selected
 * flag of the sign icon. Each child shows the check icon only when its id matches mSelectId, and a
 * tap on a child goes to the OnChildClickListener. setTitle and setSelectId only store values, so
 * the caller refreshes the list after changing them.
 */
package com.belvilin.componet.adaper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravex.pad.R;
import com.belvilin.bean.CourseClassModel;
import com.belvilin.widget.CommonViewHolder;

import java.util.List;

/**
 * 选择班级弹窗的父子适配器
 */
public class ChoseClassCategoryAdapter extends BaseExpandableListAdapter {
    private List<CourseClassModel> mList;
    private Context mContext;
    private String mTitle;
    private OnChildClickListener mListener;
    private int mSelectId;

    public void setOnChildClickListener(OnChildClickListener mListener) {
        this.mListener = mListener;
    }

    public void setSelectId(int selectId) {
        this.mSelectId = selectId;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public ChoseClassCategoryAdapter(Context context, List<CourseClassModel> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getGroupCount() {
        // Fixed at one group, so groupPosition is 0 whenever it is called, and getChildrenCount
        // ignores it.
        return 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mTitle;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are not stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        CommonViewHolder viewHolder = CommonViewHolder.get(mContext, convertView, parent, R.layout.item_class_header, groupPosition);

        TextView tvTitle = viewHolder.getView(R.id.tvTitle);
        tvTitle.setText(mTitle);

        ImageView ivSign = viewHolder.getView(R.id.ivSign);
        if (isExpanded) {
            ivSign.setSelected(true);
        } else {
            ivSign.setSelected(false);
        }

        return viewHolder.getConvertView();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final CourseClassModel model = mList.get(childPosition);
        CommonViewHolder viewHolder = CommonViewHolder.get(mContext, convertView, parent, R.layout.item_class_child, groupPosition);

        TextView tvName = viewHolder.getView(R.id.tvName);
        tvName.setText(model.getDesc());

        ImageView ivChose = viewHolder.getView(R.id.ivChose);
        // mSelectId holds a class id that is compared with model.getId, not a child position.
        if (mSelectId == model.getId()) {
            ivChose.setVisibility(View.VISIBLE);
        } else {
            ivChose.setVisibility(View.GONE);
        }

        // The click listener sits on the row view itself because isChildSelectable returns false.
        // The list's own child click callback is therefore not relied on.
        viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onChildClick(model);
                }
            }
        });

        return viewHolder.getConvertView();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are never selectable by the list, so taps reach only the listener set in
        // getChildView.
        return false;
    }

    public interface OnChildClickListener {
        void onChildClick(CourseClassModel model);
    }
}
