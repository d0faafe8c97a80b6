/*
 * Serves the given fragment list to a ViewPager. getItem indexes the list directly, so positions
 * run 0..size-1, and getCount reports zero pages when the list is null.
 */
package com.cytavio.treehole.personal.news.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages over a fixed list of fragments.
 */
public class NewsViewpagerAdapter extends FragmentPagerAdapter {
    protected List<Fragment> mFragments;

    public NewsViewpagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments == null ? 0 : mFragments.size();
    }
}
