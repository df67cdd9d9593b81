/*
 * Supplies ViewPager pages from a list of fragments, with tab titles read from a second list at
 * the same index. The page count comes from the fragment list only, so the title list needs at
 * least as many entries or getPageTitle throws.
 */
package com.draralor.prefs.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class TabPagerAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments;
    private List<String> titles;

    public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments2, List<String> titles2) {
        super(fm);
        this.fragments = fragments2;
        this.titles = titles2;
    }

    @Override
    public Fragment getItem(int p) {
        return this.fragments.get(p);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.titles.get(position);
    }
}
