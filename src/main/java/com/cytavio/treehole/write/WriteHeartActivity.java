/*
 * Runs the screen where a user writes a post, picks a mood, optionally attaches images, chooses
 * whether it goes public or stays private, and submits it. onCreate builds the views and loads the
 * mood list from the cache in BaseDataConfig or from the network. Picked images each get a
 * placeholder card that is compressed, uploaded and then filled in. Each uploaded id goes into
 * mPicIdList. commitContents checks the network, the text and the login state, builds a JSON-style
 * id array from that list and posts everything, finishing with result code 100 for public posts
 * and 101 for private ones. The soft keyboard, the staged progress bar and the preview screen are
 * handled by listeners and a Handler on the main thread.
 */
package com.cytavio.treehole.write;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.jalmelio.account.AccountFactory;
import com.jalmelio.downloader.util.NetUtils;
import com.cytavio.treehole.Bean.MoodInfo;
import com.cytavio.treehole.Bean.RecommendTagsBean;
import com.cytavio.treehole.Bean.ResponseBase;
import com.cytavio.treehole.R;
import com.cytavio.treehole.TreeHoleApplication;
import com.cytavio.treehole.adapter.GalleryAdapter;
import com.cytavio.treehole.agent.statistic.ReportAgent;
import com.cytavio.treehole.configs.BaseDataConfig;
import com.cytavio.treehole.dialog.GiveupWriteDialog;
import com.cytavio.treehole.dialog.WriteCommitDialog;
import com.cytavio.treehole.netRequest.NetRequest;
import com.cytavio.treehole.personal.account.ui.AccountActivity;
import com.cytavio.treehole.ui.BaseActivity;
import com.cytavio.treehole.utils.CommUtils;
import com.cytavio.treehole.utils.DimenUtils;
import com.cytavio.treehole.utils.MxPhotoAPI;
import com.cytavio.treehole.utils.RecordUtil;
import com.cytavio.treehole.utils.T_StaticMethod;
import com.cytavio.treehole.wefragment.topic.bean.WeTopicInfo;
import com.cytavio.treehole.write.adapter.PublishConentAdapter;
import com.cytavio.treehole.write.bean.ImageBean;
import com.cytavio.treehole.write.bean.MainListCardBean;
import com.cytavio.treehole.write.bean.MainListCardContentBean;
import com.cytavio.treehole.write.bean.PublishImageBean;
import com.cytavio.treehole.write.bean.PublishMoodBean;
import com.cytavio.treehole.write.dialog.SecrectLoginDialog;
import com.cytavio.treehole.write.dialog.SetPermissionDialog;
import com.cytavio.treehole.write.entity.PickerPhotoPOJO;
import com.cytavio.treehole.write.utils.CompressionPredicate;
import com.cytavio.treehole.write.utils.Luban;
import com.cytavio.treehole.write.utils.OnCompressListener;
import com.cytavio.treehole.write.view.ItemDragCallback;
import com.cytavio.treehole.write.view.PublishImageCardView;
import com.cytavio.treehole.write.view.RecyclerViewItemTouchListener;
import com.dravotro.android.DravoTro;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Subscriber;

import us.feras.ecogallery.EcoGalleryAdapterView;

public class WriteHeartActivity extends BaseActivity implements View.OnClickListener, PublishConentAdapter.ItemClickListener {
    /**
     * Sent to the picker as its request code; onActivityResult matches it against both the result
     * code and the request code before reading the "outputList" paths.
     */
    private static final int REQUEST_CODE_MULTI_SELECT = 1001;

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both storage permissions are requested together by addImage, though isGetPermission checks
     * only the write permission to decide whether to ask.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    private Context mContext;
    private DravoTro gallery;
    private GalleryAdapter galleryAdapter;
    private EditText writeEdit;
    private View zhanwei;
    private ImageView selectImg;
    private TextView selectTxt;
    private TextView editCount;
    private TextView selectNotice;
    private TextView selectTopic;
    private TextView title;
    /**
     * True when the post goes to the public feed (flag 1 in the publish request), false for a
     * private post. Set by setSelected, toggled by the share button and read by commitContents,
     * onPause and the publish callback.
     */
    private boolean isSendtoWe = false;
    private Drawable inActiveDrawable, activeDrawable;
    private Button commit;
    private RelativeLayout closeBtn;
    /**
     * Mood list shown in the gallery; stays null until the cache or getMoods fills it, and then
     * commitContents sends an empty mood text.
     */
    private List<MoodInfo> heartMoods;
    private WriteCommitDialog writeCommitDialog;
    private GiveupWriteDialog giveupWriteDialog;
    private View commitLoadView;
    /**
     * Number of progress-bar steps; timeWidth is the screen width divided by times + 1 and is set
     * just before each submit.
     */
    final int times = 14;
    private int timeWidth;
    private int selectPosition;
    /**
     * Set on every resume and read by onPause to report how long the page stayed open.
     */
    private long startWriteTime;
    /**
     * Topic and mood passed in by the caller; either one forces a public post in setSelected, and
     * the mood also chooses the first gallery position in showMood.
     */
    private WeTopicInfo intentTopic;
    private MoodInfo intentMood;
    private SecrectLoginDialog secrectLoginDialog;
    private SetPermissionDialog setPermissionDialog;

