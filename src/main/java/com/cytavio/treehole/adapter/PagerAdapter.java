package com.cytavio.treehole.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.cytavio.treehole.personal.news.adapter.NewsViewpagerAdapter;

import java.util.List;

/**
 * Pages of the topic pager, one fragment per topic; a null list means no pages yet.
 */
public class PagerAdapter extends NewsViewpagerAdapter {

    public PagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, fragments);
    }

    public void setList(List<Fragment> fragments) {
        mFragments = fragments;
        notifyDataSetChanged();
    }
}
