/*
 * Feeds a ready-made list of full-screen image fragments to a view pager. setData swaps in the
 * caller's list and notifies the pager, getItem returns the fragment at a position, and getCount
 * reports the list size, or zero when the list is null.
 */
package com.cytavio.treehole.write.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cytavio.treehole.write.fragment.ImageFullScreenFragment;

import java.util.ArrayList;

public class ImageFullScreenAdapter extends FragmentPagerAdapter {
    private ArrayList<ImageFullScreenFragment> fullScreenFragments = new ArrayList<>();

    public ImageFullScreenAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Only the reference is stored, so later edits the caller makes to the list reach the pager
     * only after another notify.
     */
    public void setData(ArrayList<ImageFullScreenFragment> list) {
        fullScreenFragments = list;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fullScreenFragments.get(position);
    }

    @Override
    public int getCount() {
        return fullScreenFragments == null ? 0 : fullScreenFragments.size();
    }

}
