/*
 * Shows a paged feed of posts for one mood tag, fetched from the server into a RecyclerView inside
 * a pull-to-refresh and load-more layout. onCreate reads the tag and the isNew flag from the
 * intent, builds the views and requests page 1. getWeInfoList is the one path to the server, and
 * its callback appends each page to weInfoList and hands the whole list to the adapter. Refresh,
 * explicit load-more and the scroll-triggered preload share page, totalPages and weInfoList:
 * refresh resets them, the load paths advance page before requesting, and a failed request steps
 * page back. A placeholder layout covers the list while loading, with no network, on server errors
 * and when the tag has no posts.
 */
package com.cytavio.treehole.wefragment.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.jalmelio.account.AccountFactory;
import com.cytavio.treehole.Bean.MoodInfo;
import com.cytavio.treehole.Bean.WeInfoBean;
import com.cytavio.treehole.R;
import com.cytavio.treehole.agent.statistic.ReportAgent;
import com.cytavio.treehole.netRequest.NetRequest;
import com.cytavio.treehole.personal.account.ui.AccountActivity;
import com.cytavio.treehole.ui.NewMsgBaseActivity;
import com.cytavio.treehole.utils.CommUtils;
import com.cytavio.treehole.utils.T_StaticMethod;
import com.cytavio.treehole.wefragment.adapter.TagRecyclerAdapter;
import com.cytavio.treehole.wefragment.bean.DetailInfoItem;
import com.cytavio.treehole.wefragment.detail.WeDetailModel;
import com.cytavio.treehole.widget.MXToolbar;
import com.cytavio.treehole.write.WriteHeartActivity;

import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 标签下的内容列表
 */
public class TagInfoActivity extends NewMsgBaseActivity implements OnRefreshListener, OnLoadMoreListener {

    private MXToolbar toolbar;
    private Button toWrite;
    private LinearLayout defalutLayout;
    private TextView defalutLayoutMessage;
    private ImageView defalutLayoutImg;
    private SwipeToLoadLayout swipeToLoadLayout;
    private AnimationDrawable loadingAnim;
    private RecyclerView recyclerView;
    private TagRecyclerAdapter recyclerAdapter;

    /**
     * Items of every page loaded since the last refresh. It is null until the first successful
     * page and is set back to null by onRefresh, so the next response starts a new list.
     */
    private List<DetailInfoItem> weInfoList;
    private MoodInfo itemTag;
    private String source = "app";
    /**
     * 1-based number of the most recently requested page. It is advanced before the request is
     * sent, so it can be ahead of what the adapter shows until the response arrives.
     */
    private int page = 1;
    private int limit = 30;
    /**
     * Overwritten on every request from isNew: "ctime" when isNew is true, "count.like" otherwise.
     */
    private String sort = "ctime";
    private String order = "desc";
    private String from = "app";
    private String mood = "";
    /**
     * Epoch milliseconds set in onResume; onPause reports the seconds elapsed since then.
     */
    private long startTime;
    /**
     * Page count from the last response that carried meta. It stays 0 before then, and in that
     * state onLoadMore only stops the indicator and onBeforeLoadMore does nothing.
     */
    private int totalPages;

