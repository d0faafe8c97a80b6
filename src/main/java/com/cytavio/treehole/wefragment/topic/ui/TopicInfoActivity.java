/*
 * Shows the posts under one topic as a paged list that can be pulled to refresh, loaded further
 * from the bottom, or prefetched while scrolling. The topic arrives as a serialized extra, and its
 * id keys both a view report and each page request. Responses fill weInfoList, the single list
 * handed to the adapter, while the page and totalPages fields decide whether another page may be
 * requested; refresh resets both the page and the list. A placeholder layout covers the list while
 * loading, when offline, or after an error reply, and a button opens either sign-in or the writing
 * screen for this topic.
 */
package com.cytavio.treehole.wefragment.topic.ui;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.jalmelio.account.AccountFactory;
import com.cytavio.treehole.Bean.ResponseBase;
import com.cytavio.treehole.Bean.WeInfoBean;
import com.cytavio.treehole.R;
import com.cytavio.treehole.agent.statistic.ReportAgent;
import com.cytavio.treehole.netRequest.NetRequest;
import com.cytavio.treehole.personal.account.ui.AccountActivity;
import com.cytavio.treehole.ui.NewMsgBaseActivity;
import com.cytavio.treehole.utils.CommUtils;
import com.cytavio.treehole.utils.T_StaticMethod;
import com.cytavio.treehole.wefragment.bean.DetailInfoItem;
import com.cytavio.treehole.wefragment.detail.WeDetailModel;
import com.cytavio.treehole.wefragment.topic.adapter.TopicInfoRecyclerAdapter;
import com.cytavio.treehole.wefragment.topic.bean.WeTopicInfo;
import com.cytavio.treehole.write.WriteHeartActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TopicInfoActivity extends NewMsgBaseActivity implements OnRefreshListener, OnLoadMoreListener{
    /**
     * The topic passed in under "WeTopicBean"; its id keys every request here, and it is handed to
     * the writing screen as the preselected topic.
     */
    private WeTopicInfo topicTag;
    private String source="app";
    /**
     * Last page requested, starting at 1. Load-more and prefetch move it forward, refresh resets
     * it, and a failed later page moves it back by one.
     */
    private int page=1;
    private int limit=30;
    private String sort = "ctime";//排序字段
    private String order = "desc";//排序方式
    private String from="app";
    /**
     * Page count from the last response's meta; it stays 0 until a reply with meta arrives, which
     * sends onLoadMore to its final branch.
     */
    private int totalPages;
    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView recyclerView;
    private TopicInfoRecyclerAdapter recyclerAdapter;
    /**
     * Items of all pages loaded since the last refresh; null means nothing has been kept yet.
     */
    private List<DetailInfoItem> weInfoList;
    private LinearLayout defalutLayout;
    private TextView defalutLayoutMessage;
    private ImageView defalutLayoutImg;
    private AnimationDrawable loadingAnim;
    /**
     * Wall-clock millis set on each resume and used on pause to report how long the screen stayed
     * visible.
     */
    private long startTime;
    private Button toWrite;
    private RelativeLayout toolbarBack;
    private TextView toolbarTitle;
    /**
     * Set once a reply is not a 200 success; after that, tapping the placeholder no longer
     * retries.
     */
    private boolean isDeleted=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_info);
        ReportAgent.onEvent("We_EnterTopicPage_PPC_wxy");
        // The topic must be read before sendViewRecord and initView, which both use it.
        topicTag =(WeTopicInfo)getIntent().getSerializableExtra("WeTopicBean");
        sendViewRecord();
        initView();
        // initView has to run first: when offline, getTopicInfoList calls setDefault at once,
        // which touches the placeholder, adapter and swipe layout.
        getTopicInfoList(page,limit);
    }
    private void sendViewRecord(){
        // Reports that this topic was viewed; a successful reply is ignored.
        Call<ResponseBase> call = NetRequest.getHttpRequst().sendTopicView("v1/hole/topic/view",topicTag.getId(),AccountFactory.getJalmelioAccount().getToken(),CommUtils.getMoblieInfo(this));
        call.enqueue(new Callback<ResponseBase>() {
            @Override
            public void onResponse(Call<ResponseBase> call, Response<ResponseBase> response) {
            }
            @Override
            public void onFailure(Call<ResponseBase> call, Throwable t) {
                swipeToLoadLayout.setLoadingMore(false);
            }
        });
    }
    private void initView(){
        //初始化标题采
        setTitleTool();
        //初始化默认采图
        initDeafult();
        //初始化写字采的按钮
        toWrite=findViewById(R.id.topic_info_to_write);
        toWrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportAgent.onEvent("LabelFeed_Write_Click_PPC_wxy");
                // Signed-out users are sent to the account screen, tagged as coming from
                // LabelFeed, instead of the writing screen.
                if(!AccountFactory.getJalmelioAccount().isLogged()){
                    Intent intent=new Intent(TopicInfoActivity.this, AccountActivity.class);
                    intent.putExtra("from","LabelFeed");
                    startActivity(intent);
                }else{
                    Intent intent =new Intent(TopicInfoActivity.this, WriteHeartActivity.class);
                    intent.putExtra("isSendtoWe",true);
                    intent.putExtra("selectTopic",topicTag);
                    // onActivityResult reacts to a result code of 100 coming back from this
                    // screen.
                    startActivityForResult(intent,100);
                }
            }
        });
        recyclerView = findViewById(R.id.swipe_target);
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerAdapter=new TopicInfoRecyclerAdapter(TopicInfoActivity.this);
        recyclerView.setAdapter(recyclerAdapter);
        swipeToLoadLayout = findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only when scrolling has stopped, the list cannot scroll further down and
                // CommUtils.isNotFastLoad allows it is the load-more indicator shown.
                if(newState==RecyclerView.SCROLL_STATE_IDLE&&!ViewCompat.canScrollVertically(recyclerView,1)&&CommUtils.isNotFastLoad()){
                    swipeToLoadLayout.setLoadingMore(true);
                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if(layoutManager instanceof LinearLayoutManager){
                    int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    // Prefetch window: with limit 30 and page 1, a last visible position from 16
                    // to 29 calls onBeforeLoadMore; once page is 2 the window becomes 46 to 59, so
                    // each page's last 14 rows trigger the next page.
                    if(weInfoList!=null&&lastVisibleItemPosition>limit*page-15&&lastVisibleItemPosition<limit*page&&CommUtils.isNotFastLoad()){
                        onBeforeLoadMore();
                    }
                }
            }
        });
    }
    //初始化默认界面
    private void initDeafult(){
        defalutLayout=findViewById(R.id.defalut_layout);
        defalutLayoutMessage=findViewById(R.id.default_layout_message);
        defalutLayoutImg=findViewById(R.id.default_layout_img);
        defalutLayoutMessage.setText(R.string.start_to_loading);
        defalutLayoutImg.setImageResource(R.drawable.default_img_loading_animation);
        // The drawable set just above is cast so its frames can be started; each retry tap repeats
        // this.
        loadingAnim=(AnimationDrawable)defalutLayoutImg.getDrawable();
        if(loadingAnim!=null){
            loadingAnim.start();
        }
        defalutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the placeholder restarts the loading animation and reloads from page 1,
                // unless an error reply has set isDeleted.
                if(!isDeleted){
                    defalutLayoutMessage.setText(R.string.start_to_loading);
                    defalutLayoutImg.setImageResource(R.drawable.default_img_loading_animation);
                    loadingAnim=(AnimationDrawable)defalutLayoutImg.getDrawable();
                    if(loadingAnim!=null){
                        loadingAnim.start();
                    }
                    onRefresh();
                }
            }
        });
    }
    //初始化标题
    private void setTitleTool(){
        toolbarTitle =findViewById(R.id.topic_info_toolbar_title);
        if(topicTag!=null){
            // The tag from the intent is shown at once; page 1 of the response replaces it.
            toolbarTitle.setText("#"+ topicTag.getTag());
        }
        toolbarBack=findViewById(R.id.topic_info_toolbar_back);
        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
    //设置默认界面
    public void setDefault(){
        defalutLayout.setVisibility(View.VISIBLE);
        defalutLayoutMessage.setText(R.string.l_check_download_no_network);
        defalutLayoutImg.setImageResource(R.drawable.personal_no_info);
        // Offline path: the adapter is emptied, and the animation and any refresh or load-more
        // spinner are stopped, leaving the no-network placeholder.
        recyclerAdapter.replaceAll(null);
        recyclerView.removeAllViews();
        if(loadingAnim!=null)
            loadingAnim.stop();
        if(swipeToLoadLayout.isRefreshing()){
            swipeToLoadLayout.setRefreshing(false);
        }
        if(swipeToLoadLayout.isLoadingMore()){
            swipeToLoadLayout.setLoadingMore(false);
        }
    }
    private void getTopicInfoList(final int page, int limit){
        // When CommUtils.getConnStatus returns "0", no request is made and setDefault shows the
        // no-network placeholder.
        if(CommUtils.getConnStatus(this).equals("0")){
            setDefault();
        }else {
            Call<WeInfoBean> call = NetRequest.getHttpRequst().getMeZhanTopicDetailList("v1/hole/topic/detail", topicTag.getId(), page, limit, sort, order, AccountFactory.getJalmelioAccount().getToken(), CommUtils.getMoblieInfo(this));
            call.enqueue(new Callback<WeInfoBean>() {
                @Override
                public void onResponse(Call<WeInfoBean> call, Response<WeInfoBean> response) {
                    if (loadingAnim != null) {
                        loadingAnim.stop();
                    }
                    // Only a body whose code is "200" counts as success; a null body or any other
                    // code takes the error branch.
                    if (response.body() != null && response.body().getCode().equals("200")) {
                        if (response.body().getData() != null) {
                            int total = 0;
                            if (response.body().getData().getMeta() != null) {
                                // Without meta, totalPages keeps its previous value and total
                                // stays 0.
                                totalPages = response.body().getData().getMeta().getPages();
                                total = response.body().getData().getMeta().getTotal();
                            }
                            // The topic header and pinned item are taken only from page 1, so
                            // later pages never insert them again.
                            if (response.body().getData().getTopic() != null && page==1) {
                                toolbarTitle.setText("#" + response.body().getData().getTopic().getTag());
                                recyclerAdapter.setTopic(response.body().getData().getTopic());
                            }
                            if (response.body().getData().getTop() != null && page==1) {
                                if (weInfoList == null) {
                                    weInfoList = new ArrayList<>();
                                }
                                DetailInfoItem infoitem = response.body().getData().getTop().getTopic();
                                if (infoitem != null) {
                                    infoitem.setTop(true);
                                    // The pinned item goes to index 0 and total is raised by one
                                    // for it; for example, a meta total of 40 plus the pinned
                                    // entry gives 41 to the adapter.
                                    weInfoList.add(0, infoitem);
                                }
                                total++;
                            }
                            recyclerAdapter.setTotal(total);
                            if (response.body().getData().getList() != null) {
                                List<DetailInfoItem> pageInfoList = response.body().getData().getList();
                                if (weInfoList == null) {
                                    // With no kept list, the response's own list object becomes
                                    // weInfoList, and later pages are appended to that same
                                    // object.
                                    weInfoList = pageInfoList;
                                } else {
                                    weInfoList.addAll(pageInfoList);
                                }
                            }
                            // The whole accumulated list is handed to the adapter on every
                            // successful page, not only the new items.
                            recyclerAdapter.replaceAll(weInfoList);
                            defalutLayout.setVisibility(View.GONE);
                        }
                    } else {
                        defalutLayout.setVisibility(View.VISIBLE);
                        defalutLayoutImg.setImageResource(R.drawable.personal_no_info);
                        if (response.body() != null) {
                            defalutLayoutMessage.setText(response.body().getMessage());
                        }
                        toWrite.setVisibility(View.GONE);
                        // A non-success reply shows the server message when there is a body, hides
                        // the write button, and blocks retry taps through isDeleted.
                        isDeleted=true;
                    }
                    // Both spinners are cleared after every reply, whichever branch ran.
                    swipeToLoadLayout.setRefreshing(false);
                    swipeToLoadLayout.setLoadingMore(false);
                }

                @Override
                public void onFailure(Call<WeInfoBean> call, Throwable t) {
                    defalutLayout.setVisibility(View.GONE);
                    // A failed next page is asked for again by the next load-more.
                    if (page > 1) {
                        // The parameter page shadows the field, hence the explicit outer
                        // reference; for example, if page 3 fails, the field drops to 2, so the
                        // next load-more requests 3.
                        TopicInfoActivity.this.page = page - 1;
                    }
                    swipeToLoadLayout.setRefreshing(false);
                    swipeToLoadLayout.setLoadingMore(false);
                }
            });
        }
    }
    // 上拉刷新的时候调用
    @Override
    public void onLoadMore() {
        // A single page or the last page shows a no-more toast. A page below totalPages advances
        // and fetches. Otherwise, such as totalPages still 0 before the first reply, only the
        // spinner is cleared.
        if(totalPages==1){
            T_StaticMethod.toast(this,R.string.no_more_info, Toast.LENGTH_SHORT).show();
            swipeToLoadLayout.setLoadingMore(false);
        }else if(page==totalPages){
            T_StaticMethod.toast(this,R.string.no_more_info, Toast.LENGTH_SHORT).show();
            swipeToLoadLayout.setLoadingMore(false);
        }else if(page<totalPages){
            ReportAgent.onEvent("We_LoadMore_PPC_wxy","from","topicpage");
            page++;
            getTopicInfoList (page,limit);
        }else{
            swipeToLoadLayout.setLoadingMore(false);
        }
    }

    /**
     * 这里的目的是在用户还未用到上拉控件时提前加载出下一个请求，提高用户体验
     */
    public void onBeforeLoadMore() {
        // Same checks as onLoadMore but silent: no toast and no spinner change, and only a page
        // below totalPages advances and fetches.
        if(totalPages==1){

        }else if(page==totalPages){

        }else if(page<totalPages){
            page++;
            getTopicInfoList (page,limit);
            ReportAgent.onEvent("We_LoadMore_PPC_wxy","from","topicpage");
        }
    }
    // 下拉刷新
    @Override
    public void onRefresh() {
        ReportAgent.onEvent("We_Contents_Refresh_PPC_wxy","from","topicpage");
        if(recyclerView!=null) {
            // Scrolling to the top and dropping weInfoList lets page 1's reply rebuild the list
            // from scratch, with the pinned item first.
            recyclerView.scrollToPosition(0);
        }
        page = 1;
        weInfoList=null;
        getTopicInfoList(page,limit);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 100 puts the swipe layout into its refreshing state.
        if(resultCode==100){
            swipeToLoadLayout.setRefreshing(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showPopup();
        // Reset on every resume, so each visit is timed on its own.
        startTime=new Date().getTime();
    }
    @Override
    protected void onPause() {
        super.onPause();
        destoryPopup();
        if(startTime>1000){
            // Stay time is reported in whole seconds by integer division; for example, a resume at
            // 1,000,000 ms and a pause at 1,075,400 ms report "75". The startTime>1000 check skips
            // reporting while no resume time has been set.
            ReportAgent.onEvent("WePage_Staytime_wxy",getResources().getString(R.string.stay_time),(new Date().getTime()-startTime)/1000+"","from","LabelPage");
        }
        T_StaticMethod.cancelToast();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list's adapter stops observing the detail screen's model.
        WeDetailModel.getInstance().deleteObserver(recyclerAdapter);
    }
}
