/*
 * Drop-down list popup: items go into a list that the adapter shares, and show refreshes the
 * adapter and opens the popup under an anchor view. Picking a row marks it selected in the
 * adapter, passes it to the optional OnItemClickListener and closes the popup.
 */
package com.belvilin.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.garravex.pad.R;
import com.belvilin.componet.adaper.ChoseListItemAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * listview的弹窗
 */
public class PopupListItemView {
    private XSPopupWindow popupWindow;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    private OnItemClickListener mListener;

    private Context mContext;
    // 弹窗显示的内容
    private View mContentView;
    /**
     * This is the same list instance the adapter was built on, so addItem needs no adapter call;
     * show refreshes the adapter before display.
     */
    private List<ListItem> mList;
    private ChoseListItemAdapter mAdapter;

    public interface OnItemClickListener
    {
        void onItemClick(ListItem item);
    }

    public PopupListItemView(Context context) {
        mContext = context;
        popupWindow = new XSPopupWindow(context);
        // 获取弹窗的view
        mContentView = LayoutInflater.from(context).inflate(R.layout.view_list_popupview, null, false);
        mList = new ArrayList<>();
        mAdapter = new ChoseListItemAdapter(context, mList);
        RecyclerView listView = (RecyclerView) mContentView.findViewById(R.id.listview);
        listView.setLayoutManager(new FixedHeightLayoutManager(context));
        listView.setAdapter(mAdapter);

        // 设置弹窗的内容
        popupWindow.setContentView(mContentView);

        // 设置listitem的点击事件
        mAdapter.setOnItemClickListener(new ChoseListItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, ListItem model) {
                // The selection is stored before the callback, so the highlight is already set if
                // the list is shown again.
                mAdapter.setSelectId(model.getId());
                mAdapter.notifyDataSetChanged();
                if (mListener != null) {
                    mListener.onItemClick(model);
                }
                dismiss();
            }
        });
    }

    public void addItem(ListItem item) {
        mList.add(item);
    }

    public void addItem(int id, String name) {
        mList.add(new ListItem(id, name));
    }

    public void show(View view) {
        mAdapter.notifyDataSetChanged();
        // 设置好弹窗显示的内容后，通知popwindow过来显示
        // 设置弹窗的偏移
        int offset = view.getWidth() / 2;
        int width = (int) (mContext.getResources().getDimension(R.dimen.DIMEN_460PX) / 2);
        popupWindow.showAsDropDown(view, offset - width, 0);

    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * The class is inner, not static, so code outside this class needs an outer instance to create
     * one; addItem(int, String) does that for the caller.
     */
    public class ListItem {
        int id;
        String name;

        public ListItem(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
