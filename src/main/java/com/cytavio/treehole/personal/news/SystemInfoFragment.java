/*
 * Lists system notices in pages of 50, newest first by ctime, and ends the list with a rule item
 * built locally. Refresh resets page and list before calling getSystemInfoList, and load-more
 * steps page up to totalPages. The async callback appends each page, adds the rule item after the
 * last page and hands the whole list to the adapter. When offline no request is sent, and if
 * nothing has been loaded the rule item is shown alone. Both indicators are cleared after each
 * response and on pause.
 */
package com.cytavio.treehole.personal.news;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.jalmelio.account.AccountFactory;
import com.cytavio.treehole.R;
import com.cytavio.treehole.netRequest.NetRequest;
import com.cytavio.treehole.personal.bean.SystemInfoBean;
import com.cytavio.treehole.personal.bean.SystemInfoItem;
import com.cytavio.treehole.personal.news.adapter.SystemInfoRecyAdapter;
import com.cytavio.treehole.utils.CommUtils;
import com.cytavio.treehole.utils.T_StaticMethod;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SystemInfoFragment extends Fragment implements OnRefreshListener, OnLoadMoreListener {
    private Context mContext;
    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView recyclerview;
    /**
     * Items loaded since the last refresh, or null right after one. After the first response it is
     * that response's own list object.
     */
    private List<SystemInfoItem> systemInfoList;
    private SystemInfoRecyAdapter adapter;

    private int page = 1;
    private int limit = 50;
    /**
     * Taken from the response meta; it is 0 until a response arrives.
     */
    private int totalPages;
    private String sort = "ctime";
    private String order = "desc";
    /**
     * Built from string resources with type "rule" and placed at the end of the shown list.
     */
    private SystemInfoItem meRule;

    public SystemInfoFragment() {
        // Required empty public constructor
    }


    public static SystemInfoFragment newInstance() {
        return new SystemInfoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View swipeLayout =
                inflater.inflate(R.layout.fragment_news_like, container, false);
        mContext = getActivity();
        // Needs mContext, so it follows that assignment, and it must run before any load uses
        // meRule.
        setMeRule();
        initView(swipeLayout);
        return swipeLayout;
    }

    private void setMeRule() {
        meRule = new SystemInfoItem();
        meRule.setTitle(mContext.getResources().getString(R.string.personal_sysetm_info_rule_title));
        meRule.setMessage(mContext.getResources().getString(R.string.personal_sysetm_info_rule_contents));
        meRule.setNotices(mContext.getResources().getString(R.string.personal_sysetm_info_rule_notice));
        meRule.setType("rule");
    }

    public void clickRefush() {
        // The refresh indicator is closed before the request starts, so it does not wait for the
        // response.
        swipeToLoadLayout.setRefreshing(false);
        page = 1;
        systemInfoList = null;
        getSystemInfoList(page, limit);
    }

    private void initView(View swipeLayout) {
        recyclerview = swipeLayout.findViewById(R.id.swipe_target);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerview.setLayoutManager(layoutManager);
        adapter = new SystemInfoRecyAdapter(mContext);
        recyclerview.setAdapter(adapter);
        swipeToLoadLayout = swipeLayout.findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        // Entering the refresh state is what leads to onRefresh and the first page request, since
        // nothing else loads at creation.
        swipeToLoadLayout.setRefreshing(true);
        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!ViewCompat.canScrollVertically(recyclerView, 1)) {
                        swipeToLoadLayout.setLoadingMore(true);
                    }
                }
            }
        });
    }


    @Override
    public void onLoadMore() {
        // The indicator is closed first, and when a next page exists it is requested without the
        // indicator. If page is above totalPages, nothing more happens.
        swipeToLoadLayout.setLoadingMore(false);
        if (totalPages == 1) {
            swipeToLoadLayout.setLoadingMore(false);
            T_StaticMethod.toast(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
        } else if (page == totalPages) {
            swipeToLoadLayout.setLoadingMore(false);
            T_StaticMethod.toast(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
        } else if (page < totalPages) {
            page++;
            getSystemInfoList(page, limit);
        }

    }

    @Override
    public void onRefresh() {
        swipeToLoadLayout.setRefreshing(false);
        page = 1;
        systemInfoList = null;
        getSystemInfoList(page, limit);
    }

    private void getSystemInfoList(final int page, final int limit) {
        // Offline with a list already loaded, nothing changes. After a refresh has set the list to
        // null, the rule item is shown alone.
        if (CommUtils.getConnStatus(mContext).equals("0")) {
            if (systemInfoList == null) {
                systemInfoList = new ArrayList<>();
                systemInfoList.add(meRule);
                adapter.replaceAll(systemInfoList);
            }
        } else {
            Call<SystemInfoBean> call = NetRequest.getHttpRequst()
                    .getSystemInfoList("v1/push/list",
                            page,
                            limit,
                            sort,
                            order,
                            AccountFactory.getJalmelioAccount().getToken(),
                            CommUtils.getMoblieInfo(mContext));
            call.enqueue(new Callback<SystemInfoBean>() {
                @Override
                public void onResponse(Call<SystemInfoBean> call, Response<SystemInfoBean> response) {
                    if (response.body() != null && response.body().getData() != null) {
                        if (response.body().getData().getMeta() != null) {
                            totalPages = response.body().getData().getMeta().getPages();
                        }
                        if (response.body().getData().getList() != null) {
                            List<SystemInfoItem> pageInfoList = response.body().getData().getList();
                            // The first page adopts the response list and later pages are appended
                            // to it.
                            if (systemInfoList == null) {
                                systemInfoList = pageInfoList;
                            } else {
                                systemInfoList.addAll(pageInfoList);
                            }
                            // The rule item is added only once the last page is in. Example: with
                            // totalPages 2, page 1 is shown without it and page 2 is followed by
                            // it. A response without meta leaves totalPages unchanged, 0 at first,
                            // so page 1 already counts as the last page.
                            if (page >= totalPages) {
                                if (systemInfoList == null) {
                                    systemInfoList = new ArrayList<>();
                                }
                                systemInfoList.add(meRule);
                            }
                            adapter.replaceAll(systemInfoList);
                        }
                    }

                    // Runs whether or not the body held data, because the same callback serves
                    // refresh and load-more.
                    if (swipeToLoadLayout.isRefreshing()) {
                        swipeToLoadLayout.setRefreshing(false);
                    }
                    if (swipeToLoadLayout.isLoadingMore()) {
                        swipeToLoadLayout.setLoadingMore(false);
                    }
                }

                @Override
                public void onFailure(Call<SystemInfoBean> call, Throwable t) {
                    swipeToLoadLayout.setRefreshing(false);
                    swipeToLoadLayout.setLoadingMore(false);
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any indicator still running when the fragment pauses.
        if (swipeToLoadLayout.isRefreshing())
            swipeToLoadLayout.setRefreshing(false);
        if (swipeToLoadLayout.isLoadingMore())
            swipeToLoadLayout.setLoadingMore(false);
    }
}
