/*
 * Feeds a fixed list of fragments to a ViewPager and takes each page's tab title from a parallel
 * array. The title array needs at least as many entries as there are fragments, because
 * getPageTitle indexes it by page position. The page count comes from the fragment list alone.
 */
package com.belvilin.componet.adaper;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.belvilin.app.core.XSBaseFragment;

import java.util.List;

public class TitleFragmentAdapter extends FragmentPagerAdapter {
    private List<XSBaseFragment> contentFragments = null;
    private String title[];
    private Context context;

    public TitleFragmentAdapter(Context context, FragmentManager fm, List<XSBaseFragment> contentFragments, String title[]) {
        super(fm);
        this.context = context;
        this.contentFragments = contentFragments;
        this.title = title;
    }

    @Override
    public Fragment getItem(int pos) {
        // Returns the caller's existing fragment instance, so a given position always yields the
        // same fragment object.
        return contentFragments.get(pos);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting POSITION_NONE for every page makes notifyDataSetChanged remove and re-add
        // every page instead of keeping the current ones in place.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(View container, int position,
                            Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return contentFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A title array shorter than the fragment list throws ArrayIndexOutOfBoundsException for
        // the later pages.
        return title[position];
    }

}
