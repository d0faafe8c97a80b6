/*
 * Shows the hot list: posts fetched page by page from the hole list endpoint, sorted by like count
 * in descending order, 30 per page. onRefresh resets to page 1 and discards the list, while
 * onLoadMore, onBeforeLoadMore and the scroll listener advance the page. Every path ends in
 * getWeInfoList, whose async callback appends results to weInfoList, reads totalPages and stops
 * the swipe indicators. page, totalPages and weInfoList are shared between these paths and the
 * callbacks. The host must be a HomeActivity, since it is told to stop updating after a refresh
 * and when offline.
 */
package com.cytavio.treehole.wefragment.hot;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.jalmelio.account.AccountFactory;
import com.cytavio.treehole.Bean.WeInfoBean;
import com.cytavio.treehole.HomeActivity;
import com.cytavio.treehole.R;
import com.cytavio.treehole.agent.statistic.ReportAgent;
import com.cytavio.treehole.configs.BaseDataConfig;
import com.cytavio.treehole.netRequest.NetRequest;
import com.cytavio.treehole.utils.CommUtils;
import com.cytavio.treehole.utils.T_StaticMethod;
import com.cytavio.treehole.wefragment.bean.DetailInfoItem;
import com.cytavio.treehole.wefragment.detail.WeDetailModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WeHotFragment extends Fragment implements OnRefreshListener, OnLoadMoreListener {
    /**
     * Query values sent with every request in getWeInfoList. Only page changes with paging; the
     * others stay fixed.
     */
    private String source = "app";
    private int page = 1;
    private int limit = 30;
    private String sort = "count.like";
    private String order = "desc";
    private String from = "app";
    private String mood = "";

    private Context mContext;
    /**
     * Page count from the last response that had meta. It stays 0 until one arrives, which makes
     * both load-more paths skip loading.
     */
    private int totalPages;
    private TextView weInfoTitle;
    private LinearLayout tagsLinearLayout;
    private ScrollView swipeTarget;
    private SwipeToLoadLayout swipeToLoadLayout;
    private WeHotRecyclerAdapter recyclerAdapter;
    private RecyclerView recyclerView;
    private LinearLayout defalutLayout;
    private TextView defalutLayoutMessage;
    private ImageView defalutLayoutImg;
    private AnimationDrawable loadingAnim;

    /**
     * Null until the first page arrives after a refresh. Later pages are appended to it, and the
     * adapter is handed the whole list, not just the new page.
     */
    private List<DetailInfoItem> weInfoList;

    private final int REFUSE_LIST = 100;
    /**
     * Built on the main thread with the fragment, so it handles messages there. intValue makes the
     * call remove(int index); passing the Integer would call remove(Object) and search for an
     * equal element. The index must be within weInfoList.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFUSE_LIST:
                    // msg.obj holds the position of the item to drop from the list
                    weInfoList.remove(((Integer) msg.obj).intValue());
                    recyclerAdapter.replaceAll(weInfoList);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Sent with the next refresh event, then reset to page by onRefresh; showInfoMe stores other
     * values here.
     */
    private String way = "page";
    private String refushfrom = "hot";

    public static WeHotFragment newInstance() {
        return new WeHotFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comment_new, container, false);
        mContext = getActivity();
        initView(view);
        // Starts the first load as soon as the view exists. The default layout shows the loading
        // animation until a response arrives.
        onRefresh();
        return view;
    }

    private void initView(View view) {
        swipeToLoadLayout = view.findViewById(R.id.swipeToLoadLayout);
        recyclerView = view.findViewById(R.id.swipe_target);

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(recyclerAdapter = new WeHotRecyclerAdapter(mContext));

        swipeToLoadLayout = view.findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When the list is at rest and cannot scroll further down, it asks the swipe
                // layout for its load-more state. CommUtils.isNotFastLoad throttles this.
                if ((newState == RecyclerView.SCROLL_STATE_IDLE) && !ViewCompat.canScrollVertically(recyclerView, 1)) {
                    if (CommUtils.isNotFastLoad()) {
                        swipeToLoadLayout.setLoadingMore(true);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    int lastVisiblePos = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    // Prefetch window. With limit 30 and page 1, last visible positions 16 to 29
                    // call onBeforeLoadMore. That raises page to 2, which moves the window to 46
                    // to 59, so the same page is not requested twice.
                    if ((weInfoList != null) && (lastVisiblePos > limit * page - 15) && (lastVisiblePos < limit * page)) {
                        if (CommUtils.isNotFastLoad()) {
                            onBeforeLoadMore();
                        }
                    }
                }
            }
        });

        defalutLayout = view.findViewById(R.id.defalut_layout);
        defalutLayoutMessage = view.findViewById(R.id.default_layout_message);
        defalutLayoutImg = view.findViewById(R.id.default_layout_img);
        defalutLayout.setVisibility(View.VISIBLE);
        defalutLayoutMessage.setText(R.string.start_to_loading);
        defalutLayoutImg.setImageResource(R.drawable.default_img_loading_animation);
        loadingAnim = (AnimationDrawable) defalutLayoutImg.getDrawable();
        if (loadingAnim != null) {
            loadingAnim.start();
        }

        // Tapping the default layout retries: it restarts the loading animation and refreshes from
        // page 1.
        defalutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defalutLayoutMessage.setText(R.string.start_to_loading);
                defalutLayoutImg.setImageResource(R.drawable.default_img_loading_animation);
                loadingAnim = (AnimationDrawable) defalutLayoutImg.getDrawable();
                if (loadingAnim != null) {
                    loadingAnim.start();
                }
                onRefresh();
            }
        });

    }

    public void setDefault() {
        defalutLayout.setVisibility(View.VISIBLE);
        defalutLayoutImg.setImageResource(R.drawable.personal_no_info);
        // Besides clearing the list, this sets a static flag in BaseDataConfig that outlives this
        // fragment.
        BaseDataConfig.SECRECT_TO_WRITE_CHANGED_RESQUEST_CODE = true;
        // Clearing the adapter and detaching the views leaves only the no-network message visible.
        // The weInfoList field itself is not touched here.
        recyclerAdapter.replaceAll(null);
        recyclerView.removeAllViews();
        defalutLayout.setVisibility(View.VISIBLE);
        defalutLayoutMessage.setText(R.string.l_check_download_no_network);
        ((HomeActivity) mContext).stopUpdate();
        if (swipeToLoadLayout.isRefreshing()) {
            swipeToLoadLayout.setRefreshing(false);
        }
        if (swipeToLoadLayout.isLoadingMore()) {
            swipeToLoadLayout.setLoadingMore(false);
        }
    }

    /**
     * Scrolls to the top and shows the refresh indicator. way is stored so that the next onRefresh
     * reports this value instead of page.
     */
    public void showInfoMe(String way) {
        this.way = way;
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
        if (swipeToLoadLayout != null) {
            swipeToLoadLayout.setRefreshing(true);
        }
    }

    public void onBeforeLoadMore() {
        // Loads only while page is below totalPages, and shows no toast at the end. For example,
        // totalPages 3 and page 2 loads page 3; after that, page 3 stops further calls.
        if ((totalPages != 1) && (page != totalPages) && (page < totalPages)) {
            page++;
            getWeInfoList(page, limit);
            ReportAgent.onEvent("We_LoadMore_PPC_wxy", "from", "hot");
        }
    }

    @Override
    public void onLoadMore() {
        // page is increased before the request is sent. onFailure rolls it back.
        if (totalPages == 1) {
            T_StaticMethod.toast(getActivity(), R.string.no_more_info, Toast.LENGTH_SHORT).show();
            swipeToLoadLayout.setLoadingMore(false);
        } else if (page == totalPages) {
            T_StaticMethod.toast(getActivity(), R.string.no_more_info, Toast.LENGTH_SHORT).show();
            swipeToLoadLayout.setLoadingMore(false);
        } else if (page < totalPages) {
            page++;
            ReportAgent.onEvent("We_LoadMore_PPC_wxy", "from", "hot");
            getWeInfoList(page, limit);
        } else {
            swipeToLoadLayout.setLoadingMore(false);
        }
    }


    @Override
    public void onRefresh() {
        // The event carries the old way, which is reset only after it is sent.
        ReportAgent.onEvent("We_Contents_Refresh_PPC_wxy", "way", way, "from", refushfrom);
        way = "page";
        page = 1;
        // Nulling the list makes the callback start a new list instead of appending to the old
        // one.
        weInfoList = null;
        getWeInfoList(page, limit);
    }

    private void getWeInfoList(int page, int limit) {

        // A "0" from getConnStatus leads to the no-network screen, and no request is made.
        if (CommUtils.getConnStatus(mContext).equals("0")) {
            setDefault();
            return;
        } else {
            // The parameters page and limit shadow the fields. The callbacks below therefore see
            // the page this request asked for, not the field's later value.
            final Call<WeInfoBean> call = NetRequest.getHttpRequst().getWeInfoList("v1/hole/list", source, page, limit,
                    sort, mood, order, from, AccountFactory.getJalmelioAccount().getToken(), CommUtils.getMoblieInfo(mContext));
            // enqueue runs the request off the main thread. Retrofit on Android posts both
            // callbacks back to the main thread, where the views are touched.
            call.enqueue(new Callback<WeInfoBean>() {
                @Override
                public void onResponse(Call<WeInfoBean> call, Response<WeInfoBean> response) {
                    if (loadingAnim != null) {
                        loadingAnim.stop();
                    }
                    if ((response.body() != null) && (response.body().getData() != null)) {
                        if (response.body().getData().getMeta() != null) {
                            totalPages = response.body().getData().getMeta().getPages();
                        }

                        // The pinned top item is added only for page 1. It goes at index 0 and is
                        // flagged, so it comes before that page's items.
                        if ((response.body().getData().getTop() != null) && (page == 1)) {
                            if (weInfoList == null) {
                                weInfoList = new ArrayList<DetailInfoItem>();
                            }
                            DetailInfoItem topItem = response.body().getData().getTop().getTopic();
                            topItem.setTop(true);
                            weInfoList.add(0, topItem);
                        }

                        if (response.body().getData().getList() != null) {
                            List<DetailInfoItem> pageInfoList = response.body().getData().getList();


                            // Without a top item, the first page's list object itself becomes
                            // weInfoList, and later pages are appended into it.
                            if (weInfoList == null) {
                                weInfoList = pageInfoList;
                            } else {
                                weInfoList.addAll(pageInfoList);
                            }
                        }

                        // An empty result leaves the default layout showing, with the animation
                        // stopped.
                        if ((weInfoList != null) && (weInfoList.size() > 0)) {
                            recyclerAdapter.replaceAll(weInfoList);
                            defalutLayout.setVisibility(View.GONE);
                        }
                    }

                    // HomeActivity is told to stop updating only when this request was a refresh.
                    if (swipeToLoadLayout.isRefreshing()) {
                        swipeToLoadLayout.setRefreshing(false);
                        ((HomeActivity) mContext).stopUpdate();
                    }
                    if (swipeToLoadLayout.isLoadingMore()) {
                        swipeToLoadLayout.setLoadingMore(false);
                    }

                }

                @Override
                public void onFailure(Call<WeInfoBean> call, Throwable t) {
                    if (loadingAnim != null) {
                        loadingAnim.stop();
                    }
                    // A failed next page is asked for again by the next load-more.
                    if (page > 1) {
                        // Uses the requested page: if page 3 fails, the field becomes 2 even if it
                        // changed in the meantime. Page 1 is never rolled back.
                        WeHotFragment.this.page = page - 1;
                    }
                    if (swipeToLoadLayout.isRefreshing()) {
                        swipeToLoadLayout.setRefreshing(false);
                        ((HomeActivity) mContext).stopUpdate();
                    }
                    if (swipeToLoadLayout.isLoadingMore()) {
                        swipeToLoadLayout.setLoadingMore(false);
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears both indicators so they are not left running while paused. A request still in
        // flight finishes later in its callback.
        if (swipeToLoadLayout.isRefreshing()) {
            swipeToLoadLayout.setRefreshing(false);
        }
        if (swipeToLoadLayout.isLoadingMore()) {
            swipeToLoadLayout.setLoadingMore(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter made with this view stops observing the detail screen's model.
        WeDetailModel.getInstance().deleteObserver(recyclerAdapter);
    }
}
