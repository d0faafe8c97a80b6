/*
 * Shows a paged topic list with pull-to-refresh and load-more at the end of the scroll, and a
 * bottom bar for commenting on the topic in the first visible row. loadTopicsList, the refresh
 * listener and the failure callback all share page and totalPages, which decide the next page to
 * fetch. A button shows the bottom bar and opens the soft keyboard. A global layout listener then
 * detects the keyboard from the window's visible frame: it scrolls the bar above the keyboard when
 * it opens, and hides and clears the bar when it closes. Sending hides the keyboard and posts the
 * text, which is put back if the post fails.
 */
package com.cytavio.treehole.activity;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cytavio.treehole.Bean.ResponseBase;
import com.cytavio.treehole.Bean.TopicEntity;
import com.cytavio.treehole.Bean.TopicListBean;
import com.cytavio.treehole.R;
import com.cytavio.treehole.adapter.TopicRecycleAdapter;
import com.cytavio.treehole.agent.statistic.ReportAgent;
import com.cytavio.treehole.configs.ConstantConfig;
import com.cytavio.treehole.utils.CommUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BannerActivity extends BaseActivity implements View.OnClickListener{
    private ImageButton topicClose;
    private Context mContext;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView topicRecycleView;
    private LinearLayoutManager layoutManager;
    private TopicRecycleAdapter recycleAdapter;
    private List<TopicEntity> topicList;
    private RelativeLayout danmuHandleParent;
    private CheckBox danmuOnoffParent;
    private RelativeLayout hiddennRelativelayout;
    private ImageButton danmuBtn;
    private ImageButton danmuPLBtn;
    private RelativeLayout relativelayouBottom;
    private Button vote_send;
    private EditText vote_edt;
    private ImageButton voteEdtBtn;
    private Button vote_view;
    /**
     * True once the layout listener has seen the keyboard open, so the scroll runs once per
     * opening and the close path runs only after an opening.
     */
    private boolean isshowSoft = false;
    /**
     * Navigation bar height, subtracted in the layout listener so the bar is not counted as
     * keyboard.
     */
    private int VirtualHeight;
    /**
     * Time of the previous send click; isFastClick updates it on every call, rejected clicks
     * included.
     */
    private long lastClickTime;
    private final int DANMU_TO_SHOW = 1;
    /**
     * Values of msg.what that handler acts on; any other value is ignored.
     */
    private final int LEFT_HEIGHT_SHOW = 2;
    private final int RIGHT_HEIGHT_SHOW = 3;
    /**
     * Stays null until a scroll reaches the list end; until then footer text updates are skipped.
     */
    private TopicRecycleAdapter.FooterViewHolder footerHolder;
    private int showRightHeight;
    /**
     * 0 until a response carries page info, and again on a refresh. Together with page, it
     * decides whether loadTopicsList makes another request.
     */
    private int totalPages = 0;
    private int page = 1;
    /**
     * Footer text shown when no page remains or a load fails.
     */
    private String NotifiInfo = "没有更多数据了";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner);
        // initView must run first: loadTopicsList uses mContext, recycleAdapter and
        // swipeRefreshLayout, which it sets.
        initView();
        loadTopicsList();
    }


    /**
     * 初始化视图
     */
    private void initView(){
        // Set before getVirtualBarHeight and initRecycleView, which both use it.
        mContext = this;
        /**
         * 获取虚拟按钮高度
         */
        VirtualHeight = CommUtils.getVirtualBarHeight(mContext);

        topicClose = findViewById(R.id.topic_close);
        topicClose.setOnClickListener(this);

        swipeRefreshLayout = findViewById(R.id.gank_swipe_refresh_layout);
        topicRecycleView = findViewById(R.id.topic_lists);
        // Called only after topicRecycleView is found, since it configures that view.
        initRecycleView();

        danmuHandleParent = findViewById(R.id.danmu_handle_parent);
        danmuHandleParent.setOnClickListener(this);

        danmuBtn = findViewById(R.id.danmu_btn);
        danmuBtn.setOnClickListener(this);

        hiddennRelativelayout = findViewById(R.id.danmu_hiddenn_relativelayout);

        danmuPLBtn = findViewById(R.id.danmu_pinglun_btn);
        danmuPLBtn.setOnClickListener(this);

        danmuOnoffParent = findViewById(R.id.danmu_onoff_parent);

        /**
         * 下拉刷新的监听
         */
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads from page 1, as at the start.
                page = 1;
                totalPages = 0;
                loadTopicsList();
            }
        });

        /**
         * 弹幕的checkbox监听
         */
        danmuOnoffParent.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Reported on every toggle, on or off.
                ReportAgent.onEvent("SendSwitch_PPC_wxy");

                if(!isChecked){
                    Log.i("hzj","666666666666");
                }
            }
        });


        /**
         * 底部的评论view
         */
        relativelayouBottom = findViewById(R.id.relativelayout_bottom);

        vote_send = findViewById(R.id.vote_send);
        vote_send.setOnClickListener(this);

        vote_edt = findViewById(R.id.vote_edt);
        vote_edt.setOnClickListener(this);

        voteEdtBtn = findViewById(R.id.vote_edt_btn);
        voteEdtBtn.setOnClickListener(this);

        vote_view = findViewById(R.id.vote_view);
        // Keeps vote_view above the keyboard while the bottom bar is in use.
        buttonBeyondKeyboardLayout(relativelayouBottom, vote_view);

    }

    /**
     * 初始化列表
     */
    private void initRecycleView(){
        layoutManager = new LinearLayoutManager(mContext);
        topicRecycleView.setLayoutManager(layoutManager);
        // Starts with no list; loadTopicsList supplies one later. The handler is passed in, and
        // handleMessage below calls back into this adapter.
        recycleAdapter = new TopicRecycleAdapter(mContext,null,handler);
        topicRecycleView.setAdapter(recycleAdapter);
        topicRecycleView.setOnScrollListener(new OnRecyclerScrollListener());

    }

    public class OnRecyclerScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Refreshed on each scroll, so it holds the last visible position when scrolling stops.
         */
        public int lastVisibleItem = 0;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Loads more only once scrolling stops with the last adapter position on screen; for
            // example, with 11 items that is lastVisibleItem 10.
            if(recycleAdapter != null && newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == (recycleAdapter.getItemCount()) ){
                // The footer holder is fetched here, so footer text updates start only after the
                // end has been reached once.
                footerHolder = recycleAdapter.getFooterHolder();
                if(footerHolder != null){
                    recycleAdapter.showLoading();
                }
                // loadTopicsList itself decides whether another page exists.
                loadTopicsList();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        }


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.topic_close:
                finish();
                break;
            case R.id.danmu_btn:
                ReportAgent.onEvent("BulletIcon_PPC_wxy");
                // Each tap switches the hidden layout between GONE and VISIBLE.
                if(hiddennRelativelayout.getVisibility() == View.GONE){
                    hiddennRelativelayout.setVisibility(View.VISIBLE);
                }else{
                    hiddennRelativelayout.setVisibility(View.GONE);
                }
                break;
            case R.id.danmu_pinglun_btn:
                ReportAgent.onEvent("SendIcon_PPC_wxy");

                relativelayouBottom.setVisibility(View.VISIBLE);

                // Focus must be taken before showSoftInput, which targets the focused field; the
                // keyboard opening then triggers the layout listener.
                vote_edt.setFocusable(true);
                vote_edt.setFocusableInTouchMode(true);
                vote_edt.requestFocus();

                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(vote_edt, 0);
                break;
            case R.id.vote_send:
                // Returns true only when at least MIN_CLICK_DELAY_TIME has passed since the
                // previous click, so quicker repeat taps send nothing.
                if(isFastClick()){
                    // Only an empty string is rejected; text of spaces alone is sent.
                    if(vote_edt.getText().toString().equals("")){
                        Toast.makeText(mContext,"请输入你要评论的内容",Toast.LENGTH_SHORT).show();
                    }else{
                        ReportAgent.onEvent("Send_Succ_PPC_wxy");
                        // Closing the keyboard also runs the layout listener's close path, which
                        // hides the bar and clears the field.
                        hideSoftInput();
                        // sendComment reads vote_edt synchronously before queuing the request, so
                        // clearing the text on the next line does not change what is sent. The
                        // comment goes to the topic of the first row on screen.
                        if(topicList != null && !topicList.isEmpty()){
                            sendComment(topicList.get(layoutManager.findFirstVisibleItemPosition()).getId());
                        }
                        vote_edt.setText("");
                    }
                }
                break;
            case R.id.vote_edt:
                ReportAgent.onEvent("Textbox_BulletIcon_PPC_wxy");
                break;
            case R.id.vote_edt_btn:
                ReportAgent.onEvent("Textbox_BulletIcon_PPC_wxy");
                break;
        }

    }

        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case LEFT_HEIGHT_SHOW:
                        // msg.obj must be a RecycleViewHolder, or the cast throws.
                        recycleAdapter.showLeftResult((TopicRecycleAdapter.RecycleViewHolder) msg.obj);
                        break;
                    case RIGHT_HEIGHT_SHOW:
                        recycleAdapter.showRightResult((TopicRecycleAdapter.RecycleViewHolder) msg.obj);
                        break;
                }
            }
        };

    /**
     * 加载话题列表
     */
    private void loadTopicsList(){
        // With totalPages 0 (nothing loaded yet, a refresh, or no page info returned), page 1 is
        // requested unchanged. Otherwise page advances until it equals totalPages, after which
        // calls only show the end-of-list text. For example, with totalPages 3, successive calls
        // fetch page 2, then page 3, then stop.
        if(totalPages ==1){
            // The footer can be updated only once its holder is known.
            if(footerHolder != null){
                recycleAdapter.showLoadMore(NotifiInfo);
            }
            return;
        }

        if(page<totalPages){
            page++;
        }else if(page == totalPages){
            if(footerHolder != null){
                recycleAdapter.showLoadMore(NotifiInfo);
            }
            return;
        }


        // The path is relative to the client's base URL, and the list source is fixed to
        // "treehole".
        Call<TopicListBean> call = CommUtils.getHttpRequst().getTopicList("v1/topic/list",
                "treehole",page, CommUtils.getMoblieInfo(mContext));

        call.enqueue(new Callback<TopicListBean>() {
            @Override
            public void onResponse(Call<TopicListBean> call, Response<TopicListBean> response) {
                // A missing body or data block is treated as a failure, passed to onFailure with a
                // null Throwable.
                if(response.body() != null && response.body().getData() != null ){
                    if(response.body().getData().getMeta() != null){
                        // Without meta, the previous totalPages is kept.
                        totalPages = response.body().getData().getMeta().getPages();
                    }

                    if(response.body().getData().getList() != null){
                        // Page 1 starts the list again; a later page is added after the loaded ones.
                        if(page == 1){
                            topicList = response.body().getData().getList();
                        }else{
                            topicList.addAll(response.body().getData().getList());
                        }
                        // The adapter receives this same list object, and the full data set is
                        // redrawn.
                        recycleAdapter.setList(topicList);
                        recycleAdapter.notifyDataSetChanged();
                        // Stops the pull-to-refresh spinner once the list has been updated.
                        swipeRefreshLayout.setRefreshing(false);

                        if(footerHolder != null){
                            recycleAdapter.showLoadMore("上拉加载更多");
                        }
                    }
                }else{
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<TopicListBean> call, Throwable t) {
                // The page was not loaded: the next try asks for it again.
                if(page > 1){
                    // Undoes the increment made before the request; page 1 is left as it is.
                    page--;
                }
                swipeRefreshLayout.setRefreshing(false);
                if(footerHolder != null){
                    recycleAdapter.showLoadMore(NotifiInfo);
                }
            }
        });
    }

    /**
     * 话题评论接口
     * @param topic_id
     */
    private void sendComment(String topic_id){
        // Read once and kept final so the failure callback can put the same text back.
        final String contents =  vote_edt.getText().toString();


        Call<ResponseBase> call = CommUtils.getHttpRequst().sendTopicPublic("v1/topic/cmt/publish" ,topic_id,contents, CommUtils.getMoblieInfo(mContext));
        call.enqueue(new Callback<ResponseBase>() {
            @Override
            public void onResponse(Call<ResponseBase> call, Response<ResponseBase> response) {
                // Only the code "200" counts as success; any other code or a null body takes the
                // failure path.
                if(response.body() == null || !"200".equals(response.body().getCode())){
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBase> call, Throwable t) {
                // The field was cleared when sending: the text is put back to send again.
                Toast.makeText(mContext,"评论失败，请稍后再试～",Toast.LENGTH_SHORT).show();
                vote_edt.setText(contents);
            }
        });
    }


    /**
     * 用于处理快速点击
     * @return
     */
    public boolean isFastClick() {
        boolean flag = false;
        // With a delay of 1000 ms, clicks at times 5000, 5500 and 6200 give true, then false, then
        // false: each call stores its own time, so 6200 − 5500 = 700 is still too short.
        long currentClickTime = System.currentTimeMillis();
        if ((currentClickTime - lastClickTime) >= ConstantConfig.MIN_CLICK_DELAY_TIME) {
            flag = true;
        }
        lastClickTime = currentClickTime;
        return flag;
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftInput(){
        // With no focused view, nothing is hidden.
        View v = getCurrentFocus();
        if(v != null){
            InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),0);
        }
    }





    private void buttonBeyondKeyboardLayout(final View root, final View button){
        // Runs on every layout pass of the window, so all state changes are guarded by isshowSoft.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                //获取root在窗体的可视区域
                root.getWindowVisibleDisplayFrame(rect);
                //获取root在窗体的不可视区域高度(被遮挡的高度)
                int rootInvisibleHeight = root.getRootView().getHeight() - VirtualHeight - rect.bottom;
                //判断不可见区域高度是否大于100，大于100理解为键盘显示中
                if(rootInvisibleHeight >100){
                    // For example, window height 1920, VirtualHeight 0 and rect.bottom 1100 leave
                    // 820 hidden, which is above the threshold.
                    if(!isshowSoft){
                        //获取vote_view在窗体的坐标
                        int[] location = new int[2];
                        button.getLocationInWindow(location);
                        //计算root滚动高度，使vote_view在可见区域

                        int scrollHeight = (location[1] + button.getHeight()) - rect.bottom;
                        root.scrollTo(0,scrollHeight);

                        isshowSoft = true;
                    }
                }else{
                    // Once the keyboard has closed with the bar visible, the bar is hidden and its
                    // text dropped if the keyboard had been open; the scroll is reset in either
                    // case.
                    if(root.getVisibility() == View.VISIBLE) {
                        if(isshowSoft){
                            relativelayouBottom.setVisibility(View.GONE);
                            vote_edt.setText("");
                            isshowSoft = false;
                        }
                        root.scrollTo(0,0);
                    }

                }

            }
        });
    }


}
