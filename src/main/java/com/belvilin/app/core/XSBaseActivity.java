/*
 * Base activity that inflates a layout, binds its views, and gives subclasses navigation,
 * busy-dialog and login helpers. The final onCreate inflates getContentViewLayoutResID() through
 * setContentView(int), which stores rootView and runs either the onViewCreated hook or
 * IocViewUtils binding. It then adds the instance to the static activitys list and passes rootView
 * to the abstract onCreate. All instances share activitys and currentActivity. Forward navigation
 * slides right-to-left and animated finishing slides left-to-right. Only one
 * ActivityResultCallback is held at a time.
 */
package com.belvilin.app.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;

import com.garravex.pad.R;
import com.belvilin.analy.AnalyManager;
import com.belvilin.app.common.CommonActivity;
import com.belvilin.componet.ui.fragment.user.LoginDialogFragment;
import com.belvilin.utils.IocViewUtils;
import com.belvilin.widget.BusyDialog;

import java.util.LinkedList;
import java.util.List;

public abstract class XSBaseActivity extends AppCompatActivity {
    /**
     * Set by gotoActivityForResult and gotoFragmentForResult, and each call replaces the previous
     * value. It is never cleared, so it keeps receiving later results that carry its request code.
     */
    private ActivityResultCallback resultCallback;

    /**
     * Static list of every XSBaseActivity created and not yet destroyed. It has no synchronization
     * and is changed from lifecycle callbacks.
     */
    private static List<Activity> activitys = new LinkedList<Activity>();
    /**
     * Points at the resumed instance between onResume and onPause, and is null otherwise.
     */
    private static Activity currentActivity;

    private BusyDialog busyDialog;

    protected View rootView;

    public abstract int getContentViewLayoutResID();

    public abstract void onCreate(Bundle savedInstanceState, View view);

