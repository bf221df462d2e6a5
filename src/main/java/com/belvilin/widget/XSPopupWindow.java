/*
 * A PopupWindow that dims the host window to 0.7 alpha while shown with showAsDropDown or
 * showOnBottom. An inner dismiss listener restores full opacity. The context must be an Activity,
 * because backgroundAlpha casts it to reach its Window. The popup is focusable and
 * outside-touchable, so taps outside it dismiss it.
 */
package com.belvilin.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 自定义PopupWindow.
 */
public class XSPopupWindow extends PopupWindow {

	private Context context;

	public XSPopupWindow(Context context) {
		this(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public XSPopupWindow(Context context, int width, int height) {
		super();
		this.context = context;
		this.setWidth(width);
		this.setHeight(height);

		// Fully transparent background, so only the content view is seen.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);

		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setOnDismissListener(new popupDismissListener());

	}


	
	@Override
	public void setContentView(View contentView) {
		super.setContentView(contentView);
		
	}
	@Override
	public void showAsDropDown(View anchor) {
		// Removes the content view from any parent it still has before it is shown again. The
		// content must be set first, or getContentView returns null.
		if (getContentView().getParent() != null) {
			((ViewGroup) getContentView().getParent()).removeAllViews();
		}
		super.showAsDropDown(anchor);
		backgroundAlpha(0.7f);
	}
	
	public void showOnBottom(View v){
		if (getContentView().getParent() != null) {
			((ViewGroup) getContentView().getParent()).removeAllViews();
		}
		super.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		backgroundAlpha(0.7f);
	}

	/**
	 * Shows the popup without dimming; dismissing it still sets the alpha back to 1.
	 */
	public void showAsDropDownWithNoDark(View anchor) {
		super.showAsDropDown(anchor, 0, 0);
	}

	public void backgroundAlpha(float bgAlpha) {
		// Alpha applies to the whole Activity window, from 0.0 (transparent) to 1.0 (opaque).
		WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		((Activity) context).getWindow().setAttributes(lp);
	}

	/**
	 * Registered in the constructor, so every dismissal resets the window to full opacity.
	 */
	class popupDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	}

}
