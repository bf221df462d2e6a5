/*
 * Hosts a single fragment, chosen by class name, so that many screens can share this one activity.
 * On first creation, onCreate reads the fragment name and argument bundle from the launching
 * intent. After recreation it reads them from the saved state instead. initFragment builds the
 * fragment by reflection and places it in the content frame. onSaveInstanceState writes the
 * current fragment's class name and arguments back under the same keys, so a recreated activity
 * rebuilds the same screen.
 */
package com.belvilin.app.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.garravex.pad.R;
import com.belvilin.app.core.FragmentFactoryUtil;
import com.belvilin.app.core.XSBaseActivity;
import com.belvilin.componet.ui.fragment.WelcomeFragment;

/**
 * 用于不用建立多个Activity显示Fragment的Activity
 */
public class CommonActivity extends XSBaseActivity {
    private Fragment fragment;

    private void initFragment() {
        String fragmentName = null;
        // The name is read only when the extras exist and contain the key; otherwise it stays
        // null.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(FragmentFactoryUtil.FRAGMENT_NAME))
            fragmentName = getIntent().getExtras().getString(FragmentFactoryUtil.FRAGMENT_NAME);
        Bundle bundle = getIntent().getBundleExtra(FragmentFactoryUtil.FRAGMENT_BUNDLE);
        initFragment(fragmentName, bundle);
    }

    private void initFragment(String fragmentName, Bundle bundle) {
        // The welcome screen is the fallback only when both the name and the bundle are absent.
        if (fragmentName == null && bundle == null) {
            fragmentName = WelcomeFragment.class.getName();
            bundle = new Bundle();
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Replacing the content frame, rather than adding to it, leaves exactly one hosted
        // fragment, tagged with its class name.
        fragment = FragmentFactoryUtil.getCommonFragmentFromRefection(fragmentName);
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.content_frame, fragment, fragmentName);
        // Lets the commit go through even if the activity state has already been saved.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public int getContentViewLayoutResID() {
        return R.layout.common_content_frame;
    }

    @Override
    public void onCreate(Bundle savedInstanceState, View rootView) {
        if (savedInstanceState == null)
            initFragment();
        else {
            String fragmentName = savedInstanceState.getString(FragmentFactoryUtil.FRAGMENT_NAME);
            Bundle bundle = savedInstanceState.getBundle(FragmentFactoryUtil.FRAGMENT_BUNDLE);
            initFragment(fragmentName, bundle);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This depends on initFragment having set the fragment field during onCreate.
        outState.putString(FragmentFactoryUtil.FRAGMENT_NAME, fragment.getClass().getName());
        outState.putBundle(FragmentFactoryUtil.FRAGMENT_BUNDLE, fragment.getArguments());
    }
}
