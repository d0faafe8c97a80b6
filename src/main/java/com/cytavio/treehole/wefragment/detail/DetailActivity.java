/*
 * Shows one post's comment thread, loads comments page by page and sends a comment or a reply to a
 * numbered floor. onCreate reads the post from the intent, registers with the WeDetailModel
 * singleton, loads page 1 and records a view. Load-more appends pages to weInfoList, and the
 * adapter redraws that whole list. A comment-click event from the model switches to reply mode and
 * opens the keyboard. A successful send appends the returned comment, raises the post's count and
 * tells the model, chosen by fragmentType, so the screen that opened this one can update. A layout
 * listener tracks the keyboard, lifts the bottom bar and ends reply mode on close.
 */
package com.cytavio.treehole.wefragment.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.jalmelio.account.AccountFactory;
import com.cytavio.treehole.Bean.ResponseBase;
import com.cytavio.treehole.R;
import com.cytavio.treehole.agent.statistic.ReportAgent;
import com.cytavio.treehole.netRequest.NetRequest;
import com.cytavio.treehole.personal.account.ui.AccountActivity;
import com.cytavio.treehole.ui.NewMsgBaseActivity;
import com.cytavio.treehole.utils.CommUtils;
import com.cytavio.treehole.utils.PreUtils;
import com.cytavio.treehole.utils.RecordUtil;
import com.cytavio.treehole.utils.T_StaticMethod;
import com.cytavio.treehole.wefragment.bean.DetailInfoItem;
import com.cytavio.treehole.wefragment.bean.WeDetailBean;
import com.cytavio.treehole.wefragment.bean.sendSuccessBean;
import com.cytavio.treehole.wefragment.detail.adapter.WeDetailRecyclerAdapter;
import com.cytavio.treehole.widget.MXToolbar;
import com.cytavio.treehole.widget.event.Event;
import com.cytavio.treehole.widget.rx.PreventMultiClickUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DetailActivity extends NewMsgBaseActivity implements View.OnClickListener,
        Observer, OnLoadMoreListener {
    private RecyclerView weDetailRecyclerView;
    private Context context;
    private WeDetailRecyclerAdapter adapter;
    /**
     * Every comment loaded so far in page order, plus the ones sent here; null until the first
     * page or send arrives, and passed whole to adapter.replaceAll after each change.
     */
    private List<DetailInfoItem> weInfoList;
    /**
     * weInfoItem is the shown post, whose id keys every request and whose count is changed in
     * place after sends; resid, if its getResid holds a number, gives the position scrolled to on
     * the first load.
     */
    private DetailInfoItem weInfoItem, resid;
    private MXToolbar toolbar;
    private Button detailView, detailSend;
    private EditText detailEdt;
    /**
     * Keyboard state as last seen by the layout listener, so open and close handling each run once
     * per change.
     */
    private boolean isshowSoft = false;
    /**
     * page is the 1-based number of the last page requested; limit is the comments per request.
     */
    private int page = 1, limit = 30;
    private SwipeToLoadLayout swipeToLoadLayout;
    private RelativeLayout relativelayoutBottom;
    /**
     * Stays 0 until a response with meta arrives.
     */
    private int totalPages;
    /**
     * Navigation bar height, subtracted before judging whether the keyboard is open.
     */
    private int VirtualHeight;
    /**
     * Which list opened this screen, 0 if the extra is missing; it picks the model notification
     * sent after a successful send.
     */
    private int fragmentType;
    private String hint;
    /**
     * 1-based floor number of the last clicked comment; the reply target is weInfoList at
     * clickPosition - 1.
     */
    private int clickPosition;
    private boolean isReply = false;
    /**
     * Milliseconds at the last onResume; 0 before the first resume.
     */
    private long startTime;
    /**
     * Lets the resid scroll happen only once, after the first page that carries a list.
     */
    private boolean isFirst = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        // Both extras must be read before initView and sendViewRecord, which use
        // weInfoItem.getId() at once.
        weInfoItem = (DetailInfoItem) getIntent().getSerializableExtra("WeInfoItem");
        resid = (DetailInfoItem) getIntent().getSerializableExtra("resid");
        isFirst = true;
        fragmentType = getIntent().getIntExtra("type", 0);
        context = this;
        // Registered before any request; the model comes from getInstance and keeps its observers,
        // so onDestroy removes this activity again.
        WeDetailModel.getInstance().addObserver(this);
        initView();
        sendViewRecord();
    }

    /**
     * Records one view of the post; the reply is ignored and a failed call only stops the
     * load-more indicator.
     */
    private void sendViewRecord() {
        Call<ResponseBase> call = NetRequest.getHttpRequst().sendView("v1/hole/view",
                weInfoItem.getId(),AccountFactory.getJalmelioAccount().getToken(),CommUtils.getMoblieInfo(context));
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

    private void initView() {
        toolbar = findViewById(R.id.detail_info_toolbar);
        toolbar.setTitleText(getResources().getString(R.string.heart_detail));
        toolbar.setDian("contentpage");

        relativelayoutBottom = findViewById(R.id.relativelayout_bottom);


        detailView = findViewById(R.id.we_detail_view);
        // Read before the listener is attached, because every layout pass subtracts it.
        VirtualHeight = CommUtils.getVirtualBarHeight(context);
        buttonBeyondKeyboardLayout(relativelayoutBottom, detailView);

        detailSend = findViewById(R.id.we_detail_send);
        PreventMultiClickUtils.preventRepeatedClick(detailSend, this);

        detailEdt = findViewById(R.id.we_detail_edt);
        detailEdt.setOnClickListener(this);
        swipeToLoadLayout = findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        weDetailRecyclerView = findViewById(R.id.swipe_target);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        weDetailRecyclerView.setLayoutManager(layoutManager);

        adapter = new WeDetailRecyclerAdapter(context, fragmentType, detailEdt);
        adapter.setResid(resid);
        adapter.setWeInfoItem(weInfoItem);
        weDetailRecyclerView.setAdapter(adapter);
        // Only the first page is requested here; later pages come from onLoadMore.
        loadComments(page, limit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.we_detail_edt:
                ReportAgent.onEvent("We_CommentIconClick_PPC_wxy");
                break;
            case R.id.we_detail_send:
                // Only an exactly empty field is refused, so text of spaces alone is still sent.
                if (detailEdt.getText().toString().equals("")) {
                    Toast.makeText(context, "请输入你要评论的内容", Toast.LENGTH_SHORT).show();
                } else {
                    // The send methods read the text and clickPosition at once, before
                    // hideSoftInput (whose layout pass clears isReply) and before the field is
                    // cleared, so neither step changes what goes out.
                    if (isReply) {
                        sendReply();
                    } else {
                        sendComment();
                    }
                    hideSoftInput();
                    detailEdt.setText("");
                }
                break;

        }

    }

    /**
     * Fetches one page in ascending order and stops the load-more indicator on every outcome. On a
     * body with data it updates totalPages from meta and sets the hot comment to the first of
     * hotCmt: null if that list is empty, unchanged if it is absent. It then appends the page and
     * redraws the full list.
     */
    private void loadComments(int page, int size) {
        Call<WeDetailBean> call = NetRequest.getHttpRequst().
                getWeComments("v1/hole/cmt/list", weInfoItem.getId(), page, size, "asc",
                        CommUtils.getMoblieInfo(context));
        call.enqueue(new Callback<WeDetailBean>() {
            @Override
            public void onResponse(Call<WeDetailBean> call, Response<WeDetailBean> response) {
                swipeToLoadLayout.setLoadingMore(false);
                if (response.body() != null && response.body().getData() != null) {
                    if (response.body().getData().getMeta() != null) {
                        totalPages = response.body().getData().getMeta().getPages();
                    }
                    if (response.body().getData().getHotCmt() != null) {
                        if (response.body().getData().getHotCmt().size() > 0) {
                            adapter.setHotCmt(response.body().getData().getHotCmt().get(0));
                        } else {
                            adapter.setHotCmt(null);
                        }
                    }
                    if (response.body().getData().getList() != null) {
                        List<DetailInfoItem> pageInfoList = response.body().getData().getList();
                        // The first page's own list becomes weInfoList; later pages and sent
                        // comments are added into that same object.
                        if (weInfoList == null) {
                            weInfoList = pageInfoList;
                        } else {
                            weInfoList.addAll(pageInfoList);
                        }
                        adapter.replaceAll(weInfoList);
                        if (isFirst) {
                            if (resid != null && !TextUtils.isEmpty(resid.getResid())) {
                                // The value is parsed as an adapter position: a resid of "12"
                                // scrolls to position 12.
                                weDetailRecyclerView.scrollToPosition(Integer.parseInt(resid.getResid()));
                            }
                            isFirst = false;
                        }
                    }
                }

            }

            @Override
            public void onFailure(Call<WeDetailBean> call, Throwable t) {
                swipeToLoadLayout.setLoadingMore(false);
            }
        });
    }

    /**
     * Sends nothing when the connection status is "0". On success with a returned comment it
     * appends it, raises the count by one and redraws. It reports the event split by fragmentType
     * and first install, then passes the new count to the matching model notification: a count of
     * 7 becomes 8, and 8 is sent. An unmatched fragmentType only reports.
     */
    private void sendComment() {
        if (CommUtils.getConnStatus(context).equals("0")) {
            Toast.makeText(context, "当前网络不佳，请稍后再试～", Toast.LENGTH_SHORT).show();
        } else {
            // Taken before onClick clears the field, so the failure paths can put it back.
            String contents = detailEdt.getText().toString();
            Call<sendSuccessBean> call = NetRequest.getHttpRequst().sendWeComment("v1/hole/cmt/publish",
                    weInfoItem.getId(), contents, AccountFactory.getJalmelioAccount().getToken(), CommUtils.getMoblieInfo(context));
            call.enqueue(new Callback<sendSuccessBean>() {
                @Override
                public void onResponse(Call<sendSuccessBean> call, Response<sendSuccessBean> response) {
                    if (weInfoList == null) {
                        weInfoList = new ArrayList<DetailInfoItem>();
                    }
                    // An HTTP error fails as a dropped request does: told, and the text given back.
                    if (response.body() == null) {
                        Toast.makeText(context, "当前网络不佳，请稍后再试～", Toast.LENGTH_SHORT).show();
                        detailEdt.setText(contents);
                        return;
                    }
                    // A body without data or cmt changes nothing and shows nothing.
                    if (response.body().getData() != null && response.body().getData().getCmt() != null) {
                        weInfoList.add(response.body().getData().getCmt());
                        // The count lives in the Serializable post from the intent, so the
                        // notifications below carry the new number to the other screens.
                        weInfoItem.getCount().setCmt(weInfoItem.getCount().getCmt() + 1);
                        adapter.setWeInfoItem(weInfoItem);
                        adapter.replaceAll(weInfoList);
                        if (fragmentType == WeDetailModel.EVENT_WE_NEW_CLICK_TYPE) {
                            if (RecordUtil.isFirstInstall(getActivity())) {
                                ReportAgent.onEvent("We_CommentSucc_PPC_wxy", "from", "new", "user", "new");
                            } else {
                                ReportAgent.onEvent("We_CommentSucc_PPC_wxy", "from", "new", "user", "old");
                            }
                            WeDetailModel.getInstance().notifyWeNewCommentPublishSuccess(weInfoItem.getCount().getCmt());
                        } else if (fragmentType == WeDetailModel.EVENT_WE_HOT_CLICK_TYPE) {
                            if (RecordUtil.isFirstInstall(getActivity())) {
                                ReportAgent.onEvent("We_CommentSucc_PPC_wxy", "from", "hot", "user", "new");
                            } else {
                                ReportAgent.onEvent("We_CommentSucc_PPC_wxy", "from", "hot", "user", "old");
                            }
                            WeDetailModel.getInstance().notifyWeHotCommentPublishSuccess(weInfoItem.getCount().getCmt());
                        } else if (fragmentType == WeDetailModel.EVENT_ME_LIST_CLICK_TYPE) {
                            if (RecordUtil.isFirstInstall(context)) {
                                ReportAgent.onEvent("We_CommentSucc_PPC_wxy", "from", "", "user", "new");
                            } else {
                                ReportAgent.onEvent("We_CommentSucc_PPC_wxy", "from", "", "user", "old");
                            }
                            WeDetailModel.getInstance().notifyMeCommentPublishSuccess(weInfoItem.getCount().getCmt());
                        } else if (fragmentType == WeDetailModel.EVENT_TAG_CLICK_TYPE) {
                            if (RecordUtil.isFirstInstall(context)) {
                                ReportAgent.onEvent("We_CommentSucc_PPC_wxy", "from", "", "user", "new");
                            } else {
                                ReportAgent.onEvent("We_CommentSucc_PPC_wxy", "from", "", "user", "old");
                            }
                            WeDetailModel.getInstance().notifyTagPublishSuccess(weInfoItem.getCount().getCmt());
                        } else {
                            if (RecordUtil.isFirstInstall(context)) {
                                ReportAgent.onEvent("We_CommentSucc_PPC_wxy", "from", "", "user", "new");
                            } else {
                                ReportAgent.onEvent("We_CommentSucc_PPC_wxy", "from", "", "user", "old");
                            }
                        }
                        // Written after every successful comment, whatever the fragmentType.
                        PreUtils.setBoolean(DetailActivity.this, "system_notify_detail_shown", true);
                    }
                }

                @Override
                public void onFailure(Call<sendSuccessBean> call, Throwable t) {
                    // onClick has cleared the input: the unsent comment is put back.
                    Toast.makeText(context, "当前网络不佳，请稍后再试～", Toast.LENGTH_SHORT).show();
                    detailEdt.setText(contents);
                }
            });
        }
    }

    /**
     * Floors count from 1, so replying to floor 3 targets weInfoList.get(2); the target's fid is
     * sent when it is set, otherwise the id of that comment's own target.
     */
    private void sendReply() {
        if (CommUtils.getConnStatus(context).equals("0")) {
            Toast.makeText(context, "当前网络不佳，请稍后再试～", Toast.LENGTH_SHORT).show();
        } else {
            String contents = detailEdt.getText().toString();
            String targetId = weInfoList.get(clickPosition - 1).getId();
            String targetFid;
            if (TextUtils.isEmpty(weInfoList.get(clickPosition - 1).getFid())) {
                targetFid = weInfoList.get(clickPosition - 1).getTarget().getId();
            } else {
                targetFid = weInfoList.get(clickPosition - 1).getFid();
            }
            Call<sendSuccessBean> call = NetRequest.getHttpRequst().sendWeReplysNew("v1/hole/cmt/replys",
                    targetId, targetFid, contents, AccountFactory.getJalmelioAccount().getToken(), CommUtils.getMoblieInfo(context));
            call.enqueue(new Callback<sendSuccessBean>() {
                @Override
                public void onResponse(Call<sendSuccessBean> call, Response<sendSuccessBean> response) {
                    if (response.body() == null) {
                        Toast.makeText(context, "当前网络不佳，请稍后再试～", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Unlike sendComment, the success event is reported before the list changes,
                    // and an unmatched fragmentType gets no notification.
                    if (response.body().getData() != null) {
                        if (RecordUtil.isFirstInstall(DetailActivity.this.context)) {
                            ReportAgent.onEvent("We_ReplySucc_PPC_wxy", "user", "new");
                        } else {
                            ReportAgent.onEvent("We_ReplySucc_PPC_wxy", "user", "old");
                        }
                        weInfoList.add(response.body().getData().getCmt());
                        adapter.replaceAll(weInfoList);
                        weInfoItem.getCount().setCmt(weInfoItem.getCount().getCmt() + 1);
                        adapter.setWeInfoItem(weInfoItem);
                        if (fragmentType == WeDetailModel.EVENT_WE_NEW_CLICK_TYPE) {
                            WeDetailModel.getInstance().notifyWeNewCommentPublishSuccess(weInfoItem.getCount().getCmt());
                        } else if (fragmentType == WeDetailModel.EVENT_WE_HOT_CLICK_TYPE) {
                            WeDetailModel.getInstance().notifyWeHotCommentPublishSuccess(weInfoItem.getCount().getCmt());
                        } else if (fragmentType == WeDetailModel.EVENT_ME_LIST_CLICK_TYPE) {
                            WeDetailModel.getInstance().notifyMeCommentPublishSuccess(weInfoItem.getCount().getCmt());
                        } else if (fragmentType == WeDetailModel.EVENT_TAG_CLICK_TYPE) {
                            WeDetailModel.getInstance().notifyTagPublishSuccess(weInfoItem.getCount().getCmt());
                        }
                        PreUtils.setBoolean(DetailActivity.this, "system_notify_detail_shown", true);
                    } else {
                        // A body without data is only logged; the field was already cleared, so
                        // the text is not restored.
                        Log.i("DetailActivity", "sendWeReply=" + response.body().getCode() + "---" + response.body().getMessage());
                    }
                }

                @Override
                public void onFailure(Call<sendSuccessBean> call, Throwable t) {
                    // Only told: the closed keyboard has ended reply mode, so text put back would
                    // go out as a plain comment.
                    Toast.makeText(context, "当前网络不佳，请稍后再试～", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    //隐藏键盘
    public void hideSoftInput() {
        // Works from whichever view holds focus; with none, nothing is hidden.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)
                    view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }


    //适配键盘高度
    private void buttonBeyondKeyboardLayout(final View root, final View button) {
        // The keyboard counts as open when the root's height minus the virtual bar, minus the
        // visible frame's bottom, exceeds 100 px: a root of 1920, a bar of 0 and a bottom of 1100
        // give 820. On opening, a logged-out user is sent to AccountActivity with a "from" of
        // Reply or InputComment, and the root scrolls up. On closing, reply mode ends, the default
        // hint returns and the scroll resets.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //r will be populated with the coordinates of your view
                Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);
                if (root.getHeight() - VirtualHeight - r.bottom > 100) {
                    //键盘高度
                    if (!isshowSoft) {
                        if (!AccountFactory.getJalmelioAccount().isLogged()) {
                            Intent intent = new Intent(context, AccountActivity.class);
                            if (isReply) {
                                intent.putExtra("from", "Reply");
                            } else {
                                intent.putExtra("from", "InputComment");
                            }
                            startActivity(intent);
                        }
                        int[] location = new int[2];
                        button.getLocationInWindow(location);
                        // The distance the button's bottom lies below the visible area: a bottom
                        // at 1800 in the window with a visible bottom of 1100 scrolls the bar up
                        // 700.
                        int buttonHeight = location[1] + button.getHeight() - r.bottom;
                        root.scrollTo(0, buttonHeight);//编辑框高度
                        isshowSoft = true;
                    }
                } else {
                    // The reset runs once per close thanks to isshowSoft, while scrollTo(0, 0)
                    // repeats on each pass with the root visible.
                    if (root.getVisibility() == View.VISIBLE) {
                        if (isshowSoft) {
                            isshowSoft = false;
                            isReply = false;
                            detailEdt.setHint(getString(R.string.we_detail_comment_edit));
                        }
                        root.scrollTo(0, 0);
                    }
                }
            }
        });
    }

    @Override
    public void update(Observable o, Object data) {
        // Each notification is cast to Event; only EVENT_CLICK_COMMENTS_ITEM is acted on.
        Event event = (Event) data;
        switch (event.code) {
            case WeDetailModel.EVENT_CLICK_COMMENTS_ITEM:
                // The floor number shown in the hint: 5 gives "回复 5楼 :", and sendReply then uses
                // index 4.
                clickPosition = (int) event.data;
                hint = "回复 " + clickPosition + "楼 :";
                detailEdt.setHint(hint);
                detailEdt.setFocusable(true);
                detailEdt.setFocusableInTouchMode(true);
                detailEdt.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(detailEdt, 0);
                // Set in the same call that asks for the keyboard, before the next layout pass,
                // which reads it when choosing the login "from" extra.
                isReply = true;
                break;
        }
    }

    @Override
    public void onLoadMore() {
        if (totalPages == 1) {
            T_StaticMethod.toast(this, R.string.no_more_info, Toast.LENGTH_SHORT).show();
            swipeToLoadLayout.setLoadingMore(false);
        } else if (page == totalPages) {
            T_StaticMethod.toast(this, R.string.no_more_info, Toast.LENGTH_SHORT).show();
            swipeToLoadLayout.setLoadingMore(false);
        } else if (page < totalPages) {
            page++;
            loadComments(page, limit);
        } else {
            swipeToLoadLayout.setLoadingMore(false);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ReportAgent.onEvent("Phone_ReturnButtonClick_PPC_wxy","from", "contentpage");
    }
    @Override
    protected void onPause() {
        super.onPause();
        destoryPopup();
        // startTime is 0 until the first onResume, so only time since the last resume is reported,
        // in whole seconds: 45,300 ms gives "45".
        if (startTime > 1000) {
            ReportAgent.onEvent("WePage_Staytime_wxy",
                    getResources().getString(R.string.stay_time),
                    (new Date().getTime() - startTime) / 1000 + "", "from",
                    "ContentPage");
        }
        T_StaticMethod.cancelToast();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showPopup();
        // Reset on each resume, so each visit is timed on its own.
        startTime = new Date().getTime();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the addObserver call in onCreate.
        WeDetailModel.getInstance().deleteObserver(this);
    }
}
