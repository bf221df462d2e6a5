/*
 * Base fragment that inflates its layout, binds its views, and forwards busy-dialog, navigation,
 * finishing and main-thread calls to its host XSBaseActivity. onCreateView inflates and binds the
 * layout. onActivityCreated then checks the host type, stores the host and calls the abstract
 * onActivityCreated with rootView. Every forwarding method dereferences the stored activity, so it
 * throws NullPointerException if called before onActivityCreated. onResume and onPause report page
 * start and end to AnalyManager.
 */
package com.belvilin.app.core;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvilin.analy.AnalyManager;
import com.belvilin.componet.ui.fragment.user.LoginDialogFragment;
import com.belvilin.utils.IocViewUtils;

public abstract class XSBaseFragment extends Fragment {
    private XSBaseActivity activity;

    public View rootView;

    public abstract int getContentViewLayoutResID();

    public abstract void onActivityCreated(Bundle savedInstanceState, View rootView,
                                           XSBaseActivity activity);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container so the layout params apply, but not attached to it; the
        // fragment manager adds the returned view.
        this.rootView = inflater.inflate(this.getContentViewLayoutResID(), container, false);
        if (!this.onViewCreated(rootView)) {
            this.initIocView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A host of any other type fails here instead of at the first forwarded call.
        if (!(this.getActivity() instanceof XSBaseActivity)) {
            throw new ClassCastException("all activity must extends XSBaseActivity");
        }
        this.activity = (XSBaseActivity) this.getActivity();
        this.onActivityCreated(savedInstanceState, this.rootView, this.activity);
    }

    public void showBusyStatus() {
        this.showBusyStatus("");
    }

    public void showBusyStatus(String msg) {
        this.activity.showBusyStatus(msg);
    }

    public void cancelBusyStatus() {
        this.activity.cancelBusyStatus();
    }

    public XSBaseActivity getCurrentActivity() {
        return activity;
    }

    protected <T extends Class<? extends Fragment>>
    void gotoCommonActivity(T fragment, Bundle bundle) {
        this.activity.gotoCommonActivity(fragment, bundle);
    }

    protected <T extends Class<? extends Activity>>
    void gotoActivity(T activity, Bundle bundle) {
        this.activity.gotoActivity(activity, bundle);
    }

    public <T extends Class<? extends Fragment>>
    void gotoFragmentForResult(T fragmentClass, @NonNull ActivityResultCallback callback, Bundle bundle) {
        this.activity.gotoFragmentForResult(fragmentClass, callback, bundle);
    }

    public void gotoLogin() {
        LoginDialogFragment loginDialogFragment = new LoginDialogFragment();
        // Shown through getFragmentManager(), the manager this fragment belongs to, not the
        // activity's support manager that XSBaseActivity.gotoLogin uses.
        loginDialogFragment.show(getFragmentManager(), "loginDialogFragment");
    }

    public void gotoLoginForResult(Fragment targetFragment) {
        LoginDialogFragment loginDialogFragment = new LoginDialogFragment();
        // The target fragment and request code 200 are stored on the dialog. No listener is set by
        // this method.
        loginDialogFragment.setTargetFragment(targetFragment, 200);
        loginDialogFragment.show(getFragmentManager(), "loginDialogFragment");
    }

    public <T extends Class<? extends Activity>>
    void gotoActivityForResult(T activityClass, @NonNull ActivityResultCallback callback, Bundle bundle) {
        this.activity.gotoActivityForResult(activityClass, callback, bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page is named by getSimpleName(), so two fragments of the same class report the same
        // page name.
        AnalyManager.getInstance().onAnalyPageStart(this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyManager.getInstance().onAnalyPageEnd(this.getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        this.rootView = null;
        super.onDestroy();
    }

    protected void runOnMainThread(Runnable r) {
        this.activity.runOnMainThread(r);
    }

    protected void finish() {
        // Defaults to no slide, unlike the back key in XSBaseActivity, which finishes with the
        // animation.
        this.finish(false);
    }

    protected void finish(boolean animation) {
        this.activity.finish(animation);
    }

    protected boolean onViewCreated(View rootView) {
        return false;
    }

    protected void initIocView(View rootView) {
        IocViewUtils.initIocView(this, rootView);
    }
}
