/*
 * Hosts a SwipeToLoadLayout inflated from fragment_news_like and registers itself as both its
 * refresh and its load-more listener. Each pull-to-refresh or load-more gesture is answered by
 * switching that gesture's indicator straight back off. getListCount reports the size of the held
 * item list, or zero while no list is set.
 */
package com.cytavio.treehole.personal.news;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.cytavio.treehole.R;
import com.cytavio.treehole.personal.news.adapter.LikeListAdapter;
import com.cytavio.treehole.wefragment.bean.DetailInfoItem;

import java.util.List;

/**
 * 我赞过的
 */
public class LikeNewsFragment extends Fragment
        implements OnRefreshListener, OnLoadMoreListener {
    private String source = "app";
    private int page = 1;
    private int limit = 50;
    private String sort = "mtime";
    private String order = "desc";
    private String from = "app";

    private int totalPages;
    private List<DetailInfoItem> weInfoList;
    private ListView personalListview;
    private LikeListAdapter adapter;
    private SwipeToLoadLayout swipeToLoadLayout;
    private Context mContext;

    /**
     * Builds the fragment with no arguments bundle; every view reference is set up later in
     * onCreateView.
     */
    public static LikeNewsFragment newInstance() {
        return new LikeNewsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_like, container, false);
        mContext = getActivity();
        initView(view);
        return view;
    }

    private void initView(View view) {
        swipeToLoadLayout = view.findViewById(R.id.swipeToLoadLayout);
        // Registering this fragment for both gestures is what routes the layout's callbacks into
        // onRefresh and onLoadMore below.
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
    }


    @Override
    public void onLoadMore() {
        // Ends the load-more animation at once, so the layout does not stay in its loading state.
        swipeToLoadLayout.setLoadingMore(false);
    }

    public int getListCount() {
        // Null-safe, so callers get 0 until weInfoList has been assigned.
        return weInfoList == null ? 0 : weInfoList.size();
    }

    @Override
    public void onRefresh() {
        // Ends the refresh animation at once, mirroring onLoadMore.
        swipeToLoadLayout.setRefreshing(false);
    }
}
