/*
 * Wraps an Android Dialog built from one layout holding a title, a message, a cancel button, a
 * confirm button and a divider between them, and passes text, visibility, listeners and cancel
 * settings to those views. Both constructors run initDialog first, which creates the dialog and
 * looks up every view, so all setters depend on it. The four-argument constructor then applies
 * title, message and cancelability through init. The cancel button dismisses the dialog until
 * setOnClickCancelListener replaces that listener.
 */
package com.belvilin.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravex.pad.R;

public class XSDialog {
	private Dialog dialog;
	private TextView tvTitle, tvMsg;
	private Button btnCancel,btnYes;
	private View ivMiddleLine;
	private String title;
	private String msg;
	private boolean isConceal = false;
	private Context context;

	/**
	 * The only value setTitleStyle acts on; any other int reaches the default branch and leaves
	 * the title as it is.
	 */
	public static final int STYLE_TITLE_NORMAL = 0;
	
	public XSDialog(Context context) {
		this.context = context;
		initDialog(context);
	}

	public XSDialog(Context context, String title, String msg, boolean isConceal) {
		this.context = context;
		this.title = title;
		this.msg = msg;
		this.isConceal = isConceal;
		this.init(context, title, msg, isConceal);
	}

	public void setTitleStyle(int titleStyle){
		switch (titleStyle) {
		case STYLE_TITLE_NORMAL:
			tvTitle.setTextColor(context.getResources().getColor(R.color.white));
			tvTitle.setBackgroundColor(context.getResources().getColor(R.color.common_theme));
			tvTitle.setGravity(Gravity.LEFT);
			tvTitle.setGravity(Gravity.CENTER_VERTICAL);
			tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			// The title gets a full-width row whose height comes from
			// UnitConversionUtil.dpToPx(context, 35), with no top margin.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,UnitConversionUtil.dpToPx(context, 35));
			params.topMargin = 0;
			tvTitle.setLayoutParams(params);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds a new Dialog each time, so calling it on an existing instance drops the listeners and
	 * texts set before. isConceal then replaces the cancelable default from initDialog.
	 */
	public void init(Context context, String title, String msg, boolean isConceal) {
		this.initDialog(context);
		this.setTitle(title);
		this.setMsg(msg);
		this.setCancelable(isConceal);
	}
	
	public void setTitle(String title) {
		// A null or empty title hides the title row with GONE, so it takes no space. Both branches
		// set the message's minimum height to one line.
		if(TextUtils.isEmpty(title)){
			tvTitle.setVisibility(View.GONE);
			tvMsg.setMinLines(1);
		}else{
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(title);
			tvMsg.setMinLines(1);
		}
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
		btnCancel.setVisibility(visibility);
		// The divider follows whichever button's visibility was set last. Hiding the confirm
		// button hides the divider, and showing the cancel button afterwards shows it again.
		ivMiddleLine.setVisibility(visibility);
	}
	
	public void setYesVisibility(int visibility) {
		btnYes.setVisibility(visibility);
		ivMiddleLine.setVisibility(visibility);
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
			// Replaces the dismiss-on-click listener set in initDialog, so a caller-supplied
			// listener must call dismiss itself to close the dialog.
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
		// setCanceledOnTouchOutside(true) on the next line also makes the dialog cancelable, so
		// after initDialog the dialog is cancelable unless setCancelable(false) is called later.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(R.layout.common_dialog_fragment);
		// The lookups must come after setContentView, because findViewById searches the content
		// just set.
		tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
		tvMsg = (TextView) dialog.findViewById(R.id.tvMsg);
		btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
		btnYes = (Button) dialog.findViewById(R.id.btnYes);
		ivMiddleLine = dialog.findViewById(R.id.ivMiddleLine);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
