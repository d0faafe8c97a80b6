/*
 * Shows a paged topic list in a pull-to-refresh RecyclerView and loads it from the network one
 * page at a time. onRefresh resets page to 1 and clears topicList, and onLoadMore and
 * onBeforeLoadMore move page forward while it is below totalPages; all three request through
 * getMeZhanTopicList. Its callback updates totalPages from the response meta, appends each
 * returned page to topicList, hands the whole list to the adapter, and ends the swipe layout's
 * refresh or load-more state. A placeholder layout covers the list while loading, on error or when
 * nothing came back, and tapping it starts a new refresh.
 */
package com.cytavio.treehole.wefragment.topic.ui;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.jalmelio.account.AccountFactory;
import com.cytavio.treehole.HomeActivity;
import com.cytavio.treehole.R;
import com.cytavio.treehole.agent.statistic.ReportAgent;
import com.cytavio.treehole.configs.BaseDataConfig;
import com.cytavio.treehole.netRequest.NetRequest;
import com.cytavio.treehole.utils.CommUtils;
import com.cytavio.treehole.utils.T_StaticMethod;
import com.cytavio.treehole.wefragment.adapter.TopicRecyclerAdapter;
import com.cytavio.treehole.wefragment.topic.TopicModel;
import com.cytavio.treehole.wefragment.topic.bean.MeZhanTopicNewBean;
import com.cytavio.treehole.wefragment.topic.bean.WeTopicInfo;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TopicFragment extends Fragment implements OnRefreshListener,OnLoadMoreListener {

    private FragmentActivity mContext;
    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView recyclerView;
    private LinearLayout defalutLayout;
    private TextView defalutLayoutMessage;
    private ImageView defalutLayoutImg;
    private AnimationDrawable loadingAnim;
    /**
     * Sent as the source parameter of every list request, together with sort and order below.
     */
    private String source = "app";

    /**
     * Current 1-based page: it is moved forward before a next-page request and moved back when
     * that request fails.
     */
    private int page = 1;
    /**
     * Page size, sent with each request and also used for the prefetch window in onScrolled.
     */
    private int limit = 10;
    private String sort = "ctime";
    private String order="";
    private String from = "app";
    private String mood="";
    private TopicRecyclerAdapter recyclerAdapter;
    /**
     * Accumulates every page loaded since the last refresh; null means the next non-empty page
     * starts the list instead of being appended.
     */
    private List<WeTopicInfo> topicList;
    /**
     * Page count from the last response that had meta; it stays 0 until one arrives, so onLoadMore
     * then only stops the loader.
     */
    private int totalPages;
    /**
     * Reported with the refresh event, then reset to "page"; showInfoMe sets it for the next
     * refresh.
     */
    private String way = "page";
    private String refushfrom = "topic";
    private LinearLayout tagLayout;
    private final int REFUSE_LIST = 100;
    /**
     * Stays true until the first response of any kind, so onFailure shows the error placeholder
     * only when nothing has loaded yet.
     */
    private boolean isFirst = true;

    public TopicFragment() {
    }

    public static TopicFragment newInstance() {
        return new TopicFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comment_new, container, false);
        mContext = getActivity();
        initView(view);
        // The first page is requested as soon as the views exist, without waiting for a swipe.
        onRefresh();
        return view;
    }

    private void initView(View view) {
        tagLayout = view.findViewById(R.id.tag_info_layout);
        tagLayout.setVisibility(View.GONE);
        swipeToLoadLayout = view.findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);

        recyclerView = view.findViewById(R.id.swipe_target);
        //视图无变化时设置为true可以提高性能
        recyclerView.setHasFixedSize(true);

        // 使用线性布局
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is kept in a field because onDestroyView must remove this same instance from
        // TopicModel's observers.
        recyclerView.setAdapter(recyclerAdapter = new TopicRecyclerAdapter(mContext));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Idle and unable to scroll further down means the bottom was reached, so the
                // footer loader starts.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !ViewCompat.canScrollVertically(recyclerView, 1)) {
                    swipeToLoadLayout.setLoadingMore(true);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                if (manager instanceof LinearLayoutManager) {
                    // Prefetch window, traced with limit 10 and page 2: positions 11 to 19 call
                    // onBeforeLoadMore. That call moves page to 3, so the window shifts to 21 to
                    // 29 and the same positions do not fire again for that page.
                    int lastVisibleItemPosition = ((LinearLayoutManager) manager).findLastVisibleItemPosition();//获取倒数第一个出现的位置
                    if (topicList != null && lastVisibleItemPosition > (limit * page - 10) && lastVisibleItemPosition < (limit * page) && CommUtils.isNotFastLoad()) {
                        onBeforeLoadMore();
                    }
                }
            }
        });
        defalutLayout = view.findViewById(R.id.defalut_layout);
        defalutLayoutMessage = view.findViewById(R.id.default_layout_message);
        defalutLayoutImg = view.findViewById(R.id.default_layout_img);

        // Until the first answer arrives, the placeholder covers the list with a loading
        // animation; the drawable is cast so it can be started and later stopped.
        defalutLayout.setVisibility(View.VISIBLE);
        defalutLayoutMessage.setText(R.string.start_to_loading);
        defalutLayoutImg.setImageResource(R.drawable.default_img_loading_animation);
        loadingAnim = (AnimationDrawable) defalutLayoutImg.getDrawable();
        if (loadingAnim != null){
            loadingAnim.start();
        }
        // Tapping the placeholder, for example after an error, restarts the animation and loads
        // from page 1 again.
        defalutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defalutLayoutMessage.setText(R.string.start_to_loading);
                defalutLayoutImg.setImageResource(R.drawable.default_img_loading_animation);
                loadingAnim = (AnimationDrawable) defalutLayoutImg.getDrawable();
                if (loadingAnim != null){
                    loadingAnim.start();
                }
                onRefresh();
            }
        });
    }

    /**
     * The no-network state: the adapter and list views are emptied, the message is set and both
     * swipe states end. The host activity must be a HomeActivity, because mContext is cast to it.
     */
    public void setDefault(){
        defalutLayout.setVisibility(View.VISIBLE);
        defalutLayoutImg.setImageResource(R.drawable.personal_no_info);

        BaseDataConfig.SECRECT_TO_WRITE_CHANGED_RESQUEST_CODE = true;
        recyclerAdapter.replaceAll(null);
        recyclerView.removeAllViews();
        defalutLayout.setVisibility(View.VISIBLE);
        defalutLayoutMessage.setText(R.string.l_check_download_no_network);
        ((HomeActivity)mContext).stopUpdate();
        if (swipeToLoadLayout.isRefreshing()){
            swipeToLoadLayout.setRefreshing(false);
        }
        if (swipeToLoadLayout.isLoadingMore()){
            swipeToLoadLayout.setLoadingMore(false);
        }
    }

    /**
     * The null checks let this run before onCreateView has built the views; way is then only
     * stored for the next refresh report.
     */
    public void showInfoMe(String way) {
        this.way=way;
        if(recyclerView!=null) recyclerView.scrollToPosition(0);
        if(swipeToLoadLayout!=null) swipeToLoadLayout.setRefreshing(true);
    }

    /**
     * Chooses by page state, for example with totalPages 3: page 1 or 2 moves forward and
     * requests, while page 3 shows a toast. The final branch covers totalPages 0 before any meta
     * arrives, and it only stops the loader.
     */
    @Override
    public void onLoadMore() {
        if (totalPages==1){
            T_StaticMethod.toast(getActivity(),R.string.no_more_info,Toast.LENGTH_SHORT).show();
            swipeToLoadLayout.setLoadingMore(false);
        }else if (page == totalPages){
            T_StaticMethod.toast(getActivity(),R.string.no_more_info,Toast.LENGTH_SHORT).show();
            swipeToLoadLayout.setLoadingMore(false);
        }else if (page<totalPages){
            page = page+1;
            getMeZhanTopicList(page, limit);
        }
        else {
            swipeToLoadLayout.setLoadingMore(false);
        }
    }

    /**
     * Same page stepping as onLoadMore, but called from the scroll prefetch, so it shows no toast
     * and leaves the loader alone.
     */
    public void onBeforeLoadMore() {
        if (totalPages==1){
        }else if (page == totalPages){
        }else if (page<totalPages){
            page = page+1;
            getMeZhanTopicList(page, limit);
        }
    }

    /**
     * The event is reported before way is reset, so a value set by showInfoMe is sent once.
     * Clearing topicList makes the next response replace the list instead of appending to it.
     */
    @Override
    public void onRefresh() {
        ReportAgent.onEvent("We_Contents_Refresh_PPC_wxy", "way", way,"from", refushfrom);
        way="page";
        page = 1;
        topicList = null;
        getMeZhanTopicList(page, limit);
    }

    /**
     * The page parameter shadows the field, so both callbacks see the page this request asked for,
     * even if the field has moved on since.
     */
    private void getMeZhanTopicList(int page, int limit){
        // A status of "0" goes to setDefault, and no request is sent.
        if(  CommUtils.getConnStatus(mContext).equals("0")){
            setDefault();
        }else {
            // Each request sends the page and limit, with sort, order and source, the account
            // token and the device info.
            Call<MeZhanTopicNewBean> call = NetRequest.getHttpRequst().getMeZhanTopicListNew("v1/hole/topic/list",
                    source,
                    page,
                    limit,
                    sort,
                    order,
                    AccountFactory.getJalmelioAccount().getToken(),
                    CommUtils.getMoblieInfo(mContext));

            call.enqueue(new Callback<MeZhanTopicNewBean>() {
                @Override
                public void onResponse(Call<MeZhanTopicNewBean> call, Response<MeZhanTopicNewBean> response) {
                    if (loadingAnim != null){
                        loadingAnim.stop();
                    }
                    // Any answer, even an error, clears isFirst, so later failures keep the
                    // current list on screen.
                    isFirst = false;
                    // Success needs a body with code "200". A body with null data changes nothing
                    // on screen but still ends the swipe states below.
                    if (response.body() != null  && response.body().getCode().equals("200")){
                        if (response.body().getData() != null){
                            MeZhanTopicNewBean.MeZhanTopicInfo topicInfo = response.body().getData();

                            // Without meta, totalPages keeps its previous value.
                            if (topicInfo.getMeta()!=null){
                                totalPages = response.body().getData().getMeta().getPages();
                            }
                            // An empty page leaves topicList as it was. For example, pages of 10
                            // and then 10 give 20 topics, and all 20 go to replaceAll.
                            if (topicInfo.getList() != null && topicInfo.getList().size() >0){
                                List<WeTopicInfo> pageInfoList= topicInfo.getList();
                                // The first page's list object itself becomes topicList, and later
                                // pages are added into that object.
                                if (topicList == null ) {
                                    topicList=pageInfoList;
                                } else {
                                    topicList.addAll(pageInfoList);
                                }
                            }

                            if (topicList != null && topicList.size() > 0){
                                recyclerAdapter.replaceAll(topicList);
                            defalutLayout.setVisibility(View.GONE);

                            }else {
                                // Nothing has loaded since the refresh, so the placeholder shows
                                // the empty message.
                                defalutLayout.setVisibility(View.VISIBLE);
                                defalutLayoutImg.setImageResource(R.drawable.personal_no_info);
                                defalutLayoutMessage.setText(R.string.no_more_info);

                            }
                        }
                    }else {
                        // The server's message is shown when a body exists; otherwise a generic
                        // failure text is shown.
                        defalutLayout.setVisibility(View.VISIBLE);
                        defalutLayoutImg.setImageResource(R.drawable.personal_no_info);
                        if (response.body() != null) {
                            defalutLayoutMessage.setText(response.body().getMessage());
                        } else {
                            defalutLayoutMessage.setText(R.string.network_request_fail);
                        }
                        // A failed next page is asked for again by the next load-more.
                        if (page > 1){
                            // Goes back to one before the requested page; page 1 is never lowered.
                            TopicFragment.this.page = page - 1;
                        }

                    }
                    // Every answer ends the refresh or load-more it was for.
                    if (swipeToLoadLayout.isRefreshing()){
                        swipeToLoadLayout.setRefreshing(false);
                    }
                    if (swipeToLoadLayout.isLoadingMore()){
                        swipeToLoadLayout.setLoadingMore(false);
                    }
                    ((HomeActivity)mContext).stopUpdate();
                }

                // A transport failure, with no response at all; the loading animation is stopped
                // as in onResponse.
                @Override
                public void onFailure(Call<MeZhanTopicNewBean> call, Throwable t) {
                    if (loadingAnim != null){
                        loadingAnim.stop();
                    }

                    // Only before any response has arrived does a failure cover the list with the
                    // error placeholder.
                    if (isFirst){
                        defalutLayout.setVisibility(View.VISIBLE);
                        defalutLayoutImg.setImageResource(R.drawable.personal_no_info);
                        defalutLayoutMessage.setText(R.string.network_request_fail);
                    }
                    // A failed next page is asked for again by the next load-more.
                    if (page > 1){
                        TopicFragment.this.page = page - 1;
                    }
                    if (swipeToLoadLayout.isRefreshing()){
                        swipeToLoadLayout.setRefreshing(false);
                    }
                    if (swipeToLoadLayout.isLoadingMore()){
                        swipeToLoadLayout.setLoadingMore(false);
                    }
                    ((HomeActivity)mContext).stopUpdate();
                }
            });
        }
    }

    /**
     * onCreateView builds a new adapter, so each view's adapter is removed as an observer when its
     * view is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter made with this view stops observing the topic model.
        TopicModel.getInstance().deleteObserver(recyclerAdapter);
    }
}
