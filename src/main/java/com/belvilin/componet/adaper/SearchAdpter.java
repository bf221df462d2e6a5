/*
 * Backs a ListView with a caller-owned list of SearchInfomation records, building one list-dialog
 * row per record and reusing rows through a holder stored in the view's tag. Each row shows the
 * record's name and a divider, and a tap is forwarded to the listener set with
 * setOnItemClickListener, if one is set.
 */
package com.belvilin.componet.adaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravex.pad.R;
import com.belvilin.db.SearchInfomation;

import java.util.List;

/**
 * Search history list. Each row shows a past query and reports its position and record when
 * tapped.
 */
public class SearchAdpter extends BaseAdapter {

	private final LayoutInflater mLayoutInflater;
	/**
	 * Held by reference, so the caller's later changes show up once the adapter is notified.
	 */
	private List<SearchInfomation> searchInfomations;

	/**
	 * Null until set, and taps are then ignored.
	 */
	private onItemClickListener mListener;

	public void setOnItemClickListener(onItemClickListener listener) {
		mListener = listener;
	}

	public interface onItemClickListener {
		public void onClick(int position, SearchInfomation model);
	}

	public SearchAdpter(Context context, List<SearchInfomation> searchInfomations) {
		mLayoutInflater = LayoutInflater.from(context);
		this.searchInfomations = searchInfomations;
	}

	@Override
	public int getCount() {
		return searchInfomations.size();
	}

	@Override
	public Object getItem(int position) {
		return searchInfomations.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so ids are not stable when the list changes.
		return position;
	}

	static class ViewHolder {
		private TextView text;
		private ImageView line;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null view means there is no recycled row; inflating with attachToRoot false leaves
		// adding the row to the ListView.
		if (view == null) {
			view = mLayoutInflater.inflate(R.layout.listview_item_list_dialog, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.text = view.findViewById(R.id.tvTitle);
			viewHolder.line = view.findViewById(R.id.ivLine);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		viewHolder.text.setText(searchInfomations.get(position).getName());
		// The divider is hidden only under the last row: with 3 records, only position 2 hides it.
		viewHolder.line.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
		// Reattached on every bind so the captured position matches the recycled row.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// The record is looked up when the tap happens, not at bind time.
					mListener.onClick(position, searchInfomations.get(position));
				}
			}
		});
		return view;
	}
}
