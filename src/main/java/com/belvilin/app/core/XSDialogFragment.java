/*
 * Base dialog fragment that shows a title-less dialog with a transparent background and an
 * inflated, bound layout. It also gives subclasses busy-dialog, cursor and keyboard helpers.
 * Layout binding and the host-type check in onActivityCreated work as in XSBaseFragment. Unlike
 * XSBaseFragment, it owns its own BusyDialog, built on the host activity and dismissed in
 * onDestroyView. dismiss() also hides the soft keyboard.
 */
package com.belvilin.app.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Selection;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.belvilin.utils.IocViewUtils;
import com.belvilin.widget.BusyDialog;

public abstract class XSDialogFragment extends DialogFragment {

    private XSBaseActivity activity;
    public View rootView;
    private BusyDialog busyDialog;

    public abstract int getContentViewLayoutResID();

    public abstract void onActivityCreated(Bundle savedInstanceState, View rootView,
                                           XSBaseActivity activity);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // getDialog() is dereferenced, so the fragment must be shown as a dialog. The title
        // feature is requested before any content is set, and the transparent window lets the
        // layout draw its own background.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.rootView = inflater.inflate(this.getContentViewLayoutResID(), container, false);
        if (!this.onViewCreated(rootView)) {
            this.initIocView(rootView);
        }
        return this.rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!(this.getActivity() instanceof XSBaseActivity)) {
            throw new ClassCastException("all activity must extends XSBaseActivity");
        }
        this.activity = (XSBaseActivity) this.getActivity();
        this.onActivityCreated(savedInstanceState, this.rootView, this.activity);
    }

    public void setCursor(EditText editText) {
        CharSequence text = editText.getText();
        // Moves the cursor to the end of the text; for "abc" the selection becomes 3. Text that is
        // not Spannable is left as it is.
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    public void showBusyStatus() {
        this.showBusyStatus("");
    }

    public void showBusyStatus(String msg) {
        // Built on the host activity rather than this dialog, and reused. A second call while the
        // dialog is showing keeps the first message.
        if (busyDialog == null) {
            busyDialog = new BusyDialog(this.getActivity(), false);
        }

        if (!busyDialog.isShowing()) {
            busyDialog.setMessage(msg);
            busyDialog.show();
        }
    }

    public void cancelBusyStatus() {
        if (busyDialog != null) {
            busyDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // The busy dialog has its own window on the activity; it goes with this dialog.
        cancelBusyStatus();
        super.onDestroyView();
    }

    public void hideSoftInputAt(EditText et) {
        if (et != null) {
            // A null EditText is ignored. getActivity() must be non-null, so this works only while
            // the fragment is attached.
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // super.dismiss() runs first. The keyboard is then hidden from whichever view has focus in
        // the activity, if there is one.
        InputMethodManager mInputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getActivity().getCurrentFocus();
        if (focus != null) {
            mInputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    protected void initIocView(View rootView) {
        IocViewUtils.initIocView(this, rootView);
    }

    protected boolean onViewCreated(View rootView) {
        return false;
    }

    public void runOnMainThread(Runnable runnable) {
        // Uses getActivity() rather than the stored field, so it works once the fragment is
        // attached, even before onActivityCreated.
        this.getActivity().runOnUiThread(runnable);
    }
}
