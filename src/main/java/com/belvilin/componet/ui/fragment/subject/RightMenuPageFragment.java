/*
 * Builds the right-hand menu as a ViewPager of child fragments. Every course gets the period list
 * page. VIP courses also get a playback page and a tab strip to switch between the two. The
 * fragment's arguments bundle is handed unchanged to each child, so the children read the same
 * course keys.
 */
package com.belvilin.componet.ui.fragment.subject;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garravex.pad.R;
import com.belvilin.app.core.XSBaseActivity;
import com.belvilin.app.core.XSBaseFragment;
import com.belvilin.app.core.annotation.ViewInject;
import com.belvilin.app.core.entity.Constants;
import com.belvilin.componet.adaper.PageFragmentAdapter;
import com.belvilin.componet.ui.activity.subject.SubjectDetailActivity;

public class RightMenuPageFragment extends XSBaseFragment {

    Bundle mBundle;

    @ViewInject(id = R.id.menuViewPager)
    ViewPager viewPager;
    @ViewInject(id = R.id.rlTab)
    RelativeLayout rlTab;

    private int mCourse_Id = 0;
    private int mCourse_Type = 0;


    public static RightMenuPageFragment getInstance(Bundle argument) {
        RightMenuPageFragment fragment = new RightMenuPageFragment();
        fragment.setArguments(argument);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState, View rootView, XSBaseActivity activity) {
        init(activity);
    }

    private void init(Activity activity) {
        initParam();
        setViewPager(viewPager);
    }

    private void initParam() {
        // Keeps the same bundle so the child fragments get COURSE_ID, COURSE_TYPE and PERIOD_ID
        // exactly as this fragment received them.
        mBundle = getArguments();
        mCourse_Id = getArguments().getInt(SubjectDetailActivity.COURSE_ID);
        mCourse_Type = getArguments().getInt(SubjectDetailActivity.COURSE_TYPE);
    }

    private boolean isVip() {
        return mCourse_Type == Constants.VIP;
    }

    private void setViewPager(ViewPager viewPager) {
        // Pages are added through this fragment's child manager, so they go with it.
        PageFragmentAdapter adapter = new PageFragmentAdapter(getChildFragmentManager());

        // Page order is fixed: index 0 is always the period list, and index 1 exists only for VIP
        // courses.
        RightMenuFragment menuFragment = RightMenuFragment.getInstance(mBundle);
        adapter.addFragment(menuFragment, "视频课时");

        if (isVip()) {
            RightMenuPlaybackFragment playbackFragment = RightMenuPlaybackFragment.getInstance(mBundle);
            adapter.addFragment(playbackFragment, "直播课时");
        }

        // The adapter must be set before setupWithViewPager below, because the tabs are created
        // from the pager's adapter pages.
        viewPager.setAdapter(adapter);

        // A non-VIP course has a single page, so no tab strip is built. rlTab stays empty.
        if (isVip()) {
            TabLayout tabLayout = newTabLayout();
            tabLayout.setupWithViewPager(viewPager);
            rlTab.addView(tabLayout);
        }
    }


    /**
     * Builds the tab strip in code. It is full width with a height from DIMEN_112PX. Fixed mode
     * with fill gravity splits the width evenly between the tabs. Unselected text is white, and
     * both the selected text and the indicator use blue_f7.
     */
    private TabLayout newTabLayout() {
        TabLayout tabLayout = new TabLayout(getActivity());
        tabLayout.setBackgroundResource(R.drawable.video_bg_brightness);
        tabLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.DIMEN_112PX)));
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabTextColors(getResources().getColor(R.color.white),
                getResources().getColor(R.color.blue_f7));
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.blue_f7));
        return tabLayout;
    }


    @Override
    public int getContentViewLayoutResID() {
        return R.layout.fragment_right_page;
    }

}
