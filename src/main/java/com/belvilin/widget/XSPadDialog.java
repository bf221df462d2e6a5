/*
 * Wraps an Android Dialog built from a pad layout with a message and two clickable TextViews used
 * as cancel and confirm buttons. Both constructors run initDialog, which creates the dialog and
 * looks up the views, so the setters depend on it. The four-argument constructor then applies the
 * message and cancelability through init; the title argument is not shown. The cancel view
 * dismisses the dialog until setOnClickCancelListener replaces that listener.
 */
package com.belvilin.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.garravex.pad.R;

public class XSPadDialog {
	private Dialog dialog;
	private TextView tvMsg;
	private TextView btnCancel,btnYes;
	private String title;
	private String msg;
	private boolean isConceal = false;
	private Context context;

	public static final int STYLE_TITLE_NORMAL = 0;
	
	public XSPadDialog(Context context) {
		this.context = context;
		initDialog(context);
	}

	public XSPadDialog(Context context, String title, String msg, boolean isConceal) {
		this.context = context;
		this.title = title;
		this.msg = msg;
		this.isConceal = isConceal;
		this.init(context, title, msg, isConceal);
	}

	
	/**
	 * Creates a new Dialog each time, so calling it again drops the listeners and texts set
	 * before.
	 */
	public void init(Context context, String title, String msg, boolean isConceal) {
		this.initDialog(context);
		this.setMsg(msg);
		this.setCancelable(isConceal);
	}

	public void setMsg(String msg) {
		tvMsg.setText(msg);
	}
	
	public void setMsg(SpannableStringBuilder spannable) {
		tvMsg.setText(spannable);
	}
	
	public void setMsg(SpannableString string) {
		tvMsg.setText(string);
	}
	
	public void setCancelText(String text) {
		btnCancel.setText(text);
	}
	
	public void setCancelVisibility(int visibility) {
		// Changes only the button itself; this layout has no divider to update.
		btnCancel.setVisibility(visibility);
	}
	
	public void setYesVisibility(int visibility) {
		btnYes.setVisibility(visibility);
	}
	
	public void setYesText(String text) {
		btnYes.setText(text);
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

	public void setOnClickCancelListener(View.OnClickListener onClickListener) {
		if (btnCancel != null) {
			// Replaces the dismiss-on-click listener set in initDialog, so the new listener must
			// dismiss the dialog itself if it should close.
			btnCancel.setOnClickListener(onClickListener);
		}
	}
	
	public void setOnClickYesListener(View.OnClickListener onClickListener) {
		if (btnYes != null) {
			btnYes.setOnClickListener(onClickListener);
		}
	}
	
	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener){
		if (dialog != null) {
			dialog.setOnDismissListener(onDismissListener);
		}
	}

	public void setCancelable(boolean cancelable) {
		// Unlike show and dismiss, this has no null check.
		dialog.setCancelable(cancelable);
	}

	public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
	}

	private void initDialog(Context context) {
		dialog = new Dialog(context, R.style.CustomDialog);
		// setCanceledOnTouchOutside(true) also makes the dialog cancelable, so the dialog starts
		// out cancelable.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(R.layout.common_pad_dialog);
		tvMsg = (TextView) dialog.findViewById(R.id.tvMsg);
		// The buttons are cast to TextView, so the layout may use any TextView subclass for them.
		btnCancel = (TextView) dialog.findViewById(R.id.btnCancel);
		btnYes = (TextView) dialog.findViewById(R.id.btnYes);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
