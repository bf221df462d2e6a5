/*
 * Wraps a plain Dialog built from a layout with a title, a message, a cancel button and a confirm
 * button, and exposes setters that forward to those views. The constructor runs initDialog, which
 * creates the dialog and looks up each view, so the other methods rely on it having run first.
 * Clicks on cancel dismiss the dialog by default, while confirm does nothing until a listener is
 * set.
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

public class CommonDialog {
    /**
     * This is the only style value setTitleStyle acts on; any other value leaves the title
     * unchanged.
     */
    public static final int STYLE_TITLE_NORMAL = 0;
    private Context context;
    private Dialog dialog;
    private TextView tvTitle;
    private TextView tvMsg;
    private Button btnCancel;
    private Button btnYes;
    private View ivMiddleLine;

    public CommonDialog(Context context) {
        this.context = context;
        initDialog(context);
    }

    public void setTitleStyle(int style) {
        switch (style) {
            case STYLE_TITLE_NORMAL:
                tvTitle.setTextColor(context.getResources().getColor(R.color.white));
                tvTitle.setBackgroundColor(context.getResources().getColor(R.color.common_theme));
                tvTitle.setGravity(Gravity.LEFT);
                tvTitle.setGravity(Gravity.CENTER_VERTICAL);
                tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

                // The title is full width and 35 dp high, converted to pixels so the title bar
                // keeps its size across screen densities.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UnitConversionUtil.dpToPx(context, 35.0F));
                lp.topMargin = 0;

                tvTitle.setLayoutParams(lp);
                break;
            default:

                break;
        }
    }

    public void setTitle(String title) {
        // An empty or null title hides the title bar.
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
            tvMsg.setMinLines(1);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
            tvMsg.setMinLines(1);
        }
    }

    public void setMsg(String msg) {
        tvMsg.setText(msg);
    }

    public void setMsg(SpannableStringBuilder span) {
        tvMsg.setText(span);
    }

    public void setMsg(SpannableString span) {
        tvMsg.setText(span);
    }

    public void setCancelText(String text) {
        btnCancel.setText(text);
    }

    /**
     * The divider between the buttons is shared with setYesVisibility, so whichever of the two is
     * called last decides whether it shows.
     */
    public void setCancelVisibility(int visible) {
        btnCancel.setVisibility(visible);
        ivMiddleLine.setVisibility(visible);

    }

    public void setYesVisibility(int visible) {
        btnYes.setVisibility(visible);
        ivMiddleLine.setVisibility(visible);
    }

    public void setYesText(String yestext) {
        btnYes.setText(yestext);
    }

    public void show() {
        if (dialog != null)
            dialog.show();
    }

    public void dismiss() {
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * This replaces the default dismiss-on-click listener set in initDialog, so a listener that
     * should close the dialog must call dismiss itself.
     */
    public void setOnClickCancelListener(View.OnClickListener listener) {
        if (btnCancel != null) {
            btnCancel.setOnClickListener(listener);
        }
    }

    public void setOnClickYesListener(View.OnClickListener listener) {
        if (btnYes != null) {
            btnYes.setOnClickListener(listener);
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        if (dialog != null) {
            dialog.setOnDismissListener(onDismissListener);
        }
    }

    private void initDialog(Context context) {
        dialog = new Dialog(context, R.style.CustomDialog);
        // Cancelling with the back key is off, but a touch outside may close the dialog;
        // setCancelable and setCanceledOnTouchOutside can change both afterwards.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.common_dialog);
        tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
        tvMsg = (TextView) dialog.findViewById(R.id.tvMsg);
        btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        btnYes = (Button) dialog.findViewById(R.id.btnYes);
        ivMiddleLine = dialog.findViewById(R.id.ivMiddleLine);

        // This is the cancel button's default behaviour; it calls this wrapper's dismiss, which
        // forwards to the dialog.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    /**
     * Unlike show and dismiss, these two methods assume the dialog exists, which the constructor
     * ensures.
     */
    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }
}