    @Override
    final protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes through the overridden setContentView(int), so rootView is set and bound before the
        // subclass callback below runs.
        this.setContentView(this.getContentViewLayoutResID());
        activitys.add(this);
        // Subclass setup runs last, after the view is bound and the activity is listed, so
        // finishAll already covers it.
        this.onCreate(savedInstanceState, this.rootView);
    }

    @Override
    public void setContentView(int layoutResID) {
        rootView = this.getLayoutInflater().inflate(layoutResID, null);
        this.setContentView(rootView);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    final public void setContentView(View view) {
        // A subclass returns true from onViewCreated to do its own view setup and skip
        // IocViewUtils binding. The default false lets the binding run, and either way it happens
        // before the view is attached.
        if (!this.onViewCreated(view)) {
            IocViewUtils.initIocView(this, view);
        }
        super.setContentView(view);
    }

    /**
     * 在onCreate中调用了setContentView后，该方法会执行
     */
    protected boolean onViewCreated(View rootView) {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;
        AnalyManager.getInstance().onAnalyResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        currentActivity = null;
        AnalyManager.getInstance().onAnalyPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activitys.remove(this);
        System.gc();
    }

    /**
     * Finishes every activity that is still tracked.
     */
    public static void finishAll() {
        // finish() does not remove the entry here. onDestroy removes it later, so the list does
        // not change while this loop runs.
        for (Activity activity : activitys) {
            activity.finish();
        }
    }

    protected void showBusyStatus() {
        this.showBusyStatus("");
    }

    protected void showBusyStatus(String msg) {
        // The dialog is created once and reused. A call made while it is showing leaves the
        // message unchanged: showBusyStatus("Saving") followed by showBusyStatus("Done") still
        // shows "Saving".
        if (busyDialog == null) {
            busyDialog = new BusyDialog(this, false);
        }

        if (!busyDialog.isShowing()) {
            busyDialog.setMessage(msg);
            busyDialog.show();
        }
    }

    protected void cancelBusyStatus() {
        if (busyDialog != null) {
            busyDialog.dismiss();
        }
    }

    public void runOnMainThread(Runnable runnable) {
        this.runOnUiThread(runnable);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back always finishes with the closing slide and consumes the event, so super's back
        // handling never runs. A subclass that needs other back behavior must override this.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish(true);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    public void finish(boolean isAnimator) {
        super.finish();
        if (isAnimator) {
            // The transition override follows finish() so that it applies to this closing
            // transition.
            this.overridePendingTransition(R.anim.common_slide_in_left,
                    R.anim.common_slide_out_right);
        }
    }

    public void startActivityAnimat(Activity context) {
        // Acts on the passed activity and takes effect only when called right after it starts
        // another activity, as each goto method here does.
        context.overridePendingTransition(R.anim.common_slide_in_right,
                R.anim.common_slide_out_left);
    }

    public void gotoLogin() {
        LoginDialogFragment loginDialogFragment = new LoginDialogFragment();
        loginDialogFragment.show(getSupportFragmentManager(), "loginDialogFragment");
    }

    public void gotoLogin(LoginDialogFragment.OnCallbackListener listener) {
        LoginDialogFragment loginDialogFragment = new LoginDialogFragment();
        loginDialogFragment.setOnCallbackListener(listener);
        loginDialogFragment.show(getSupportFragmentManager(), "loginDialogFragment");
    }

    public <T extends Class<? extends Activity>>
    void gotoActivityForResult(T activityClass, @NonNull ActivityResultCallback callback, Bundle bundle) {
        this.resultCallback = callback;

        Intent intent = new Intent();
        intent.setClass(this, activityClass);
        // The bundle goes under the key "Bundle", not the FRAGMENT_BUNDLE key that gotoActivity
        // uses, so the target must read it by that key.
        intent.putExtra("Bundle", bundle);
        // The callback's request code starts the activity and also decides in onActivityResult
        // whether the result reaches this callback.
        startActivityForResult(intent, callback.getRequestCode());
        startActivityAnimat(this);
    }

    public <T extends Class<? extends Fragment>>
    void gotoFragmentForResult(T fragmentClass, @NonNull ActivityResultCallback callback, Bundle bundle) {
        this.resultCallback = callback;

        Intent intent = new Intent();
        // No fragment is started directly: CommonActivity receives the fragment class name and the
        // bundle under the FragmentFactoryUtil keys.
        intent.setClass(this, CommonActivity.class);
        String name = fragmentClass.getName();
        intent.putExtra(FragmentFactoryUtil.FRAGMENT_NAME, name);
        intent.putExtra(FragmentFactoryUtil.FRAGMENT_BUNDLE, bundle);
        startActivityForResult(intent, callback.getRequestCode());
        startActivityAnimat(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of a fragment's own requests go to that fragment through super. Otherwise the
        // callback gets a result only when its request code matches the last stored callback.
        // Results started by gotoCommonActivity with a code are dropped unless that code is the
        // same.
        super.onActivityResult(requestCode, resultCode, data);
        if ((resultCallback != null) && (requestCode == resultCallback.getRequestCode())) {
            resultCallback.onActivityResultCall(resultCode, data);
        }
    }

    public <T extends Class<? extends Fragment>>
    void gotoCommonActivity(T fragment, Bundle bundle) {
        Intent intent = new Intent(this, CommonActivity.class);
        String name = fragment.getName();
        intent.putExtra(FragmentFactoryUtil.FRAGMENT_NAME, name);
        intent.putExtra(FragmentFactoryUtil.FRAGMENT_BUNDLE, bundle);
        startActivity(intent);
        startActivityAnimat(this);
    }

    public <T extends Class<? extends Fragment>>
    void gotoCommonActivity(T fragment, Bundle bundle, int code) {
        Intent intent = new Intent(this, CommonActivity.class);
        String name = fragment.getName();
        intent.putExtra(FragmentFactoryUtil.FRAGMENT_NAME, name);
        intent.putExtra(FragmentFactoryUtil.FRAGMENT_BUNDLE, bundle);
        startActivityForResult(intent, code);
        startActivityAnimat(this);
    }

    public void gotoActivity(Intent intent) {
        startActivity(intent);
        startActivityAnimat(this);
    }

    public <T extends Class<? extends Activity>>
    void gotoActivity(T activity, Bundle bundle) {
        Intent intent = new Intent(this, activity);
        intent.putExtra(FragmentFactoryUtil.FRAGMENT_BUNDLE, bundle);
        gotoActivity(intent);
    }
}
