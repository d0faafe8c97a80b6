package com.cytavio.treehole.write.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment whose view comes from initViews; onLazy runs once, when the view exists and the page
 * is first visible to the user.
 */
public abstract class LazyFragment extends Fragment {

    private boolean mViewCreated;
    private boolean mLazyDone;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = initViews(inflater, container, savedInstanceState);
        mViewCreated = true;
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tryLazy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        tryLazy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mViewCreated = false;
        mLazyDone = false;
    }

    private void tryLazy() {
        if (mViewCreated && !mLazyDone && getUserVisibleHint()) {
            mLazyDone = true;
            onLazy();
        }
    }

    protected abstract View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void onLazy();
}
