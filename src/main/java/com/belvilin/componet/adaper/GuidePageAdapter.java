/*
 * PagerAdapter over a fixed array of views: each view is its own page key, added to the pager when
 * instantiated and removed when destroyed.
 */
package com.belvilin.componet.adaper;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages over the guide views, which are inflated beforehand.
 */
public class GuidePageAdapter extends PagerAdapter {
    private View[] mPages;

    public GuidePageAdapter(Context context, View[] pages) {
        this.mPages = pages;
    }

    @Override
    public int getCount() {
        return mPages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = mPages[position];
        // A view can have only one parent, so destroyItem must remove it before the same view is
        // added again.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
