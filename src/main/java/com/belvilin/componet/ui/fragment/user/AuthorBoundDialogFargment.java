/*
 * Dialog fragment that only supplies its layout resource and does no setup of its own once the
 * activity is created.
 */
package com.belvilin.componet.ui.fragment.user;

import android.os.Bundle;
import android.view.View;

import com.garravex.pad.R;
import com.belvilin.app.core.XSBaseActivity;
import com.belvilin.app.core.XSDialogFragment;

public class AuthorBoundDialogFargment extends XSDialogFragment {
    /**
     * Left empty, so the dialog wires no views and reads no arguments.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState, View rootView, XSBaseActivity activity) {

    }

    @Override
    public int getContentViewLayoutResID() {
        return R.layout.activity_author_bound;
    }
}