    private RecyclerView mRecyclerView;
    private PublishConentAdapter mAdapter;
    private GridLayoutManager mGridLayoutManager;
    private PublishMoodBean mMoodData = new PublishMoodBean();
    /**
     * Rebuilt on every submit from mPicIdList into the string sent as the picture list.
     */
    private StringBuffer mPicList = new StringBuffer();
    /**
     * Server ids of finished uploads in the order they finished, not the order of the grid;
     * upLoadImageSuccess adds to it and deleteImage removes from it.
     */
    private List<String> mPicIdList = new ArrayList<String>();
    private RelativeLayout relativelayoutBottom;
    /**
     * Tracks whether the keyboard is considered open, so the layout listener scrolls once per
     * opening and resets once per closing.
     */
    private boolean isshowSoft = false;
    private int VirtualHeight;
    /**
     * Mood chosen at submit time, kept in a field so the publish callback can return it to the
     * caller under "Tag".
     */
    MoodInfo moodItem = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_heart);
        mContext = this;
        // Both extras are optional; null means no preset mood or topic.
        intentMood = (MoodInfo) getIntent().getSerializableExtra("selectMood");
        intentTopic = (WeTopicInfo) getIntent().getSerializableExtra("selectTopic");
        initView();
        // Moods cached by an earlier opening are reused; only a cold cache costs a network
        // request.
        if (BaseDataConfig.getInstance().getMoodTags() == null) {
            getMoods();
        } else {
            heartMoods = BaseDataConfig.getInstance().getMoodTags();
            showMood();
        }
    }

    public boolean isGetPermission(Activity context) {
        int permission = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Picks the gallery's first selection: the middle item by default (7 moods gives 7 / 2 = 3),
     * or the first mood whose text equals the passed-in mood's text. Selecting a position also
     * triggers galleryListener, which sets moodPosition and the edit hint.
     */
    private void showMood() {
        if (heartMoods != null) {
            selectPosition = heartMoods.size() / 2;
            if (intentMood != null) {
                for (int i = 0; i < heartMoods.size(); i++) {
                    MoodInfo itemMood = heartMoods.get(i);
                    if (itemMood.getTxt().equals(intentMood.getTxt())) {
                        selectPosition = i;
                        break;
                    }
                }
            }
            galleryAdapter = new GalleryAdapter(this, heartMoods);
            gallery.setAdapter(galleryAdapter);
            if (heartMoods != null) {
                gallery.setSelection(selectPosition);
            }
        }
    }

    /**
     * 通过网络获取心情列表
     */
    private void getMoods() {
        // Sends an empty string and the account token with the device info; a failure does
        // nothing, so the gallery stays empty and the post carries no mood.
        Call<RecommendTagsBean> call = NetRequest.getHttpRequst().getRecommendTags("v1/hole/type", "", AccountFactory
                .getJalmelioAccount().getToken(), CommUtils.getMoblieInfo(mContext));
        call.enqueue(new Callback<RecommendTagsBean>() {
            @Override
            public void onResponse(Call<RecommendTagsBean> call, retrofit2.Response<RecommendTagsBean> response) {
                if (response.body() != null && response.body().getData() != null) {
                    // The reply is cached before use so later openings of this screen take the
                    // showMood path directly in onCreate.
                    BaseDataConfig.getInstance().setMoodTags(response.body().getData());
                    heartMoods = BaseDataConfig.getInstance().getMoodTags();
                    showMood();
                }
            }

            @Override
            public void onFailure(Call<RecommendTagsBean> call, Throwable t) {

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 获取选择的图片
        switch (resultCode) {
            case REQUEST_CODE_MULTI_SELECT:
                // Each path gets a placeholder card with an empty id added before its upload
                // starts, so the grid shows all picked images at once and each card fills in as
                // its own upload finishes.
                ArrayList<String> list = data.getStringArrayListExtra("outputList");
                if (list != null && list.size() != 0) {
                    if (REQUEST_CODE_MULTI_SELECT == requestCode) {
                        //判断网络
                        if (!NetUtils.isConnected(this)) {
                            Toast.makeText(mContext, "网络不在状态，稍后再试~", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        for (int i = 0; i < list.size(); i++) {
                            PublishImageBean imageBean = new PublishImageBean("");
                            mAdapter.addData(imageBean);
                            uploadImage(imageBean, list.get(i));
                        }
                    }
                }
                break;
        }
    }

    /**
     * Wraps the compress-and-upload chain. On error the placeholder card is removed with a toast;
     * onNext copies the returned fields onto the same bean the adapter holds, and the refresh then
     * shows them.
     */
    private void uploadImage(final PublishImageBean data, String path) {
        uploadCompressImage(data, path, new Subscriber<PublishImageBean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(mContext, "图片上传失败", Toast.LENGTH_LONG).show();
                deleteImage(data);
            }

            @Override
            public void onNext(PublishImageBean publishImageBean) {
                data.id = publishImageBean.id;
                data.url = publishImageBean.url;
                data.height = publishImageBean.height;
                data.width = publishImageBean.width;
                data.mime = publishImageBean.mime;
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarted on each resume, so a later pause reports only the time since the last resume.
        startWriteTime = new Date().getTime();

    }

    private void initView() {
        relativelayoutBottom = this.findViewById(R.id.relativelayout_bottom);
        // A positive navigation bar height shows the spacer view and is also subtracted in the
        // keyboard check of buttonBeyondKeyboardLayout.
        VirtualHeight = CommUtils.getVirtualBarHeight(this);
        RelativeLayout selectBtn = this.findViewById(R.id.we_heart_select);
        selectNotice = this.findViewById(R.id.we_heart_select_notice);
        selectTopic = this.findViewById(R.id.we_heart_select_topic);
        zhanwei = this.findViewById(R.id.zhanwei);
        commitLoadView = this.findViewById(R.id.write_heart_commit_load_layout);
        if (VirtualHeight > 0) {
            zhanwei.setVisibility(View.VISIBLE);
        } else {
            zhanwei.setVisibility(View.GONE);
        }
        if (RecordUtil.isFirstToWrite(this)) {
            // 显示选择提示
            selectNotice.setVisibility(View.VISIBLE);
        }
        // Hidden before setSelected runs, so the topic label appears only when a topic was passed
        // in.
        selectTopic.setVisibility(View.GONE);
        Button zhanweiBtn = this.findViewById(R.id.we_detail_view);
        selectBtn.setOnClickListener(this);

        buttonBeyondKeyboardLayout(relativelayoutBottom, zhanweiBtn);

        selectImg = this.findViewById(R.id.we_heart_select_img);
        selectTxt = this.findViewById(R.id.we_heart_select_txt);
        editCount = this.findViewById(R.id.write_heart_edit_count);
        // setSelected must run before showInfoSelected because the icon and label shown depend on
        // the isSendtoWe value it computes.
        setSelected();
        showInfoSelected();

        title = this.findViewById(R.id.write_heart_title);
        commit = this.findViewById(R.id.write_heart_commit);
        closeBtn = this.findViewById(R.id.write_heart_close);
        closeBtn.setOnClickListener(this);
        commit.setOnClickListener(this);
        inActiveDrawable = getResources().getDrawable(R.drawable.write_unclick);
        activeDrawable = getResources().getDrawable(R.drawable.write_canclick);
        // The submit button starts in its inactive look; the text watcher switches it as text
        // appears or disappears.
        commit.setBackgroundDrawable(inActiveDrawable);
        writeEdit = this.findViewById(R.id.write_heart_edit);
        writeEdit.setOnClickListener(this);

        // 显示键盘
        writeEdit.setFocusable(true);
        writeEdit.setFocusableInTouchMode(true);
        writeEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(writeEdit, 0);

        // recyclerView
        mRecyclerView = this.findViewById(R.id.image_list);
        mAdapter = new PublishConentAdapter(this, mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);

        mGridLayoutManager = new GridLayoutManager(this, 3);
        initRecyclerView();

        // 插入默认的卡片。
        mAdapter.addEmptyImageData();

        mAdapter.addItemClickListener(this);
        // 心情选择
        gallery = findViewById(R.id.dravotro);
        gallery.setOnItemSelectedListener(new galleryListener());
        writeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The length shown is untrimmed, so text of only spaces lights the button and
                // shows a count, while commitContents trims and then rejects it as empty.
                if (s != null && s.length() > 0 && !TextUtils.isEmpty(writeEdit.getText().toString())) {
                    commit.setBackgroundDrawable(activeDrawable);
                    editCount.setText("已输入" + s.length() + "字");

                } else {
                    commit.setBackgroundDrawable(inActiveDrawable);
                    editCount.setText("");
                }
            }
        });
        // Drag support is only started by the long-press below, and only for image-type rows that
        // the adapter reports as movable.
        ItemTouchHelper.Callback callback = new ItemDragCallback(mAdapter);
        final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);
        mRecyclerView.addOnItemTouchListener(new RecyclerViewItemTouchListener(mRecyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
            }

            @Override
            public void onLongClick(RecyclerView.ViewHolder vh) {
                //如果item不是浮标   就可以拖动
                if (vh.getItemViewType() == PublishConentAdapter.TYPE_IMAGE) {
                    int layoutPosition = vh.getLayoutPosition();
                    if (mAdapter.isItemCanMove(layoutPosition)) {
                        itemTouchHelper.startDrag(vh);
                    }
                }
            }
        });

        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            Drawable mDrawable = getResources().getDrawable(R.drawable.item_divider);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The tested value is the span group (row) index from the lookup. Rows 0 and 1 get
                // a 13 dp right offset, and a row whose index plus one equals the span count (row
                // 2 of 3) gets none. Other layout managers get a bottom gap as wide as the divider
                // drawable.
                if (parent.getLayoutManager() instanceof GridLayoutManager) {
                    GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
                    int childPosition = parent.getChildAdapterPosition(view);

                    int spanCount = layoutManager.getSpanCount();

                    int spanIndex = layoutManager.getSpanSizeLookup().getSpanGroupIndex(childPosition, spanCount);

                    if (0 == spanIndex || 1 == spanIndex) {
                        outRect.right = DimenUtils.dp2px(13);
                    } else if (spanIndex + 1 == spanCount) {
                        outRect.right = 0;
                    }
                } else {
                    outRect.set(0, 0, 0, mDrawable.getIntrinsicWidth());
                }
            }

            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                // The grid layout draws nothing here; only a linear layout gets a divider drawn
                // under each visible child except the last.
                if (parent.getLayoutManager() instanceof GridLayoutManager) {

                } else {
                    final int right = parent.getWidth();
                    final int childCount = parent.getChildCount();

                    for (int i = 0; i < childCount - 1; i++) {
                        View child = parent.getChildAt(i);
                        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                        final int top = child.getBottom() + params.bottomMargin;
                        final int bottom = top + mDrawable.getIntrinsicHeight();
                        mDrawable.setBounds(0, top, right, bottom);
                        mDrawable.draw(c);
                    }
                }
            }
        });
    }

    private void setSelected() {
        // The intent extra wins when present; otherwise the last choice saved by RecordUtil is
        // used.
        isSendtoWe = getIntent().getBooleanExtra("isSendtoWe", RecordUtil.isSendToWe(this));
        // 捡起心情
        if (intentMood != null) {
            isSendtoWe = true;
        }
        if (intentTopic != null) {
            isSendtoWe = true;
            selectTopic.setVisibility(View.VISIBLE);
            selectTopic.setText("#" + intentTopic.getTag());
        }
    }

    private void showInfoSelected() {
        if (isSendtoWe) {
            selectImg.setImageResource(R.drawable.icom_write_state_open);
            selectTxt.setText(R.string.write_heart_btn_public);

        } else {
            selectImg.setImageResource(R.drawable.icom_write_state_private);
            selectTxt.setText(R.string.write_heart_btn_secrect);

        }
    }

    private void initRecyclerView() {
        ViewCompat.setBackground(mRecyclerView, null);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
    }

    @Override
    public void onClick(View v) {
        // The close button and the system back key both go through onBack, so both get the same
        // empty-text check and the same discard dialog.
        switch (v.getId()) {
            case R.id.write_heart_close:
                ReportAgent.onEvent("ReturnClick_PPC_wxy", "from", "written");
                onBack();
                break;
            case R.id.write_heart_commit:
                // isNotFastClick filters quick repeated taps; commitContents also disables the
                // button until the publish reply arrives.
                if (CommUtils.isNotFastClick()) {
                    commitContents();
                }
                break;
            case R.id.write_heart_edit:
                selectNotice.setVisibility(View.GONE);
                ReportAgent.onEvent("TextBox_Click_PPC_wxy");
                break;
            case R.id.we_heart_select:
                // 我要分享
                selectNotice.setVisibility(View.GONE);
                if (isSendtoWe) {
                    isSendtoWe = false;
                } else {
                    isSendtoWe = true;
                }

                // The toggled choice is saved so the next opening starts with it through
                // setSelected.
                RecordUtil.saveSendToWe(this, isSendtoWe);
                showInfoSelected();
                break;
            default:
                break;
        }
    }

    /**
     * Current progress step, reset to 0 before each submit and advanced by LoadLayout up to times.
     */
    private int loadStep = 0;

    /**
     * Created as a field while the activity is built on the main thread, so its messages run there
     * and LoadLayout may touch views. Message 100 drives the progress bar.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    LoadLayout();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Advances the submit progress bar one step every 10 ms until the step count reaches times
     * (14). The width is step × timeWidth, so with a 1080 px screen timeWidth is 1080 / 15 = 72
     * and the bar ends at 14 × 72 = 1008 px after about 140 ms. The counter is the field loadStep.
     */
    private void LoadLayout() {
        if (loadStep == times) {

        } else {
            loadStep++;
            android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(loadStep
                    * timeWidth, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            commitLoadView.setLayoutParams(params);
            handler.sendEmptyMessageDelayed(100, 10);
        }
    }

    private void commitContents() {
        // The trimmed text is both what is checked for emptiness and what is sent and counted in
        // reports.
        final String contents = writeEdit.getText().toString().trim();
        String connStatus = CommUtils.getConnStatus(this);
        // A status of "0" shows the no-network toast and stops before any login check.
        if (connStatus.equals("0")) {
            T_StaticMethod.toastBottom(mContext, R.string.l_check_download_no_network, Toast.LENGTH_SHORT)
                    .show();
        } else if (contents == null || contents.equals("")) {
            T_StaticMethod.toastBottom(mContext, R.string.write_heart_nocontents, Toast.LENGTH_SHORT)
                    .show();
        } else {

            int sendtoWeFlag = 0;
            // Public posts need a logged-in account: without one the login screen opens and
            // nothing is sent. Private posts from a logged-out user are held back only on the
            // first send, which shows the login dialog; later private sends go through without
            // logging in.
            if (isSendtoWe) {
                sendtoWeFlag = 1;
                if (!AccountFactory.getJalmelioAccount().isLogged()) {
                    Intent intent = new Intent(mContext, AccountActivity.class);
                    intent.putExtra("from", "SendToWorld");
                    RecordUtil.saveSendSecret(mContext);
                    mContext.startActivity(intent);
                    return;
                }
            } else {
                if (!AccountFactory.getJalmelioAccount().isLogged() && RecordUtil.isFisrstSend(mContext)) {
                    // 发布秘密时弹出登录dialog
                    RecordUtil.saveSendSecret(this);
                    if (secrectLoginDialog == null) {
                        secrectLoginDialog = new SecrectLoginDialog(this);
                    }
                    secrectLoginDialog.show();
                    return;
                }
            }
            // From here the submit is committed; the button stays unclickable until onResponse or
            // onFailure restores it.
            commit.setClickable(false);
            int displayWidth = CommUtils.getDisplayWidth();
            timeWidth = displayWidth / (times + 1);
            loadStep = 0;
            // 动画加载
            handler.sendEmptyMessage(100);
            // 心情
            if (heartMoods != null) {
                // moodPosition comes from the gallery's selection callback, so it is the mood the
                // user last stopped on.
                moodItem = heartMoods.get(moodPosition);
            }
            // No uploaded ids sends an empty string. With ids a and b the loop builds ["a","b",],
            // the trailing comma is removed and ] closes it, giving ["a","b"].
            if (mPicIdList.size() == 0){
                mPicList.setLength(0);
                mPicList.append("");
            }else {
                mPicList.setLength(0);
                mPicList.append("[");
                for (int i = 0; i < mPicIdList.size(); i++) {
                    mPicList.append("\"");
                    mPicList.append(mPicIdList.get(i));
                    mPicList.append("\"");
                    mPicList.append(',');
                }
                if (mPicList.indexOf(",") != -1) {
                    mPicList.deleteCharAt(mPicList.length() - 1);
                }
                mPicList.append("]");
            }
            // 上网埋点
            if (RecordUtil.isFirstInstall(getApplicationContext())) {
                //新用户完成发布数
                ReportAgent.onEvent("Newer_Submit_wxy");
                //新用户进入写心情页
                ReportAgent.onEvent("Newer_Written_wxy ");
            }
            // Counts only finished uploads, since ids are added when an upload succeeds.
            int picCount = mPicIdList.size();
            ReportAgent.onEvent("Submit_PPC_wxy", "PicCount", "" + picCount, "wordscount", "" + contents.length());
            ReportAgent.onEvent("Written_PPC_wxy");
            if (moodItem != null) {
                ReportAgent.onEvent("Emotion_Choosen_wxy", "face", moodItem.getReport());
            }
            // The id list is emptied only once the post is accepted, so a failed submit can be sent
            // again with its images; mPicList holds the value actually sent.
            String topicTag = "";
            String topicId = "";
            if (intentTopic != null) {
                topicTag = intentTopic.getTag();
                topicId = intentTopic.getId();
            }
            Call<ResponseBase> request_content = NetRequest.getHttpRequst().getPublishResponse("v1/hole/publish",
                    contents, (moodItem != null) ? moodItem.getTxt() : "", topicTag, topicId, sendtoWeFlag, mPicList.toString(), AccountFactory.getJalmelioAccount()
                            .getToken(), CommUtils.getMoblieInfo(mContext));
            request_content.enqueue(new Callback<ResponseBase>() {
                @Override
                public void onResponse(Call<ResponseBase> call, retrofit2.Response<ResponseBase> response) {
                    commit.setClickable(true);
                    // An error status or a code other than "200" fails as onFailure does.
                    if (response.body() == null || !"200".equals(response.body().getCode())) {
                        T_StaticMethod.toastBottom(mContext, R.string.network_request_fail, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // After a public post the caller receives result 100 with the chosen mood;
                    // after a private post the text is cleared, a shared flag in BaseDataConfig is
                    // set and the result is 101. Either way the screen closes through the
                    // overridden finish.
                    mPicIdList.clear();
                    if (isSendtoWe) {
                        ReportAgent.onEvent("SendToWe_PPC_wxy", "PicCount", "" + picCount, "wordscount", ""
                                + contents.length());
                        Intent intent = new Intent();
                        intent.putExtra("Tag", moodItem);
                        setResult(100, intent);
                        finish();
                        T_StaticMethod.toast(mContext, R.string.write_heart_success, Toast.LENGTH_SHORT).show();

                    } else {
                        ReportAgent.onEvent("SendToMe_PPC_wxy", "PicCount", "" + picCount, "wordscount", ""
                                + contents.length());
                        T_StaticMethod.toast(mContext, R.string.write_heart_tome, Toast.LENGTH_SHORT).show();
                        writeEdit.getText().clear();
                        BaseDataConfig.SECRECT_TO_WRITE_CHANGED_RESQUEST_CODE = true;
                        setResult(101);
                        finish();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBase> call, Throwable t) {
                    commit.setClickable(true);
                    T_StaticMethod.toastBottom(mContext, R.string.network_request_fail, Toast.LENGTH_SHORT).show();

                }
            });

        }

    }

    private void showPublishDialog() {
        if (writeCommitDialog == null) {
            writeCommitDialog = new WriteCommitDialog(mContext);
        }
        writeCommitDialog.show();
    }

    /**
     * Text that is empty before trimming closes the screen at once; any text, even spaces, reports
     * the cancel and asks through the discard dialog instead of closing.
     */
    public void onBack() {
        String contents = writeEdit.getText().toString();
        if (contents == null || contents.equals("")) {
            ReportAgent.onEvent("Cancel_PPC_wxy", "status", "Nocontent");
            finish();
        } else {
            // 写心情页注销
            ReportAgent.onEvent("Written_PPC_wxy");
            if (RecordUtil.isFirstInstall(getApplicationContext())) {
                //新用户进入写心情页
                ReportAgent.onEvent("Newer_Written_wxy ");
            }
            ReportAgent.onEvent("Cancel_PPC_wxy", "status", "Havecontent");
            showNoticeDialog();
        }
    }

    private void showNoticeDialog() {
        if (giveupWriteDialog == null) {
            giveupWriteDialog = new GiveupWriteDialog(mContext);
        }
        giveupWriteDialog.show();
    }

    @Override
    public void onBackPressed() {
        ReportAgent.onEvent("Phone_ReturnButtonClick_PPC_wxy", "from", "written");
        onBack();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 埋点
        if (startWriteTime > 1000) {
            if (isSendtoWe) {
                ReportAgent.onEvent("WrittenPage_Staytime_wxy", getResources().getString(R.string.stay_time), ""
                        + (new Date().getTime() - startWriteTime) / 1000, "from", "we");
            } else {
                ReportAgent.onEvent("WrittenPage_Staytime_wxy", getResources().getString(R.string.stay_time), ""
                        + (new Date().getTime() - startWriteTime) / 1000, "from", "me");
            }
        }
    }

    @Override
    public void finish() {
        // Every close, including the ones after publishing, slides the screen out at the bottom.
        super.finish();
        overridePendingTransition(0, R.anim.slide_bottom_to_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialogs are only created when first shown, so each one is cleaned up only if it
        // exists.
        if (writeCommitDialog != null) {
            writeCommitDialog.destoryDialog();
        }
        if (giveupWriteDialog != null) {
            giveupWriteDialog.destoryDialog();
        }
    }

    /**
     * Last position chosen in the mood gallery; read by commitContents to pick the mood to send.
     */
    private int moodPosition;

    private class galleryListener implements EcoGalleryAdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(EcoGalleryAdapterView<?> ecoGalleryAdapterView, View view, int position, long l) {
            moodPosition = position;
            // Each selection also changes the edit hint to that mood's description, so heartMoods
            // must be loaded before the gallery has an adapter, which showMood ensures.
            writeEdit.setHint(heartMoods.get(position).getDesc());
        }

        @Override
        public void onNothingSelected(EcoGalleryAdapterView<?> ecoGalleryAdapterView) {

        }
    }

    @Override
    public void previewImage(int pos) {
        // findViewByPosition returns null for a card scrolled out of view, and the instanceof
        // check then skips the preview.
        View itemView = mGridLayoutManager.findViewByPosition(pos);
        if (itemView instanceof PublishImageCardView) {
            PublishImageCardView cardView = (PublishImageCardView) itemView;
            Drawable drawable = cardView.getSrcDrawable();
            // Only a card whose image has finished loading as a bitmap, Glide bitmap or GIF opens
            // the preview; otherwise the user is told the image is still uploading.
            if (drawable != null && (drawable instanceof BitmapDrawable || drawable instanceof GlideBitmapDrawable ||
                    drawable instanceof GifDrawable)) {
                // The drawables go through a static field of ImageFullScreenActivity rather than
                // the intent, while data, index and rectangles go as extras; the preview opens
                // with no transition.
                ImageFullScreenActivity.drawables = this.getDrawables();
                Intent intent = new Intent(this, ImageFullScreenActivity.class);
                intent.putExtra("data", formatData());
                intent.putExtra("index", pos);
                intent.putExtra("rect", getRects());
                intent.putExtra("share", false);
                startActivity(intent);
                overridePendingTransition(0, 0);
            } else {
                Toast.makeText(this, "图片上传中...", Toast.LENGTH_SHORT).show();
            }


        }
    }

    /**
     * Converts each image bean currently in the grid, with the add card left out by getMoodData,
     * into an ImageBean inside the card structure the preview screen reads.
     */
    public MainListCardBean formatData() {
        MainListCardBean bean = new MainListCardBean();
        MainListCardContentBean content = new MainListCardContentBean();
        ArrayList<ImageBean> images = new ArrayList<>();
        List<PublishImageBean> publishImages = getMoodData().images;
        for (int i = 0; i < publishImages.size(); i++) {
            PublishImageBean publishImageBean = publishImages.get(i);
            ImageBean imageBean = publishImageBean.format();
            images.add(imageBean);
        }
        content.images = (images);
        bean.content = content;
        return bean;
    }

    /**
     * Returns null unless the adapter holds images. The array has one slot per attached child
     * view, and a slot stays null when that child is not an image card.
     */
    private Drawable[] getDrawables() {
        Drawable[] drawables = null;
        if (mAdapter.getContentType() == PublishConentAdapter.TYPE_IMAGE) {
            drawables = new Drawable[mGridLayoutManager.getChildCount()];
            for (int i = 0; i < mGridLayoutManager.getChildCount(); i++) {
                View view = mGridLayoutManager.getChildAt(i);
                if (view instanceof PublishImageCardView) {
                    drawables[i] = ((PublishImageCardView) view).getSrcDrawable();
                }
            }
        }
        return drawables;
    }

    /**
     * Returns null unless the adapter holds images; otherwise it lists the screen rectangles of
     * the image cards found, which the preview uses to place its transition.
     */
    public ArrayList<Rect> getRects() {
        ArrayList<Rect> list = null;
        if (mAdapter.getContentType() == PublishConentAdapter.TYPE_IMAGE) {
            list = new ArrayList<>();
            for (int i = 0; i < mGridLayoutManager.getChildCount(); i++) {
                View view = mGridLayoutManager.findViewByPosition(i);
                if (view instanceof PublishImageCardView) {
                    list.add(((PublishImageCardView) view).getRect());
                }
            }
        }

        return list;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty results mean the request was cancelled.
        boolean hasAllGranted = grantResults.length > 0;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                hasAllGranted = false;
                // When a permission is denied and the system will not show a rationale, as after
                // the user chose not to be asked again, the dialog that points to the settings is
                // shown instead; the picker opens only when every permission was granted.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    if (setPermissionDialog == null) {
                        setPermissionDialog = new SetPermissionDialog(this);
                    }
                    setPermissionDialog.show();
                }
            }
        }
        if (hasAllGranted) {
            multiSelectImage();
        }
    }

    @Override
    public void addImage() {
        // Asks for storage permission first; the picker then opens from onRequestPermissionsResult
        // once everything is granted.
        if (!isGetPermission(this)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        } else {
            multiSelectImage();
        }

    }

    @Override
    public void deleteImage(PublishImageBean data) {
        mAdapter.removeData(data);
        if (mPicIdList.indexOf(data.id) != -1) {
            mPicIdList.remove(mPicIdList.indexOf(data.id));
        }
        if (mAdapter.getData().size() == 0 || mAdapter.isOnlyAddImage()) {
            updateUI();
        }
    }

    private void updateUI() {
    }

    /**
     * Compresses the picked image into the app's compressimage/image folder on external storage
     * and then uploads it. The folder and an entry named .nomedia in its parent are created if
     * they don't exist yet.
     */
    public void uploadCompressImage(final PublishImageBean data, final String path, final
    Subscriber<PublishImageBean> subscriber) {
        String targetPath = Environment.getExternalStorageDirectory().toString() + "/treehole/compressimage/";

        String imagePath = targetPath + "image/";

        File imageFile = new File(imagePath);
        if (!imageFile.exists()) {
            imageFile.mkdirs();
        }

        File nomedia = new File(targetPath + ".nomedia");
        if (!nomedia.exists()) {
            nomedia.mkdir();
        }

        Luban.with(TreeHoleApplication.getInstance())
                .load(path)
                .ignoreBy(100)
                .setTargetDir(imagePath)
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        // If compression leaves no output file, or reports an error, the original
                        // picked file is uploaded instead, so a failed compression never stops the
                        // upload.
                        if (!file.exists()) {
                            file = new File(path);
                        }
                        uploadImage(data, "ktime", "ktime", file, subscriber);
                    }

                    @Override
                    public void onError(Throwable e) {
                        File file = new File(path);
                        uploadImage(data, "ktime", "ktime", file, subscriber);
                    }
                }).launch();
    }

    /**
     * Sends the file under the type image/png with the given title and description; the compress
     * step passes "ktime" for both.
     */
    public void uploadImage(final PublishImageBean data, String title, String desc, File file, final
    Subscriber<PublishImageBean> subscriber) {
        RequestBody imgFile = RequestBody.create(MediaType.parse("image/png"), file);

        Call<PublishImageBean> call = NetRequest.getHttpRequst().uploadImageFile("v1/image/add", title, desc, imgFile);
        call.enqueue(new Callback<PublishImageBean>() {
            @Override
            public void onResponse(Call<PublishImageBean> call, retrofit2.Response<PublishImageBean> response) {
                // Only an HTTP 200 with a data body fills the card and records its id. Any other
                // answer, or a network failure, goes to the subscriber's error (the card is removed).
                if (response.code() == 200 && response.body() != null && response.body().data != null) {
                    upLoadImageSuccess(data, response);
                } else {
                    subscriber.onError(new Exception("upload failed: " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<PublishImageBean> call, Throwable t) {
                subscriber.onError(t);
            }
        });
    }

    /**
     * Writes the server fields into the same bean the adapter holds, so notifyDataSetChanged is
     * enough for the card to show the uploaded image.
     */
    private void upLoadImageSuccess(PublishImageBean pb, retrofit2.Response<PublishImageBean> response) {
        if (response.body() != null && response.body().data != null) {
            pb.id = response.body().data.id;
            pb.url = response.body().data.url;
            pb.height = response.body().data.height;
            pb.width = response.body().data.width;
            pb.mime = response.body().data.mime;
            // Only ids added here are sent on submit, so an image still uploading when the user
            // submits is not included, nor one whose card was deleted while it uploaded.
            if (mAdapter.getData().contains(pb)) {
                mPicIdList.add(response.body().data.id);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    private void multiSelectImage() {
        // getMoodData counts only real images, so the add card does not use up the limit.
        if (getMoodData().images.size() >= PublishConentAdapter.MAX_IMAGE_NUM) {
            Toast.makeText(this, "最多选择3张图片哦~", Toast.LENGTH_SHORT).show();
        } else {
            // The keyboard is hidden first so it does not stay over the picker.
            hideSoftInput();
            PickerPhotoPOJO photoPOJO = new PickerPhotoPOJO();
            photoPOJO.enableCrop = false;//是否裁剪
            photoPOJO.enablePreview = true;//是否预览
            photoPOJO.isMultiMode = true;//是否多选
            photoPOJO.isShowCamera = true;//是否显示照相机
            photoPOJO.compressRatio = 100;//图片压缩比例
            photoPOJO.requestCode = REQUEST_CODE_MULTI_SELECT;
            // The adapter count includes the add card, which the + 1 offsets: with a limit of N
            // and two images plus the add card (count 3), N − 3 + 1 = N − 2 more may be picked.
            if (mAdapter.getItemCount() == 0) {
                photoPOJO.maxSelectNum = PublishConentAdapter.MAX_IMAGE_NUM;//图片最大选择数
            } else {
                photoPOJO.maxSelectNum = PublishConentAdapter.MAX_IMAGE_NUM - mAdapter.getItemCount() + 1;
            }
            MxPhotoAPI.start(this, photoPOJO);
        }

    }

    /**
     * Refills the one shared mMoodData on every call, so each caller gets a fresh view of the grid
     * but the same object. Returns null only when its images list is null; the callers read images
     * without checking.
     */
    private PublishMoodBean getMoodData() {
        if (mMoodData.images == null) {
            return null;
        } else {
            mMoodData.images.clear();
        }
        if (mAdapter.getContentType() == PublishConentAdapter.TYPE_IMAGE) {
            mMoodData.type = "images";
            // The double cast changes the element type of the adapter's list so it can be added;
            // the add card is then removed so only real images remain.
            mMoodData.images.addAll((List<PublishImageBean>) (List<?>) mAdapter.getData());
            if (mMoodData.images.contains(mAdapter.mAddImageBean)) {
                mMoodData.images.remove(mAdapter.mAddImageBean);
            }
        } else {
            mMoodData.type = "text";
        }
        return mMoodData;
    }

    /**
     * 隐藏输入法
     *
     * @method hideSoftInput
     */
    public void hideSoftInput() {
        // Without a focused view there is no window token to use, so nothing is hidden.
        View focusView = getCurrentFocus();
        if (focusView != null) {
            InputMethodManager imm = (InputMethodManager) focusView.getContext().getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusView.getApplicationWindowToken(), 0);
        }
    }

    /**
     * Watches layout changes to detect the soft keyboard and scrolls the root so the given button
     * stays visible above it, shrinking the edit box while the keyboard is open.
     */
    private void buttonBeyondKeyboardLayout(final View root, final View button) {
        //监听根布局的视图变化
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private Rect r = new Rect();

            @Override
            public void onGlobalLayout() {
                //获取当前界面可视部分
                root.getWindowVisibleDisplayFrame(r);
                //获取根布局的高度
                int screenHeight = root.getHeight();
                //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
                int heightDifference = screenHeight - VirtualHeight - r.bottom;
                if (heightDifference > 100) {
                    //软键盘显示
                    int[] location = new int[2];
                    // 获取button在窗体的坐标
                    button.getLocationInWindow(location);
                    if (!isshowSoft) {
                        // 计算root滚动高度，使button显示在可见区域
                        int scrollHeight = (location[1] + button.getHeight()) - r.bottom;
                        root.scrollTo(0, scrollHeight);
                        isshowSoft = true;
                        writeEdit.setMaxLines(6);

                    }
                } else {
                    //软键盘隐藏
                    if (root.getVisibility() == View.VISIBLE) {
                        if (isshowSoft) {
                            isshowSoft = false;
                            // Restores the long line limit so the edit box can grow again once the
                            // keyboard is gone; the scroll resets only while the root is visible.
                            writeEdit.setMaxLines(300);
                        }
                        root.scrollTo(0, 0);
                    }
                }
            }
        });
    }
}
