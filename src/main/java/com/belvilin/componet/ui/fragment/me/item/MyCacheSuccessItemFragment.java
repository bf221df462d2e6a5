/*
 * Shows the detail of one cached course and switches its inner content area between a video menu
 * and a live list with a radio group. The course id and type arrive as arguments through
 * getInstance and are handed on unchanged to whichever child fragment MyActivity.replaceFragment
 * places in mainItemContent. The back button swaps the main content for MyCacheContentFragment.
 */
package com.belvilin.componet.ui.fragment.me.item;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garravex.pad.R;
import com.belvilin.app.core.XSBaseActivity;
import com.belvilin.app.core.XSBaseFragment;
import com.belvilin.app.core.annotation.ViewInject;
import com.belvilin.componet.ui.activity.me.MyActivity;

public class MyCacheSuccessItemFragment extends XSBaseFragment {
    @ViewInject(id = R.id.tvBack)
    TextView tvBack;

    @ViewInject(id = R.id.radioGroup)
    RadioGroup radioGroup;
    @ViewInject(id = R.id.rbVIP)
    RadioButton rbVideo;
    @ViewInject(id = R.id.rbLive)
    RadioButton rbLive;
    private int mCourseType, mCourseId;
    private Bundle mBundle;

    /**
     * The bundle is expected to carry COURSEID and COURSETYPE as ints, as put there by
     * MyCacheSuccessFragment.
     */
    public static MyCacheSuccessItemFragment getInstance(Bundle bundle) {
        MyCacheSuccessItemFragment f = new MyCacheSuccessItemFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState, View rootView, XSBaseActivity activity) {
        init(activity);
    }

    private void init(Activity activity) {
        initParam();
        initEvent();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * getInt returns 0 for a missing key, so an absent course type takes the non-1 branch in
     * initEvent.
     */
    private void initParam() {
        Bundle bundle = getArguments();
        mBundle = bundle;
        mCourseType = bundle.getInt("COURSETYPE");
        mCourseId = bundle.getInt("COURSEID");
    }

    private void initEvent() {
        // Both course types start on the video menu; type 1 keeps the live tab, and any other type
        // hides it.
        if (mCourseType == 1) {
            replaceVideo();
            radioGroup.check(R.id.rbVideo);
        } else {
            replaceVideo();
            radioGroup.check(R.id.rbVideo);
            rbLive.setVisibility(View.GONE);
        }

        // The listener is attached after the initial check, so that check does not trigger a
        // second replace.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbVideo:
                        replaceVideo();
                        break;
                    case R.id.rbLive:
                        replaceLive();
                        break;
                }
            }
        });

        // Back replaces the main content with a new MyCacheContentFragment instead of popping a
        // back stack.
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MyActivity) getActivity()).replaceFragment(R.id.mainContent, new MyCacheContentFragment());
            }
        });

    }


    private void replaceVideo() {
        ((MyActivity) getActivity()).replaceFragment(R.id.mainItemContent, MyCacheMenuFragment.getInstance(mBundle));
    }

    private void replaceLive() {
        ((MyActivity) getActivity()).replaceFragment(R.id.mainItemContent, MyCacheLiveFragment.getInstance(mBundle));
    }

    @Override
    public int getContentViewLayoutResID() {
        return R.layout.fragment_mycache_success_item;
    }


}
