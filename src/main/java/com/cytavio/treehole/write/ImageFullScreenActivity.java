/*
 * Shows a post's images full screen in a swipeable pager. It builds one fragment per image, or per
 * option for an image vote, from a card passed in the launching Intent. Each fragment can also get
 * a start rectangle and a drawable that the caller handed over through the static drawables array.
 * After the first layout, the selected fragment animates in, and the back key animates the current
 * fragment out. The download button fetches the current image's URL on a background thread and
 * saves it to a local folder.
 */
package com.cytavio.treehole.write;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelio.sdk.statistics.MxStatisticsAgent;
import com.cytavio.treehole.R;
import com.cytavio.treehole.write.adapter.ImageFullScreenAdapter;
import com.cytavio.treehole.write.bean.ImageBean;
import com.cytavio.treehole.write.bean.MainListCardBean;
import com.cytavio.treehole.write.bean.VoteOptionBean;
import com.cytavio.treehole.write.fragment.ImageFullScreenFragment;
import com.cytavio.treehole.write.utils.Commen;
import com.cytavio.treehole.write.utils.UserPortraitUtils;
import com.cytavio.treehole.write.view.HackyViewPager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 全屏幕，fragment动画打开 关闭
 */
public class ImageFullScreenActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ImageFullScreenAdapter mAdapter;


    private View mContentView;
    private String mId;
    private MainListCardBean mData;

    private HackyViewPager mImagePager;
    private TextView mPageNumTextView;
    private int selectedIndex = 0;

    /**
     * Read from the "share" extra, defaulting to true; when false, the download and more buttons
     * are hidden.
     */
    public boolean mNeedShare;

    public static final String KEY_RECT = "rect";

    /**
     * Screen rectangles from the KEY_RECT extra, matched to images by index; the list is cleared
     * once the fragments have taken their entries.
     */
    private ArrayList<Rect> rects;
    /**
     * Hand-off slot the launching code fills before starting this activity; onCreate copies it and
     * sets it back to null, so each launch uses it at most once.
     */
    public static Drawable[] drawables;
    /**
     * Private copy of the handed-over drawables, matched to fragments by index and dropped after
     * the fragments are built.
     */
    private Drawable[] drawablesLocal;

    /**
     * Pages in pager order; transformOut and the layout listener look fragments up here by pager
     * position.
     */
    ArrayList<ImageFullScreenFragment> imageFullScreenFragments = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        mContentView = findViewById(R.id.fullscreen_content);

        // Without a card or its content there is nothing to show, so the activity reports failure
        // and closes before any view setup.
        mData = (MainListCardBean ) getIntent().getSerializableExtra("data");
        if (mData == null||mData.content==null) {
            Toast.makeText(ImageFullScreenActivity.this, "打开失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        rects = getIntent().getParcelableArrayListExtra(KEY_RECT);
        mId = getIntent().getStringExtra("id");

        // Index of the page to open on, defaulting to the first.
        selectedIndex = getIntent().getIntExtra("index", 0);

        mNeedShare = getIntent().getBooleanExtra("share", true);

        // Copying under a lock on the array and then clearing the static field takes the drawables
        // out of the shared slot. Clone copies only the array, so the same drawable objects are
        // shared.
        if(drawables!=null){
            synchronized (drawables) {
                drawablesLocal = drawables.clone();
            }
            drawables = null;
        }

        initView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Status bar overlay, faded in or hidden by showGradient.
     */
    View status_bar;

    private void initView() {

        status_bar = findViewById(R.id.status_bar);
        // Starts fully transparent but visible, so later alpha animations can show it.
        status_bar.setAlpha(0f);
        status_bar.setVisibility(View.VISIBLE);

        mPageNumTextView = findViewById(R.id.text_page_num);
        // The counter is set only when there is more than one image; for example, opening index 2
        // of 5 images shows "3/5".
        if (mData.content.images.size() > 1) {
            mPageNumTextView.setText((selectedIndex + 1) + "/" + mData.content.images.size());
        }
        mAdapter = new ImageFullScreenAdapter(getSupportFragmentManager());
        mImagePager = findViewById(R.id.image_pager);
        mImagePager.setAdapter(mAdapter);
        mImagePager.addOnPageChangeListener(this);
        findViewById(R.id.btn_more).setOnClickListener(this);
        findViewById(R.id.btn_download).setOnClickListener(this);
        if (!mNeedShare) {
            findViewById(R.id.btn_download).setVisibility(View.INVISIBLE);
            findViewById(R.id.btn_more).setVisibility(View.INVISIBLE);
        }



        // An image vote builds its pages from the vote options; any other format builds them from
        // the image list.
        if(mData.content!=null) {
            if( "vote_images".equals(mData.content.format)&&mData.content.votes!=null)
                initFragmentsForVote(mData.content.votes.options, rects);
            else
                initFragments(mData.content.images, rects);
        }else
            initFragments(mData.content.images, rects);

        mAdapter.setData(imageFullScreenFragments);

        // The pager opens on the requested page before the entry animation looks that page's
        // fragment up.
        mImagePager.setCurrentItem(selectedIndex);

        mImagePager.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first, so the entry animation runs only
                        // after the first layout pass and only once.
                        mImagePager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        if (imageFullScreenFragments != null && selectedIndex < imageFullScreenFragments.size()) {
                            ImageFullScreenFragment fragment = imageFullScreenFragments.get(selectedIndex);
                            fragment.transformIn();
                        }
                    }
                });
    }

    /**
     * Builds one fragment per vote option. The i-th rectangle and drawable go to the i-th fragment
     * when they exist, and only the fragment at selectedIndex is marked to animate in. An empty or
     * null list adds no fragments.
     */
    public void initFragmentsForVote(List<VoteOptionBean> mImages, ArrayList<Rect> mImagesRect) {
        if (mImages != null && mImages.size() > 0) {
            for (int i = 0; i < mImages.size(); i++) {
                VoteOptionBean imageBean = mImages.get(i);

                ImageFullScreenFragment fragment = new ImageFullScreenFragment();
                fragment.setDataVote(imageBean);
                if (mImagesRect != null && mImagesRect.size() > 0 && i < mImagesRect.size()) {
                    fragment.setRect(mImagesRect.get(i));
                }
                if(drawablesLocal!=null && drawablesLocal.length > 0 && i<drawablesLocal.length)
                    fragment.setDrawable(drawablesLocal[i]);
                if (i == selectedIndex) {
                    fragment.isTranslatinIn = true;
                }
                imageFullScreenFragments.add(fragment);
            }
            // Both hand-off collections are let go once every fragment has its share.
            drawablesLocal = null;
            if (mImagesRect != null) mImagesRect.clear();
        }
    }

    /**
     * Same construction as initFragmentsForVote, but for plain images, filling in each image's
     * large version first when needed.
     */
    public void initFragments(ArrayList<ImageBean> mImages, ArrayList<Rect> mImagesRect) {
        if (mImages != null && mImages.size() > 0) {
            for (int i = 0; i < mImages.size(); i++) {
                ImageBean imageBean = mImages.get(i);

                // fall back to the original image when no large version is given
                if (imageBean.large.url == null || imageBean.large.url.equals("")) {
                    imageBean.large.url = imageBean.url;
                    imageBean.large.geo.width = imageBean.info.width;
                    imageBean.large.geo.height = imageBean.info.height;
                }

                ImageFullScreenFragment fragment = new ImageFullScreenFragment();
                fragment.setData(imageBean);
                if (mImagesRect != null && mImagesRect.size() > 0 && i < mImagesRect.size()) {
                    fragment.setRect(mImagesRect.get(i));
                }
                if(drawablesLocal!=null && drawablesLocal.length > 0 && i<drawablesLocal.length)
                    fragment.setDrawable(drawablesLocal[i]);
                if (i == selectedIndex) {
                    fragment.isTranslatinIn = true;
                }
                imageFullScreenFragments.add(fragment);
            }
            drawablesLocal = null;
            if (mImagesRect != null) mImagesRect.clear();
        }
    }

    /**
     * Starts the exit animation of the current page and returns early if the views or the fragment
     * list are not set up.
     */
    public void transformOut() {
        if (mContentView == null || mImagePager == null || imageFullScreenFragments == null) {
            return;
        }

        mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        int item = mImagePager.getCurrentItem();
        // While the current fragment is still animating, the request is ignored. A page index with
        // no fragment closes the activity at once.
        if (item < imageFullScreenFragments.size()) {
            ImageFullScreenFragment fragment = imageFullScreenFragments.get(item);
            if (fragment.isAninationing()) {

            } else {
                // The background is cleared before the fragment's exit animation runs.
                fragment.changeBg(0);
                fragment.transformOut();
            }

        } else {
            exit();

        }
    }

    private void exit() {
        ImageFullScreenActivity.this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and replaced by the animated exit, instead of closing the activity
        // straight away.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            transformOut();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // Keeps the counter in step with swipes, using the same rule as initView: selecting
        // position 0 of 4 images shows "1/4".
        if (mData.content.images.size() > 1) {
            mPageNumTextView.setText((position + 1) + "/" + mData.content.images.size());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // Both buttons also report an interaction name and the card's labels to
            // UserPortraitUtils after starting their action.
            case R.id.btn_download:
                saveImage();
                UserPortraitUtils.userPortaitInteraction("下载");
                UserPortraitUtils.userPortaitInterest(mData.getLabs());
                break;
            case R.id.btn_more:
                openShareActivity();
                UserPortraitUtils.userPortaitInteraction("分享");
                UserPortraitUtils.userPortaitInterest(mData.getLabs());
                break;

            default:
                break;
        }
    }

    /**
     * 保存图片
     */
    private void saveImage() {
        // Logs the click, then downloads off the UI thread, because saveBitmapToLocal makes a
        // blocking network request.
        MxStatisticsAgent.onEvent("DownPic_Click_PPC_YZY");
        new Thread() {

            @Override
            public void run() {

                try {
                    // Failures are silent; the success toast appears only when saveBitmapToLocal
                    // returns true, and it is posted back to the UI thread.
                    if (!saveBitmapToLocal()) {
                        return;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Toast.makeText(ImageFullScreenActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (OutOfMemoryError e) {

                } catch (Exception e) {
                }
            }

        }.start();
    }

    /**
     * 保存bitmap到SD卡
     *
     * @return false:保存时出错
     */
    private boolean saveBitmapToLocal() {
        // Returns false only when an exception or out-of-memory error is caught, and true
        // otherwise.
        String dirname = Commen.JALMELIO_FOLDER_SAVE;
        boolean isSuccess = true;
        try {
            // The image to save is the one at the pager's current position.
            String bmpUrl = mData.content.images.get(mImagePager.getCurrentItem()).url;
            String prefix = getBmpType(mData.content.images.get(mImagePager.getCurrentItem()));
            // A random UUID name avoids overwriting earlier saves; the extension comes from the
            // mime type, or "jpg" when none can be found.
            String imgPath =
                    dirname + UUID.randomUUID().toString() + "." + (TextUtils.isEmpty(prefix) ? "jpg" : prefix);

            File filePic = new File(imgPath);
            // Missing parent folders are created before the empty file, so the later write has a
            // target.
            if (!filePic.exists()) {
                filePic.getParentFile().mkdirs();
                filePic.createNewFile();
            }

            URL url = new URL(bmpUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(6000);
            // The body is written only on HTTP 200, with a 6000 ms connect timeout.
            if (conn.getResponseCode() == 200) {
                InputStream inputStream = conn.getInputStream();
                byte[] data = getByte(inputStream);
                FileOutputStream fos = new FileOutputStream(filePic);
                fos.write(data);
                fos.close();
                // Asks the media scanner to index the new file so it shows up in galleries.
                Uri uri = Uri.fromFile(filePic);
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            }

        } catch (IOException e) {
            isSuccess = false;
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            isSuccess = false;
            e.printStackTrace();
        } catch (Exception e) {
            isSuccess = false;
            e.printStackTrace();
        }

        return isSuccess;

    }

    /**
     * Takes the part of the mime type after the slash, so "image/png" gives "png". A string with
     * no slash is returned whole, because indexOf gives -1 and the substring then starts at 0. A
     * null mime or info is caught and gives an empty string.
     */
    public String getBmpType(ImageBean bean) {
        String type = "";
        try {
            String typeString = bean.info.mime;
            type = typeString.substring(typeString.indexOf("/") + 1, typeString.length());
        } catch (Exception e) {
        }
        return type;
    }

    /**
     * Reads the whole stream into memory and closes it, returning null if reading fails.
     */
    public byte[] getByte(InputStream inputStream) {
        byte[] data = null;
        try {
            // Copies in 1024-byte chunks, writing only the count each read returns, until read
            // reports -1.
            byte[] bytes = new byte[1024];
            int len = 0;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            while ((len = inputStream.read(bytes)) != -1) {
                bos.write(bytes, 0, len);
            }
            bos.close();
            inputStream.close();
            data = bos.toByteArray();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public void openShareActivity() {

    }

    /**
     * Turns off the window transition so the fragment's own exit animation is the only one shown.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Showing fades the status bar overlay in over 300 ms; hiding makes it transparent at once,
     * with no animation.
     */
    public void showGradient(boolean show) {
        if (status_bar != null) {
            if(show){
                status_bar.animate().alpha(1f).setDuration(300).start();
            }else{
                status_bar.setAlpha(0f);
            }
        }
    }
}
