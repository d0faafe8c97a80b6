/*
 * Shows topics from the server as vertically paged cards and plays the selected topic's comments
 * as danmu through a DanmuThread. onCreate builds the views, requests the topic list and starts
 * the thread. The page listener, the Handler's DANMU_TO_LOAD message and the topic response all
 * call loadDanmu for the topic at NowPosition. loadDanmu fetches a page of comments into
 * commentList and hands it to DanmuThread. The on/off switch, onResume and onPause add or remove
 * that task, sending a comment pushes it straight into the stream, and a layout listener scrolls
 * the input bar above the soft keyboard.
 */
package com.cytavio.treehole.activity;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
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

import com.cytavio.treehole.Bean.CommentBean;
import com.cytavio.treehole.Bean.CommentItem;
import com.cytavio.treehole.Bean.ResponseBase;
import com.cytavio.treehole.Bean.TopicEntity;
import com.cytavio.treehole.Bean.TopicListBean;
import com.cytavio.treehole.CustumView.VerticalViewpager;
import com.cytavio.treehole.Fragment.PagerFragment;
import com.cytavio.treehole.R;
import com.cytavio.treehole.adapter.PagerAdapter;
import com.cytavio.treehole.agent.statistic.ReportAgent;
import com.cytavio.treehole.configs.ConstantConfig;
import com.cytavio.treehole.danmu.DanmuThread;
import com.cytavio.treehole.record.RecordUtil;
import com.cytavio.treehole.utils.CommUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class BannerNewActivity extends FragmentActivity implements View.OnClickListener {
    private VerticalViewpager topicCards;
    private PagerAdapter pagerAdapter;
    private ArrayList<Fragment> fragments;
    private List<TopicEntity> topicList;
    private Context mContext;
    private RelativeLayout hiddennRelativelayout, danmuHandleParent, relativelayouBottom;
    private ImageButton topicClose, danmuBtn, danmuPLBtn, voteEdtBtn;
    private CheckBox danmuOnoffParent;
    private Button vote_send, vote_view;
    private EditText vote_edt;
    /**
     * Read from RecordUtil in initView and used there only to set the switch's starting state.
     */
    private boolean danmuIsopen;
    private DanmuThread danmuThread;
    private List<CommentItem> commentList;
    private String sort, order;
    private int showRightHeight;
    /**
     * Navigation bar height, subtracted from the root view height when measuring how much of the
     * window the keyboard covers.
     */
    private int VirtualHeight;
    /**
     * Set once the keyboard-open scroll is done. This makes the scroll run once per opening, and
     * the bottom bar hide and clear once per closing, although onGlobalLayout fires many times.
     */
    private boolean isshowSoft = false;
    private int totalFragementPages = 0;
    private int fragmentpage = 1;
    /**
     * Comment paging wraps around. Total 0 means unknown, so the first load asks for page 1. If
     * the server then reports 3 pages, later loads ask for 2, 3, then 1 again.
     */
    private int totalCommentPages = 0;
    private int commentPage = 1;
    private String NotifiInfo = "没有更多数据了";
    /**
     * Number of comments asked for per comment page.
     */
    private int limit = 30;
    /**
     * Index into topicList of the card now shown; it starts at 0, the first card.
     */
    private int NowPosition;
    private final static int DANMU_TO_LOAD = 2;
    /**
     * Created on the main thread, so messages run there. It is given to DanmuThread and to every
     * PagerFragment, and DANMU_TO_LOAD makes it load the next comment page for the current topic.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DANMU_TO_LOAD:
                    // topicList stays null until the first topic response arrives, so early
                    // messages are ignored.
                    if (topicList != null)
                        loadDanmu(topicList.get(NowPosition));
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages are built again from the server below, so the old ones are not restored
        // (PagerFragment takes its topic in its constructor).
        super.onCreate(null);
        setContentView(R.layout.activity_banner_new);
        initView();
        loadTopicsList();
        // Built after initView because mContext is only assigned there.
        danmuThread = new DanmuThread(mContext, handler);
        danmuThread.threadStart();
    }

    private void initView() {
        // Must come first: the calls below and the DanmuThread built in onCreate use mContext.
        mContext = this;
        VirtualHeight = CommUtils.getVirtualBarHeight(mContext);
        topicClose = findViewById(R.id.topic_close);
        topicClose.setOnClickListener(this);
        topicCards = findViewById(R.id.topic_cards);
        initViewpager();
        danmuHandleParent = findViewById(R.id.danmu_handle_parent);
        danmuHandleParent.setOnClickListener(this);
        danmuBtn = findViewById(R.id.danmu_btn);
        danmuBtn.setOnClickListener(this);
        hiddennRelativelayout = findViewById(R.id.danmu_hiddenn_relativelayout);
        danmuPLBtn = findViewById(R.id.danmu_pinglun_btn);
        danmuPLBtn.setOnClickListener(this);
        danmuOnoffParent = findViewById(R.id.danmu_onoff_parent);
        danmuIsopen = RecordUtil.getDanmuInfo(mContext);
        if (danmuIsopen)
            danmuOnoffParent.setChecked(true);
        else
            danmuOnoffParent.setChecked(false);
        danmuOnoffParent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ReportAgent.onEvent("SendSwitch_PPC_wxy");
                // The setting is saved as on only while commentList exists; if the switch is
                // turned on before any comments have loaded, nothing is saved or started.
                if (isChecked){
                    if (commentList != null){
                        RecordUtil.saveDanmuInfo(mContext,true);
                        DanmuThread.addTask(commentList);
                    }
                }else {
                    RecordUtil.saveDanmuInfo(mContext,false);
                    DanmuThread.removeTask();
                }
            }
        });
        relativelayouBottom = findViewById(R.id.relativelayout_bottom);
        vote_send = findViewById(R.id.vote_send);
        vote_send.setOnClickListener(this);
        vote_edt = findViewById(R.id.vote_edt);
        vote_edt.setOnClickListener(this);
        voteEdtBtn = findViewById(R.id.vote_edt_btn);
        voteEdtBtn.setOnClickListener(this);
        vote_view = findViewById(R.id.vote_view);
        // Watches the bottom input bar so it can be scrolled above the keyboard when it opens.
        buttonBeyondKeyboardLayout(relativelayouBottom, vote_view);
    }

    private void initViewpager() {
        // Starts with no pages; setList fills it once the topic list arrives.
        pagerAdapter = new PagerAdapter(getSupportFragmentManager(), null);
        topicCards.setAdapter(pagerAdapter);
        topicCards.setPageTransformer(true, new VerticalPageTransformer());
        topicCards.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The previous topic's danmu is stopped before the new topic's comments are
                // requested.
                DanmuThread.removeTask();
                DanmuThread.setHandlerNull();
                // ViewPager makes the new page primary before this callback, so its handler was
                // refused then: the page takes the danmu again now.
                pagerAdapter.getItem(position).setUserVisibleHint(true);
                // Resetting the total to 0 makes loadDanmu send a request for page 1 of the new
                // topic instead of replaying the old list.
                commentPage = 1;
                totalCommentPages = 0;
                NowPosition = position;
                if (topicList != null)
                    loadDanmu(topicList.get(NowPosition));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topic_close:
                finish();
                break;
            case R.id.danmu_btn:
                ReportAgent.onEvent("BulletIcon_PPC_wxy");
                if (hiddennRelativelayout.getVisibility() == View.GONE) {
                    hiddennRelativelayout.setVisibility(View.VISIBLE);
                } else {
                    hiddennRelativelayout.setVisibility(View.GONE);
                }
                break;
            case R.id.danmu_pinglun_btn:
                ReportAgent.onEvent("SendIcon_PPC_wxy");
                // Shows the input bar, gives the field focus and asks the input method to open the
                // keyboard on it.
                relativelayouBottom.setVisibility(View.VISIBLE);
                vote_edt.setFocusable(true);
                vote_edt.setFocusableInTouchMode(true);
                vote_edt.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(vote_edt, 0);
                break;
            case R.id.vote_send:
                // True only when at least MIN_CLICK_DELAY_TIME has passed since the previous tap,
                // so quick repeat taps send nothing.
                if (isFastClick()) {
                    if (vote_edt.getText().toString().equals("")) {
                        Toast.makeText(mContext, "请输入你要评论的内容", Toast.LENGTH_SHORT).show();
                    } else {
                        ReportAgent.onEvent("Send_Succ_PPC_wxy");
                        hideSoftInput();
                        if (topicList != null) {
                            // sendComment reads the text from vote_edt itself, so it has to run
                            // before the field is cleared below.
                            sendComment(topicList.get(NowPosition).getId());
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

    /**
     * Cancels ViewPager's horizontal slide and moves each page vertically instead. At position 0.5
     * on a 1080×1920 page, translationX is -540, which cancels the slide, and translationY is 960,
     * half a page down. Pages more than one step away are fully transparent.
     */
    private class VerticalPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View view, float position) {
            if (position < -1) {
                view.setAlpha(0);
            } else if (position <= 1) {
                view.setAlpha(1);
                view.setTranslationX(view.getWidth() * -position);
                float yPosition = position * view.getHeight();
                view.setTranslationY(yPosition);
            } else {
                view.setAlpha(0);
            }
        }
    }

    private void loadTopicsList() {
        // When the server has reported exactly one topic page, no request is sent. Otherwise the
        // same wrap-around paging as the comments applies, starting at page 1 while the total is
        // still 0.
        if (totalFragementPages == 1) {

        } else {
            if (fragmentpage < totalFragementPages) {
                fragmentpage++;
            } else if (fragmentpage == totalFragementPages) {
                fragmentpage = 1;
            }
            Call<TopicListBean> call = CommUtils.getHttpRequst().getTopicList("v1/topic/list", "treehole", fragmentpage, CommUtils.getMoblieInfo(mContext));
            call.enqueue(new retrofit2.Callback<TopicListBean>() {

                @Override
                public void onResponse(Call<TopicListBean> call, Response<TopicListBean> response) {
                    if (response.body() != null && response.body().getData() != null) {
                        if (response.body().getData().getMeta() != null)
                            totalFragementPages = response.body().getData().getMeta().getPages();
                        if (response.body().getData().getList() != null) {
                            topicList = response.body().getData().getList();
                            // One PagerFragment is built per topic; each gets its topic, the
                            // shared handler and its index in the list.
                            fragments = new ArrayList<>();
                            for (int i = 0; i < topicList.size(); i++) {
                                PagerFragment pagerFragment = new PagerFragment(topicList.get(i), handler, i);
                                fragments.add(pagerFragment);
                            }
                            // Danmu for the topic at NowPosition (0 on first load) starts before
                            // the adapter receives the pages.
                            if (topicList.size() > 0)
                                loadDanmu(topicList.get(NowPosition));
                            pagerAdapter.setList(fragments);
                        } else
                            topicList = new ArrayList<>();
                    }
                }

                @Override
                public void onFailure(Call<TopicListBean> call, Throwable t) {

                }
            });
        }
    }

    private void sendComment(final String topic_id) {
        // A connection status of "0" is taken as no network, and no request is sent.
        if (CommUtils.getConnStatus(mContext).equals("0"))
            Toast.makeText(mContext, "当前网络不佳，请稍后再试～", Toast.LENGTH_SHORT).show();
        else {
            final String contents = vote_edt.getText().toString();
            Call<ResponseBase> call = CommUtils.getHttpRequst().sendTopicPublic("v1/topic/cmt/publish", topic_id, contents, CommUtils.getMoblieInfo(mContext));
            call.enqueue(new retrofit2.Callback<ResponseBase>() {
                @Override
                public void onResponse(Call<ResponseBase> call, Response<ResponseBase> response) {
                    // A missing body or any code other than "200" goes the failure path, with a
                    // null Throwable.
                    if (response.body() == null || !"200".equals(response.body().getCode())) {
                        onFailure(call, null);
                        return;
                    }
                    // An accepted comment is shown at once. It is also added to commentList, so
                    // replays include it.
                    CommentItem comment = new CommentItem();
                    comment.setContents(contents);
                    DanmuThread.addSingleTask(comment);
                    if (commentList != null)
                        commentList.add(comment);
                }

                @Override
                public void onFailure(Call<ResponseBase> call, Throwable t) {
                    // The field was cleared when sending: the text is put back to send again.
                    Toast.makeText(mContext, "评论失败，请稍后再试～", Toast.LENGTH_SHORT).show();
                    vote_edt.setText(contents);
                }
            });
        }
    }


    /**
     * Starts at 0, so the first tap passes the delay check.
     */
    private long lastClickTime;

    /**
     * 判断两次点击的间隔时是否小于设置的值
     *
     * @return true：间隔时间超过设置的值，false:用户操作过快
     */
    public boolean isFastClick() {
        boolean flag = false;
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) >= ConstantConfig.MIN_CLICK_DELAY_TIME) {
            flag = true;
        }
        // Updated on every call, rejected ones included, so taps kept closer together than the
        // delay keep being refused.
        lastClickTime = curClickTime;
        return flag;
    }

    public void hideSoftInput() {
        // Hides the keyboard for whichever view holds focus; does nothing when no view has focus.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the activity replays the comments already loaded; onPause removes that task
        // again.
        if (commentList != null)
            DanmuThread.addTask(commentList);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DanmuThread.removeTask();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The thread is stopped and both references dropped, so the thread can no longer send
        // messages to the activity.
        danmuThread.stopThread();
        danmuThread = null;
        handler = null;
    }

    public List<CommentItem> getCommentList() {
        return commentList;
    }

    /**
     * Number of topics loaded, or 0 before the list has arrived.
     */
    public int getTotalTipics() {
        if (topicList != null)
            return topicList.size();
        return 0;
    }

    private void loadDanmu(final TopicEntity topic) {
        // A topic with a single comment page replays the current commentList without a new
        // request.
        if (totalCommentPages == 1) {
            DanmuThread.addTask(commentList);
        } else {
            if (commentPage < totalCommentPages) {
                commentPage++;
            } else if (commentPage == totalCommentPages) {
                commentPage = 1;
            }
            // Replaced with an empty list before the request, so a switch toggle or resume during
            // the request adds an empty list.
            commentList = new ArrayList<>();
            Call<CommentBean> call = CommUtils.getHttpRequst().getCommentList("v1/topic/cmt/list", topic.getId(), commentPage, limit, sort, order, CommUtils.getMoblieInfo(mContext));
            call.enqueue(new retrofit2.Callback<CommentBean>() {
                @Override
                public void onResponse(Call<CommentBean> call, Response<CommentBean> response) {
                    // An answer for a topic paged away from is dropped.
                    if (topicList.get(NowPosition) == topic && response.body() != null && response.body().getData() != null) {
                        if (response.body().getData().getMeta() != null)
                            totalCommentPages = response.body().getData().getMeta().getPages();
                        if (response.body().getData().getList() != null) {
                            commentList = response.body().getData().getList();
                            DanmuThread.addTask(commentList);
                        }
                    }
                }

                @Override
                public void onFailure(Call<CommentBean> call, Throwable t) {

                }
            });
        }
    }

    private void buttonBeyondKeyboardLayout(final View root, final View button) {

        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //r will be populated with the coordinates of your view that area still visible.
                root.getWindowVisibleDisplayFrame(r);
                int screenHeight = root.getRootView().getHeight();
                // A gap over 100 px counts as the keyboard showing. Example: window 1920, bar 0,
                // visible bottom 1100 → 820.
                int heightDifference = screenHeight - VirtualHeight - r.bottom;
                if (heightDifference > 100) {
                    if (!isshowSoft) {
                        int[] location = new int[2];
                        button.getLocationInWindow(location);
                        // Amount needed to lift the button's bottom edge to the keyboard's top.
                        // Example: button top 1700, height 100, visible bottom 1100 → scroll by
                        // 700.
                        int scrollHeight = location[1] + button.getHeight() - r.bottom;
                        root.scrollTo(0, scrollHeight);
                        isshowSoft = true;
                    }
                } else {
                    // Keyboard closed: if it had been open, the bar is hidden and its text
                    // cleared, and the view is always scrolled back to the top.
                    if (root.getVisibility() == View.VISIBLE) {
                        if (isshowSoft) {
                            relativelayouBottom.setVisibility(View.GONE);
                            vote_edt.setText("");
                            isshowSoft = false;
                        }
                        root.scrollTo(0, 0);
                    }
                }
            }
        });
    }

}
