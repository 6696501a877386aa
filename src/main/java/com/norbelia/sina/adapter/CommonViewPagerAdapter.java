/*
 * Feeds a ViewPager from two parallel lists passed to the constructor: fragments supply the pages
 * and the page count, and titles supply the tab label at the same index. The lists are kept by
 * reference, and titles must be at least as long as fragments, otherwise getPageTitle throws
 * IndexOutOfBoundsException.
 */
package com.norbelia.sina.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class CommonViewPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private List<String> titles;

    public CommonViewPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        // The page count comes only from fragments; titles is never checked.
        return fragments.size();
    }

    @Override
    public Fragment getItem(int p) {
        return fragments.get(p);
    }

    @Override
    public CharSequence getPageTitle(int p) {
        return titles.get(p);
    }
}
