/*
 * Hosts two child fragments, one for VIP-watch live lessons and one for open lessons, and swaps
 * them in the mainContent container as the radio group changes. Both are created once in initEvent
 * and reused on every switch, starting with the VIP one; each switch replaces whatever the
 * container holds through the child fragment manager.
 */
package com.belvilin.componet.ui.fragment.me;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garravex.pad.R;
import com.belvilin.app.core.XSBaseActivity;
import com.belvilin.app.core.XSBaseFragment;
import com.belvilin.app.core.annotation.ViewInject;

/**
 * 我的直播课
 */

public class MyLiveListFragment extends XSBaseFragment {
    @ViewInject(id = R.id.radioGroup)
    RadioGroup group;
    @ViewInject(id = R.id.rbLiveVip)
    RadioButton rbLiveVip;//vip观看
    @ViewInject(id = R.id.rbLiveOpen)
    RadioButton rbLiveOpen;//公开课

    protected FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    private MyLiveVipFargment myLiveVipFargment;
    private MyLiveOpenFargment myLiveOpenFargment;

    @Override
    public void onActivityCreated(Bundle savedInstanceState, View rootView, XSBaseActivity activity) {
        // The child manager makes the swapped fragments belong to this fragment rather than to its
        // activity.
        fragmentManager = getChildFragmentManager();
        initEvent();
    }

    private void initEvent() {
        myLiveVipFargment = new MyLiveVipFargment();
        myLiveOpenFargment = new MyLiveOpenFargment();
        replaceFragment(R.id.mainContent, myLiveVipFargment);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbLiveVip:
                        replaceFragment(R.id.mainContent, myLiveVipFargment);
                        break;
                    case R.id.rbLiveOpen:
                        replaceFragment(R.id.mainContent, myLiveOpenFargment);
                        break;
                    // Any other id leaves the current fragment in place.
                    default:

                        break;

                }
            }
        });

    }

    public void replaceFragment(int id, Fragment fragment) {
        // Each call builds and commits its own replace transaction, so the container always holds
        // just the last fragment passed.
        getChildFragmentManager().beginTransaction().replace(id, fragment).commit();
    }

    @Override
    public int getContentViewLayoutResID() {
        return R.layout.activity_live_list_fragment;
    }
}
