/*
 * Shows a list of ListDialogModel items in an Android Dialog with an optional title. The
 * constructor chooses the layout, finds a title TextView and a ListView by id, and binds a
 * ListDialogAdapter built from the given list. The setters and show/dismiss then work on those
 * views. A caller-supplied layout must contain views with the ids tvTitle and listView.
 */
package com.belvilin.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garravex.pad.R;
import com.belvilin.bean.ListDialogModel;
import com.belvilin.componet.adaper.ListDialogAdapter;

import java.util.List;

/**
 * 自定义列表对话框.
 */
public class XSListDialog<T> {
	private Dialog dialog;
	private TextView tvTitle;
	private ListView listView;

	private ListDialogAdapter adapter;


	public XSListDialog(Context context, List<ListDialogModel<T>> list, int layoutId) {
		this.initDialog(context, list, layoutId);
	}


	public void setTitle(String title) {
		if (TextUtils.isEmpty(title)) {
			tvTitle.setVisibility(View.GONE);
		} else {
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(title);
		}
	}

	public ListDialogAdapter getAdapter() {
		// Returned as the raw type, without the element type T.
		return adapter;
	}


	public void setOnItemOnClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		// Item clicks do not close the dialog; the listener must call dismiss itself.
		if (listView != null) {
			listView.setOnItemClickListener(onItemClickListener);
		}
	}

	public void show() {
		if (dialog != null) {
			dialog.show();
		}
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener){
		if (dialog != null) {
			dialog.setOnDismissListener(onDismissListener);
		}
	}

	private void initDialog(Context context, List<ListDialogModel<T>> list, int layoutId) {
		dialog = new Dialog(context, R.style.CustomDialog);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(true);
		// Android resource ids are never 0, so 0 means the caller gave no layout and the default
		// list layout is used.
		if(layoutId ==0){
			dialog.setContentView(R.layout.dialog_list);
		}else{
			dialog.setContentView(layoutId);
		}
		tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
		listView = (ListView) dialog.findViewById(R.id.listView);
		adapter = new ListDialogAdapter<T>(context, list);
		listView.setAdapter(adapter);
	}

	/**
	 * Sets the ListView's height to the sum of every row's measured height plus one divider
	 * between each pair of rows. For example, three rows of 48px with 1px dividers give 48*3 + 1*2
	 * = 146px.
	 */
	private void setListViewHeightBasedOnChildren() {
		ListDialogAdapter listAdapter = (ListDialogAdapter) listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			// A MeasureSpec of 0 is UNSPECIFIED, so each row reports its natural size.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}
}
