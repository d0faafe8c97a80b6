/*
 * Timed one-to-one chat screen. A background thread ticks once a second into timeHandler, which
 * counts mSecond down from 180, redraws the timer and, at zero, ends the chat with a dialog.
 * Messages are ChatDetailBean items inserted at adapter position 0 of a reversed list, so the
 * newest one sits at the bottom; the user's own text goes to the server through sendViewReply, and
 * friend messages arrive as local broadcasts from the push layer. Receiving one sets mReceiveMsg,
 * which later decides whether onDestroy uploads the chat duration. onDestroy also clears the
 * chat's preference keys, tells the server the chat ended and reports a duration bucket.
 */
package com.cytavio.treehole.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.jalmelio.account.AccountFactory;
import com.jalmelio.downloader.util.NetUtils;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;
import com.cytavio.treehole.Bean.ResponseBase;
import com.cytavio.treehole.R;
import com.cytavio.treehole.agent.statistic.ReportAgent;
import com.cytavio.treehole.chat.adapter.ChatDetailAdapter;
import com.cytavio.treehole.chat.bean.ChatDetailBean;
import com.cytavio.treehole.chat.bean.SenderBean;
import com.cytavio.treehole.chat.util.BitmapUtil;
import com.cytavio.treehole.chat.util.RecycleViewScrollHelper;
import com.cytavio.treehole.chat.view.ChatToolbar;
import com.cytavio.treehole.dialog.ChatQuitCheckDialog;
import com.cytavio.treehole.dialog.FinishChatDialog;
import com.cytavio.treehole.netRequest.NetRequest;
import com.cytavio.treehole.personal.UserModel;
import com.cytavio.treehole.ui.BaseActivity;
import com.cytavio.treehole.utils.ClickLimitUtils;
import com.cytavio.treehole.utils.CommUtils;
import com.cytavio.treehole.utils.MxPhotoAPI;
import com.cytavio.treehole.utils.PreUtils;
import com.cytavio.treehole.utils.RecordUtil;
import com.cytavio.treehole.utils.statusbar.AppStatusBarUtil;
import com.cytavio.treehole.write.bean.PublishImageBean;
import com.cytavio.treehole.write.entity.PickerPhotoPOJO;
import com.cytavio.treehole.write.view.SwipeBackLayout;
import com.cytavio.treehole.push.PushUtil;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used both as the picker's request code and as the result code that onActivityResult matches
     * on.
     */
    public static final int RESULT_CODE_TAKE_PHOTO = 1001;

    private RecyclerView mRecyclerView;
    private ChatToolbar mTitleBar;
    private TextView mSendView;
    private EditText mEditText;
    private LinearLayout mEditContainer;
    private ChatDetailAdapter mAdapter;
    private RequestManager mGlide;

    /**
     * Paging bounds checked by loadMoreData; both start at 0 here.
     */
    private int mMaxPage;
    private int mNextPage;
    /**
     * True while the next large layout gap should snap the list to the newest message; cleared
     * after one snap and re-armed when the gap closes.
     */
    private boolean isNeedScroll = true;
    private LinearLayoutManager mLayoutManager;
    private boolean isLoading;
    /**
     * Becomes true once a friend message arrives; gates sendChatRecord.
     */
    private boolean mReceiveMsg;

    ChatQuitCheckDialog chatQuitCheckDialog;

    FinishChatDialog finishChatDialog;

    protected SwipeBackLayout mSwipeBackLayout;

    /**
     * Seconds left in the chat, counted down from CHAT_TIME by timeHandler.
     */
    int mSecond;
    /**
     * Bound friend id read from preferences in onCreate; sent by sendChatRecord, then blanked in
     * onDestroy.
     */
    String friendId;
    /**
     * Stops the tick thread's loop and makes timeHandler ignore queued ticks; set at zero seconds
     * or on destroy.
     */
    boolean isFinishTime;

    /**
     * Chat length in seconds, also the base for the durations reported on exit.
     */
    final int CHAT_TIME = 180;

    TextView mTimeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppStatusBarUtil.setImmersiveStatusBar(this, true);
        setContentView(R.layout.user_msg_chat_detail_activity);
        mGlide = Glide.with(this);
        ReportAgent.onEvent("MessNotice_Arrive_PPC_wxy", "type", "bound", "way", "NoticeBar");
        // Friend messages from the push layer arrive through this receiver until onDestroy
        // unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter(PushUtil.ACTION_CHAT_MESSAGE));
        initView();
        initData();
        sentRecord();
        // Read after initView, so only later code such as sendChatRecord sees it.
        friendId = PreUtils.getString(this, "chat_friend_bind_id", "");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initData();
    }

    /**
     * Tags the chat-entry event as new or old user according to RecordUtil.isFirstInstall.
     */
    private void sentRecord() {
        if (RecordUtil.isFirstInstall(ChatDetailActivity.this)) {
            ReportAgent.onEvent("Chat_Enter_PPC_wxy", "user", "new");
        } else {
            ReportAgent.onEvent("Chat_Enter_PPC_wxy", "user", "old");
        }
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly; it opens the quit confirmation dialog.
        showQuitCheckDialog();
    }

    private void initView() {
        mSwipeBackLayout = this.findViewById(R.id.swipeBackLayout);
        mSwipeBackLayout.setDirectionMode(SwipeBackLayout.DIRECTION_RIGHT);
        mTitleBar = findViewById(R.id.detail_info_toolbar);
        mRecyclerView = findViewById(R.id.msg_list);
        mEditContainer = findViewById(R.id.edit_container);
        mEditText = findViewById(R.id.msg_edit);
        mSendView = findViewById(R.id.msg_send);
        mSendView.setOnClickListener(this);
        mAdapter = new ChatDetailAdapter(ChatDetailActivity.this, mGlide);
        mLayoutManager = new LinearLayoutManager(ChatDetailActivity.this);
        mLayoutManager.setStackFromEnd(true);
        // Reverse layout makes adapter position 0 the bottom row, so addDataFirst plus
        // scrollToPosition(0) shows the newest message.
        mLayoutManager.setReverseLayout(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mSecond = CHAT_TIME;
        mTimeText = findViewById(R.id.time_text);
        SpannableString spannableString = new SpannableString(String.format(getResources().getString(R.string.chat_time), mSecond));
        // Two text sizes: 9dp over characters 0 to 2 and 16dp from index 4 to the end, while index
        // 3 keeps the view's own size. The same spans are rebuilt on every tick.
        spannableString.setSpan(new AbsoluteSizeSpan(9, true), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(16, true), 4, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTimeText.setText(spannableString);
        final ViewTreeObserver viewTreeObserver = mEditContainer.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    // Compares the root view height with the bottom of the visible display frame;
                    // when more than 300 pixels are hidden, such as by a soft keyboard, the list
                    // jumps once to the newest message. Example: root 1920 and visible bottom 1100
                    // give 820, so it scrolls; a later gap of 0 re-arms isNeedScroll.
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                        int screenHeight = getWindow().getDecorView().getRootView().getHeight();
                        int heightDiff = screenHeight - (r.bottom);
                        if (heightDiff > 300) {
                            if (isNeedScroll) {
                                mLayoutManager.scrollToPosition(0);
                                isNeedScroll = false;
                            }
                        } else {
                            isNeedScroll = true;
                        }

                    }
                });
        mRecyclerView.addOnScrollListener(new RecycleViewScrollHelper(new RecycleViewScrollHelper.OnScrollPositionChangedListener() {
            @Override
            public void onScrollToTop() {
            }

            @Override
            public void onScrollToBottom() {
                // isLoading keeps repeated bottom-edge callbacks from starting more loads.
                if (!isLoading) {
                    loadMoreData();
                }
            }

            @Override
            public void onScrollToUnknown(boolean isTopViewVisible, boolean isBottomViewVisible) {

            }

            @Override
            public void scroll(int currentItemPos, RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }
        }));
        // Order matters: the tick thread starts first, then the topic item is inserted, then the
        // hello item at position 0 on top of it, so the hello message appears below the topic.
        startRun();
        sendTopicText();
        sendHelloText();
    }

    private void showFinishChatDialog() {
        // Created on first use and reused; released in onDestroy.
        if (finishChatDialog == null) {
            finishChatDialog = new FinishChatDialog(this);
        }
        finishChatDialog.show();
    }

    private void initData() {

    }

    private void loadMoreData() {
        // Only flags a load while the next page is within mMaxPage; with both fields at 0 the
        // first call sets isLoading.
        if (mNextPage <= mMaxPage) {
            isLoading = true;
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are only handled when ClickLimitUtils.canClick allows them.
        if (ClickLimitUtils.canClick()) {
            switch (v.getId()) {
                case R.id.add_image:
                    selectImage();
                    break;

                case R.id.msg_send:
                    sendTextLetter();
                    break;
            }
        }
    }

    private void showQuitCheckDialog() {
        if (chatQuitCheckDialog == null) {
            chatQuitCheckDialog = new ChatQuitCheckDialog(this);
        }
        chatQuitCheckDialog.show();
    }

    private void selectImage() {
        // Opens the photo picker for up to nine images, multi-select with camera and preview, no
        // crop, ratio 100; results come back through onActivityResult.
        PickerPhotoPOJO entity = new PickerPhotoPOJO();
        entity.enableCrop = false;
        entity.enablePreview = true;
        entity.isMultiMode = true;
        entity.isShowCamera = true;
        entity.compressRatio = 100;
        entity.requestCode = RESULT_CODE_TAKE_PHOTO;
        entity.maxSelectNum = 9;
        MxPhotoAPI.start(this, entity);
    }

    private void sendViewReply(String reply) {
        // Sends the text with the bound friend id from preferences, the account token and device
        // info.
        Call<ResponseBase> call = NetRequest.getHttpRequst().sendChatReply("v1/chat/reply", reply, PreUtils.getString(this, "chat_friend_bind_id", ""),
                AccountFactory.getJalmelioAccount().getToken(), CommUtils.getMoblieInfo(this));
        call.enqueue(new Callback<ResponseBase>() {
            @Override
            public void onResponse(Call<ResponseBase> call, Response<ResponseBase> response) {
                // Success is a body whose code equals "200", ignoring case; anything else,
                // including an empty body, shows the exit toast and closes the screen 2000 ms
                // later.
                if (response.body() != null && response.body().getCode().equalsIgnoreCase("200")) {

                } else {
                    Toast.makeText(ChatDetailActivity.this, R.string.chat_exit_toast, Toast.LENGTH_LONG).show();
                    // The new Handler uses the callback thread's looper, which for Retrofit on
                    // Android is the main thread.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ChatDetailActivity.this.finish();
                        }
                    }, 2000);
                }
            }

            @Override
            public void onFailure(Call<ResponseBase> call, Throwable t) {
                Toast.makeText(ChatDetailActivity.this, "网络不在状态，稍后再试~", Toast.LENGTH_SHORT).show();
                // Puts the failed text back in the box so it can be sent again; the bubble already
                // added stays in the list.
                mEditText.setText(reply);
            }
        });
    }

    private void sendChatRecord() {
        // Only uploaded when a friend message arrived during this chat.
        if (mReceiveMsg) {
            // Elapsed seconds, capped at CHAT_TIME; for example, mSecond 45 gives 135, and 0 gives
            // 180.
            int duration = CHAT_TIME - mSecond;
            if (duration >= CHAT_TIME) {
                duration = CHAT_TIME;
            }
            Call<ResponseBase> call = NetRequest.getHttpRequst().sendChatRecord("v1/chat/record", friendId, duration,AccountFactory.getJalmelioAccount().getToken(), CommUtils.getMoblieInfo(this));
            call.enqueue(new Callback<ResponseBase>() {
                @Override
                public void onResponse(Call<ResponseBase> call, Response<ResponseBase> response) {

                }

                @Override
                public void onFailure(Call<ResponseBase> call, Throwable t) {

                }
            });
        }
    }

    private void sendChatEnding() {
        // Results of this call are ignored either way.
        Call<ResponseBase> call = NetRequest.getHttpRequst().sendChatEnding("v1/chat/ending", AccountFactory.getJalmelioAccount().getToken(), CommUtils.getMoblieInfo(this));
        call.enqueue(new Callback<ResponseBase>() {
            @Override
            public void onResponse(Call<ResponseBase> call, Response<ResponseBase> response) {

            }

            @Override
            public void onFailure(Call<ResponseBase> call, Throwable t) {

            }
        });
    }

    private void sendTopicText() {
        ChatDetailBean bean = new ChatDetailBean();
        bean.type = "text";
        // A topic item carries only type and identity; no text or time is set.
        bean.identity = "topic";
        addLetter(bean);
    }

    private void sendHelloText() {
        ChatDetailBean bean = new ChatDetailBean();
        String topicIcon = PreUtils.getString(this, "chat_topic_icon", "");
        String chatId = RecordUtil.getChatId(this);
        // Falls back to the default hello string when RecordUtil has no chat id.
        if (TextUtils.isEmpty(chatId)) {
            chatId = getResources().getString(R.string.chat_hello_default_text);
        }
        bean.type = "text";
        // The chat id or its fallback fills the hello template; ctime is in seconds.
        bean.text = String.format(getResources().getString(R.string.chat_hello_text), chatId);
        bean.identity = "friend";
        bean.ctime = System.currentTimeMillis() / 1000;
        bean.avatar = topicIcon;
        addLetter(bean);
    }

    private void sendTextLetter() {
        String text = mEditText.getText().toString();
        // Empty input only shows a hint; nothing is added or sent.
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(ChatDetailActivity.this, "请输入聊天的内容哦~", Toast.LENGTH_SHORT).show();
            return;
        }
        ChatDetailBean data = new ChatDetailBean();
        data.type = "text";
        data.text = text;
        data.identity = "myself";
        data.ctime = System.currentTimeMillis() / 1000;
        // The box is cleared and the bubble added before the network call, so the message shows at
        // once.
        mEditText.setText("");
        addLetter(data);
        sendViewReply(text);
    }

    private void sendImageLetter(ChatDetailBean data) {

    }

    private void addLetter(ChatDetailBean data) {
        // Position 0 is the bottom row in the reversed list, hence the scroll to 0.
        mAdapter.addDataFirst(data);
        mLayoutManager.scrollToPosition(0);
    }

    private void addFriendLetter(ChatDetailBean data) {
        mAdapter.addDataFirst(data);
        clearChat();
        mLayoutManager.scrollToPosition(0);
        // Marks that the friend answered, which makes onDestroy upload the chat duration.
        mReceiveMsg = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches on the result code, not the request code.
        switch (resultCode) {

            case RESULT_CODE_TAKE_PHOTO:
                ArrayList<String> selectPhotoList = data.getStringArrayListExtra("outputList");
                // No selection returns without touching the list.
                if (selectPhotoList == null || selectPhotoList.size() == 0) {
                    return;
                }
                // Offline: only a toast is shown, and no image items are added.
                if (!NetUtils.isConnected(ChatDetailActivity.this)) {
                    Toast.makeText(ChatDetailActivity.this, "网络不在状态，稍后再试~", Toast.LENGTH_SHORT).show();
                    break;
                }
                for (int i = 0; i < selectPhotoList.size(); i++) {
                    ChatDetailBean bean = new ChatDetailBean();
                    bean.type = "images";
                    bean.images = new PublishImageBean("");
                    // Dimensions come from the local file: index 0 is the width, index 1 the
                    // height.
                    int[] size = BitmapUtil.getImageSize(selectPhotoList.get(i));
                    bean.images.width = size[0];
                    bean.images.height = size[1];
                    bean.identity = "myself";
                    SenderBean sender = new SenderBean();
                    // Sender is the signed-in user from UserModel.
                    sender.id = UserModel.getInstance().getUser().getUid();
                    sender.nickname = UserModel.getInstance().getUser().getNickname();
                    sender.avatar = UserModel.getInstance().getUser().getAvatar();
                    bean.sender = sender;
                    bean.ctime = System.currentTimeMillis() / 1000;
                    // Each image is inserted at position 0 and its upload started right away; the
                    // list scrolls once after the loop.
                    mAdapter.addDataFirst(bean);
                    uploadImage(bean, selectPhotoList.get(i));
                }
                mLayoutManager.scrollToPosition(0);
                break;
        }
    }

    private void uploadImage(final ChatDetailBean bean, String url) {

    }

    public static void startChat(Context context, String chatId, String chatName) {
        // Extras go under the friend_id and friend_name keys.
        Intent intent = new Intent(context, ChatDetailActivity.class);
        intent.putExtra("friend_id", chatId);
        intent.putExtra("friend_name", chatName);
        context.startActivity(intent);
    }

    private void clearChat() {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // sendChatRecord runs before friendId and the preference keys are blanked below, since it
        // sends friendId.
        sendChatRecord();
        // Stops the tick thread's loop and drops any tick still queued for timeHandler.
        isFinishTime = true;
        mReceiveMsg = false;
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        }
        if (finishChatDialog != null) {
            // Releases each lazily created dialog, including the two held by the toolbar.
            finishChatDialog.destoryDialog();
        }
        if (chatQuitCheckDialog != null) {
            chatQuitCheckDialog.destoryDialog();
        }
        if (mTitleBar != null) {
            mTitleBar.destroyReportDialog();
            mTitleBar.destroyChatQuitCheckDialog();
        }
        // Clears the chat binding and topic preferences so the next chat starts without them.
        PreUtils.setString(this, "chat_friend_bind_id", "");
        PreUtils.setString(this, "chat_topic_title", "");
        PreUtils.setString(this, "chat_topic_message", "");
        PreUtils.setString(this, "chat_topic_icon", "");
        friendId = "";
        // sendReportTime still reads mSecond, which is untouched here, so it reports this chat's
        // length.
        sendChatEnding();
        sendReportTime();
    }

    private SenderBean getLocalSenderBean() {
        SenderBean bean = new SenderBean();
        bean.id = UserModel.getInstance().getUser().getUid();
        return bean;
    }

    private void sendStatistics(String type) {
        MxStatisticsAgent.onEvent("V3_PriavteMess_Send_PPC_YZY", "type", type);
    }

    private void startRun() {
        // Tick source: every second it posts what=1 to timeHandler, and it exits at the first
        // check after isFinishTime turns true; a tick posted in the meantime is dropped by
        // timeHandler's own check.
        new Thread(new Runnable() {
            @Override
            public void run() {

                while (true) {
                    if (isFinishTime)
                        break;
                    try {
                        //设置睡眠时间
                        Thread.sleep(1000);
                        Message message = Message.obtain();
                        message.what = 1;
                        timeHandler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Created with the looper of the thread building the activity, the main thread, so ticks run
     * where the views may be updated.
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Drops ticks already queued when the chat ended.
                if (isFinishTime) {
                    return;
                }
                mSecond--;
                SpannableString spannableString = new SpannableString(String.format(getResources().getString(R.string.chat_time), mSecond));
                spannableString.setSpan(new AbsoluteSizeSpan(9, true), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new AbsoluteSizeSpan(16, true), 4, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mTimeText.setText(spannableString);

                // With ten seconds left, a custom toast is shown 80dp above the bottom edge.
                if (mSecond == 10) {
                    View toast = LayoutInflater.from(ChatDetailActivity.this).inflate(R.layout.chat_near_finish_toast, null);
                    Toast mToast = new Toast(ChatDetailActivity.this);
                    mToast.setDuration(Toast.LENGTH_LONG);
                    mToast.setView(toast);
                    mToast.setGravity(Gravity.BOTTOM, 0, CommUtils.dp2px(ChatDetailActivity.this, 80));
                    mToast.show();
                }
                // At zero: mark the chat finished, show the finish text, purge queued ticks and
                // open the finish dialog unless the activity is already finishing.
                if (mSecond == 0) {
                    isFinishTime = true;
                    mTimeText.setText(R.string.chat_finish);
                    timeHandler.removeMessages(1);
                    if (!isFinishing()) {
                        showFinishChatDialog();
                    }
                    return;
                }
            }
        }
    };

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the chat-message action is handled; the text and avatar come from the "message"
            // and "avatar" extras.
            switch (action) {
                case PushUtil.ACTION_CHAT_MESSAGE:
                    ChatDetailBean bean = new ChatDetailBean();
                    bean.type = "text";
                    bean.text = intent.getStringExtra("message");
                    bean.identity = "friend";
                    bean.avatar = intent.getStringExtra("avatar");
                    bean.ctime = System.currentTimeMillis() / 1000;
                    addFriendLetter(bean);
                    break;
            }
        }
    };

    private void sendReportTime() {
        // Buckets elapsed seconds; for example, mSecond 150 gives 30, reported as "10-30". A
        // duration of 0, or any value outside 1 to 180, sends nothing.
        int duration = CHAT_TIME - mSecond;
        String type = "";

        if (duration > 0 && duration <= 10) {
            type = "0-10";
        } else if (duration > 10 && duration <= 30) {
            type = "10-30";
        } else if (duration > 30 && duration <= 60) {
            type = "30-60";
        } else if (duration > 60 && duration <= 90) {
            type = "60-90";
        } else if (duration > 90 && duration <= 120) {
            type = "90-120";
        } else if (duration > 120 && duration <= 150) {
            type = "120-150";
        } else if (duration > 150 && duration <= 180) {
            type = "150-180";
        }
        if (!type.isEmpty()) {
            ReportAgent.onEvent("Chat_Time_PPC_wxy", "type", type);
        }
    }

}
