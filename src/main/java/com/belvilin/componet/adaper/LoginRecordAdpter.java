/*
 * Fills a dropdown of stored login accounts, one row per AccountInfomation showing its username
 * and a delete button. Rows are recycled through a ViewHolder kept in the view tag. Both taps go
 * to an optional listener with the row position and its record, and the adapter never changes the
 * list itself.
 */
package com.belvilin.componet.adaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garravex.pad.R;
import com.belvilin.db.AccountInfomation;

import java.util.List;

public class LoginRecordAdpter extends BaseAdapter {
	
	private final LayoutInflater mLayoutInflater;
	private Context context;
	private List<AccountInfomation> accountInfomations;
	
	private onItemClickListener mListener;

	public void setOnItemClickListener(onItemClickListener listener) {
		mListener = listener;
	}

	public interface onItemClickListener{
		public void onClick(int position, AccountInfomation accountInfomation);
		public void onDeleteClick(int position, AccountInfomation accountInfomation);
	}
	
	public LoginRecordAdpter(Context context, List<AccountInfomation> accountInfomations) {
		this.context = context;
		mLayoutInflater = LayoutInflater.from(context);
		this.accountInfomations = accountInfomations;
	}

	@Override
	public int getCount() {
		return accountInfomations.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the record at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	static class ViewHolder{
		
		/**
		 * 用户名
		 */
		private TextView text;
		
		/**
		 * 删除按钮
		 */
		private ImageButton img;
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if(view == null){
			viewHolder = new ViewHolder();
			view = mLayoutInflater.inflate(R.layout.dropdown_item, null);
			viewHolder.text = view.findViewById(R.id.textview);
			viewHolder.img = view.findViewById(R.id.delete);
			
			view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) view.getTag();
		}

		viewHolder.text.setText(accountInfomations.get(position).getUsername());
		// Listeners are replaced on every call so a recycled row reports its current position and
		// record, not the ones it was first built for.
		viewHolder.text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no listener set, taps on the name and on the delete button are ignored.
				if (mListener != null) {
					mListener.onClick(position, accountInfomations.get(position));
				}
			}
		});
		
		viewHolder.img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// Delete only notifies the listener; removing the record and refreshing the
					// dropdown are left to the caller.
					mListener.onDeleteClick(position, accountInfomations.get(position));
				}
				
			}
		});
		
		return view;
	}
	
	
}
