package com.belvilin.componet.adaper;

import android.support.v4.app.FragmentManager;

import com.belvilin.app.core.XSBaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * TitleFragmentAdapter whose pages and tab titles are added one by one with addFragment, before
 * the adapter is set on the pager.
 */
public class PageFragmentAdapter extends TitleFragmentAdapter {
    private final List<XSBaseFragment> mFragments;
    private final List<String> mTitles = new ArrayList<>();

    public PageFragmentAdapter(FragmentManager fm) {
        this(fm, new ArrayList<XSBaseFragment>());
    }

    private PageFragmentAdapter(FragmentManager fm, List<XSBaseFragment> fragments) {
        // The parent pages this same list; the titles are kept here instead of in its array.
        super(null, fm, fragments, null);
        mFragments = fragments;
    }

    public void addFragment(XSBaseFragment fragment, String title) {
        mFragments.add(fragment);
        mTitles.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