    /**
     * Defaults to true when the intent has no "isNew" extra.
     */
    private boolean isNew;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_info);
        // Null when the intent has no "Tag" extra; the title and the request both fall back in
        // that case.
        itemTag = (MoodInfo) getIntent().getSerializableExtra("Tag");
        isNew = getIntent().getBooleanExtra("isNew", true);
        initView();
        getWeInfoList(page, limit);
    }


    /**
     * 初始化views
     */
    private void initView() {
        toolbar = findViewById(R.id.tag_info_toolbar);
        if (itemTag != null) {
            toolbar.setTitleText("#" + itemTag.getTxt());
        } else {
            toolbar.setTitleText("#" + "我无语了");
        }

        initDeafult();

        toWrite = findViewById(R.id.tag_info_to_write);
        toWrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReportAgent.onEvent("LabelFeed_Write_Click_PPC_wxy");
                // Users who are not logged in go to the account screen. Logged-in users open the
                // writer with the current tag preselected.
                if (!AccountFactory.getJalmelioAccount().isLogged()) {
                    Intent intent = new Intent(TagInfoActivity.this, AccountActivity.class);
                    intent.putExtra("from", "LabelFeed");
                    startActivity(intent);
                } else {

                    Intent intent = new Intent(TagInfoActivity.this, WriteHeartActivity.class);
                    intent.putExtra("isSendtoWe", true);
                    intent.putExtra("selectMood", itemTag);
                    startActivityForResult(intent, 100);
                }
            }
        });

        recyclerView = findViewById(R.id.swipe_target);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(recyclerAdapter = new TagRecyclerAdapter(this));
        swipeToLoadLayout = findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);

        // Two scroll triggers. Stopping at the very bottom starts the layout's load-more, which
        // calls onLoadMore. Nearing the end of the loaded pages starts a silent preload through
        // onBeforeLoadMore.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // canScrollVertically with direction 1 is false only when the list cannot move
                // further down, meaning it is at its bottom.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !ViewCompat.canScrollVertically(recyclerView, 1)) {
                    swipeToLoadLayout.setLoadingMore(true);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);

                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                if (manager instanceof LinearLayoutManager) {
                    int lastVisibleItem = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
                    // With limit 30 and page 1 the window is positions 16 to 29. After the preload
                    // raises page to 2 it moves to 46 to 59, so the same rows do not start a
                    // second preload.
                    if (weInfoList != null && lastVisibleItem > limit * page - 15 && lastVisibleItem < limit * page) {
                        if (CommUtils.isNotFastLoad()) {
                            onBeforeLoadMore();
                        }
                    }
                }
            }


        });

    }

    /**
     * 初始化Default
     */
    private void initDeafult() {
        defalutLayout = findViewById(R.id.defalut_layout);
        defalutLayoutMessage = findViewById(R.id.default_layout_message);
        defalutLayoutImg = findViewById(R.id.default_layout_img);

        // The placeholder with its loading animation covers the list from creation until a
        // response hides it or replaces its message.
        defalutLayout.setVisibility(View.VISIBLE);
        defalutLayoutMessage.setText(R.string.start_to_loading);
        defalutLayoutImg.setImageResource(R.drawable.default_img_loading_animation);
        // The null check covers an image view without a drawable; the cast expects the loading
        // resource to be an animation list.
        loadingAnim = (AnimationDrawable) defalutLayoutImg.getDrawable();
        if (loadingAnim != null) {
            loadingAnim.start();
        }
        // Tapping the placeholder restarts the loading animation and reloads from page 1 through
        // onRefresh.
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


    /**
     * 无网络时显示默认页
     */
    public void setDefault() {
        defalutLayout.setVisibility(View.VISIBLE);
        defalutLayoutMessage.setText(R.string.l_check_download_no_network);
        defalutLayoutImg.setImageResource(R.drawable.personal_no_info);

        // Empties the adapter and stops the animation. It ends both swipe indicators so a
        // no-network result does not leave a spinner running.
        recyclerAdapter.replaceAll(null);
        recyclerView.removeAllViews();
        if (loadingAnim != null) {
            loadingAnim.stop();
        }

        if (swipeToLoadLayout.isRefreshing()) {
            swipeToLoadLayout.setRefreshing(false);
        }
        if (swipeToLoadLayout.isLoadingMore()) {
            swipeToLoadLayout.setLoadingMore(false);
        }
    }


    /**
     * The parameters shadow the page and limit fields. The callbacks below capture the parameter
     * page, which is the page this call requested.
     */
    private void getWeInfoList(int page, int limit) {
        //判断网络链接
        String connStatus = CommUtils.getConnStatus(this);
        // A status of "0" is treated as no connection, and no request is sent.
        if (connStatus.equals("0")) {
            setDefault();
        } else {
            if (isNew) {
                sort = "ctime";
            } else {
                sort = "count.like";
            }

            // Without a tag (the fallback title) the request carries the default mood.
            Call<WeInfoBean> call = NetRequest.getHttpRequst().getWeInfoList("v1/hole/list", source, page, limit, sort, itemTag != null ? itemTag.getTxt() : mood, order, from, AccountFactory.getJalmelioAccount().getToken(), CommUtils.getMoblieInfo(this));
            // Retrofit runs the request off the main thread and, on Android, delivers these
            // callbacks on the main thread, which lets them touch the views directly.
            call.enqueue(new Callback<WeInfoBean>() {

                @Override
                public void onResponse(Call<WeInfoBean> call, Response<WeInfoBean> response) {
                    if (loadingAnim != null) {
                        loadingAnim.stop();
                    }

                    // A missing body or any code other than "200" shows the placeholder, with the
                    // server's message when there is a body. Items already in the adapter are left
                    // there.
                    if (response.body() == null || !response.body().getCode().equals("200")) {
                        defalutLayout.setVisibility(View.VISIBLE);
                        defalutLayoutImg.setImageResource(R.drawable.personal_no_info);
                        if (response.body() != null) {
                            defalutLayoutMessage.setText(response.body().getMessage());
                        }
                    } else {
                        if (response.body().getData() != null) {
                            if (response.body().getData().getMeta() != null) {
                                // Updated only when meta is present; otherwise the previous count
                                // stays.
                                totalPages = response.body().getData().getMeta().getPages();
                            }

                            if (response.body().getData().getList() != null) {
                                List<DetailInfoItem> pageInfoList = response.body().getData().getList();
                                // The first page after a refresh becomes the list itself, and
                                // later pages are appended. For example, two pages of 30 leave 60
                                // items, and the adapter receives all 60 through replaceAll.
                                if (weInfoList == null) {
                                    weInfoList = pageInfoList;
                                } else {
                                    weInfoList.addAll(pageInfoList);
                                }

                                // An empty result with no earlier items shows the "no more info"
                                // placeholder instead of the list.
                                if (weInfoList != null && weInfoList.size() > 0) {
                                    recyclerAdapter.replaceAll(weInfoList);
                                    defalutLayout.setVisibility(View.GONE);
                                } else {
                                    defalutLayout.setVisibility(View.VISIBLE);
                                    defalutLayoutMessage.setText(R.string.no_more_info);
                                    defalutLayoutImg.setImageResource(R.drawable.personal_no_info);
                                }
                            }

                        }

                    }

                    // Both indicators are stopped after every response, whatever its outcome.
                    swipeToLoadLayout.setRefreshing(false);
                    swipeToLoadLayout.setLoadingMore(false);
                }

                @Override
                public void onFailure(Call<WeInfoBean> call, Throwable t) {
                    if (loadingAnim != null) {
                        loadingAnim.stop();
                    }
                    // A failed next page is asked for again by the next load-more.
                    if (page > 1) {
                        // The qualified name writes the field, not the captured parameter. A
                        // failed request for page 3 sets the field to 2, so the next load-more
                        // asks for page 3 again.
                        TagInfoActivity.this.page = page - 1;
                    }

                    swipeToLoadLayout.setRefreshing(false);
                    swipeToLoadLayout.setLoadingMore(false);
                }
            });
        }

    }

    @Override
    public void onLoadMore() {
        // With totalPages 3, page 1 or 2 advances and requests the next page, and page 3 shows the
        // "no more info" toast. A page above the count, or a count of 0, only stops the indicator.
        if (totalPages == 1) {
            T_StaticMethod.toast(this, R.string.no_more_info, Toast.LENGTH_SHORT).show();
            swipeToLoadLayout.setLoadingMore(false);
        } else if (page == totalPages) {
            T_StaticMethod.toast(this, R.string.no_more_info, Toast.LENGTH_SHORT).show();
            swipeToLoadLayout.setLoadingMore(false);
        } else if (page < totalPages) {
            page++;
            ReportAgent.onEvent("We_LoadMore_PPC_wxy", "from", "labelfeed");
            getWeInfoList(page, limit);
        } else {
            swipeToLoadLayout.setLoadingMore(false);
        }

    }

    /**
     * 滚动接近底部时静默预加载下一页
     */
    public void onBeforeLoadMore() {
        // Same page rules as onLoadMore, but silent: no toast and no indicator changes. It returns
        // without action on the last page or when the count is 1.
        if (totalPages == 1) {
        } else if (page == totalPages) {
        } else if (page < totalPages) {
            page++;
            getWeInfoList(page, limit);
            ReportAgent.onEvent("We_LoadMore_PPC_wxy", "from", "labelfeed");
        }

    }


    @Override
    public void onRefresh() {
        ReportAgent.onEvent("We_Contents_Refresh_PPC_wxy", "from", "labelfeed");
        // Scrolls back to the top and drops weInfoList, so the page-1 response replaces the list
        // instead of extending it.
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
        page = 1;
        weInfoList = null;
        getWeInfoList(page, limit);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the result code 100, not the request code. The tag the writer returns becomes
        // this screen's tag and title, and setting the layout to refreshing shows its refresh
        // state, whose listener is onRefresh.
        if (resultCode == 100) {
            itemTag = (MoodInfo) data.getSerializableExtra("Tag");
            toolbar.setTitleText("#" + itemTag.getTxt());
            swipeToLoadLayout.setRefreshing(true);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        showPopup();
        // Marks the start of the visible period measured in onPause.
        startTime = new Date().getTime();
    }


    @Override
    protected void onPause() {
        super.onPause();
        destoryPopup();
        // startTime is 0 until onResume sets it, so the check skips reporting without a start
        // time. A visit of 12,500 ms reports "12" seconds, from integer division.
        if (startTime > 1000) {
            ReportAgent.onEvent("WePage_Staytime_wxy",getResources().getString(R.string.stay_time),(new Date().getTime() - startTime) / 1000 + "", "from", "LabelPage");
        }
        // Cancels any toast still shown, such as the "no more info" message, when the screen
        // leaves the foreground.
        T_StaticMethod.cancelToast();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list's adapter stops observing the detail screen's model.
        WeDetailModel.getInstance().deleteObserver(recyclerAdapter);
    }
}
