/*
 * Modal loading dialog that shows a centred message and closes itself as soon as its window loses
 * focus. The two shorter constructors funnel into the themed one, which inflates the layout and
 * fills the message view.
 */
package com.belvilin.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.garravex.pad.R;

/**
 * 加载Dialog
 */
public class BusyDialog extends Dialog {
    private TextView tvMsg;

    public BusyDialog(Context context, boolean cancelable) {
        this(context, "", cancelable);
    }

    public BusyDialog(Context context, String strMessage, boolean cancelable) {
        this(context, R.style.DialogStyle, strMessage);
        // The flag only decides whether a touch outside the dialog closes it.
        setCanceledOnTouchOutside(cancelable);
    }

    public BusyDialog(Context context, int theme, String strMessage) {
        super(context, theme);
        this.setContentView(R.layout.busy_dialog_layout);
        this.getWindow().getAttributes().gravity = Gravity.CENTER;
        tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
        if (tvMsg != null) {
            tvMsg.setText(strMessage);
        }
    }

    public void setMessage(String msg) {
        if (tvMsg != null) {
            tvMsg.setText(msg);
        } else {
            tvMsg.setText("");
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Any loss of focus, such as another window coming to the front, dismisses the dialog.
        if (!hasFocus) {
            dismiss();
        }
    }
}
