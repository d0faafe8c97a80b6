/*
 * Shows one image full screen, zooming it in from a caller-supplied start rectangle after the
 * first layout and zooming it back out before finishing. onCreate reads the intent extras and
 * takes a one-time placeholder drawable from the static field. initViews wires the listeners, and
 * loadImage fetches the full-size bitmap with Glide. The title-bar check toggles selection and
 * updates the counter text. When the activity finishes, exit returns the item's position only if
 * the checked state changed.
 */
package com.cytavio.treehole.write;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cytavio.treehole.R;
import com.cytavio.treehole.utils.statusbar.AppStatusBarUtil;
import com.cytavio.treehole.write.bean.PublishImageBean;
import com.cytavio.treehole.write.view.photoview.SmoothImageView;

/**
 * 图片预览
 */

public class ImagePreviewActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Intent extra key for the Rect the zoom-in animation starts from; when it is absent, no thumb
     * rect is set.
     */
    public static final String KEY_RECT = "rect";
    /**
     * Pixel threshold on either side at or above which a bitmap goes through the long-image path
     * instead of setImageBitmap.
     */
    public static final int OPGL_MAX_TEXTURE = 4000;
    private RequestManager glide;
    private FrameLayout rootView;
    private RelativeLayout mTitleBar;
    private View mContentView;
    private SmoothImageView mPhotoView;
    private ImageView mIvBack;
    private ImageView mIvCheck;
    /**
     * Image to show; its url is both the Glide load model and the key that ready callbacks are
     * matched against.
     */
    private PublishImageBean mData;
    /**
     * Check state at launch; exit compares it with the current selection to decide whether to send
     * a result.
     */
    private boolean mIsChecked;
    private String mFrom;
    private TextView sendButton;
    private boolean canSelected;
    private int mSeletedNum;
    private int maxNum;
    /**
     * Result code sent back, with the position extra, when the user changed the check state.
     */
    public static int RESULT_CODE_CHANGE_STATUS = 1000;
    /**
     * Static hand-off for a placeholder drawable; onCreate reads it once and clears it, so a later
     * launch never reuses an old one.
     */
    public static Drawable drawable;
    private Rect startBounds;
    private int position;
    private LottieAnimationView mLoadingView;
    private Drawable drawableLocal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化状态栏为全透明
        AppStatusBarUtil.setStatusBarColor(this, 0);
        setContentView(R.layout.activity_my_image_preview);
        glide = Glide.with(this);
        startBounds = getIntent().getParcelableExtra(KEY_RECT);
        mData = (PublishImageBean) getIntent().getSerializableExtra("data");
        mIsChecked = getIntent().getBooleanExtra("checked", false);
        position = getIntent().getIntExtra("position", 0);
        mFrom = getIntent().getStringExtra("from");
        canSelected = getIntent().getBooleanExtra("can_select", true);
        mSeletedNum = getIntent().getIntExtra("selected_num", 0);
        maxNum = getIntent().getIntExtra("max_num", 0);
        // getCurrent keeps only the frame a state or level drawable currently shows; a plain
        // drawable returns itself.
        if (drawable != null) {
            synchronized (drawable) {
                drawableLocal = drawable.getCurrent();
            }
        }
        drawable = null;
        initViews();
    }

    /**
     * 初始化View
     */
    private void initViews() {
        mTitleBar = findViewById(R.id.title_bar);
        mContentView = findViewById(R.id.fullscreen_content);
        // Hides the status bar and dims system bars while the image is shown; transformOut
        // replaces these flags before leaving.
        mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        rootView = findViewById(R.id.rootView);
        mPhotoView = findViewById(R.id.photo);
        mIvBack = findViewById(R.id.title_bar_back);
        mIvCheck = findViewById(R.id.title_bar_check);
        mIvBack.setOnClickListener(this);
        mIvCheck.setOnClickListener(this);
        mIvCheck.setSelected(mIsChecked);
        // Without bounds the view keeps whatever start rect it has by default.
        if (startBounds != null) {
            mPhotoView.setThumbRect(startBounds);
        }
        mLoadingView = rootView.findViewById(R.id.loading_view);
        mPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transformOut();
            }
        });
        mPhotoView.setTransformOutListener(new SmoothImageView.OnTransformOutListener() {
            @Override
            public void onTransformOut() {
                transformOut();
            }
        });
        mPhotoView.setMediumScale(1.5f);
        // Maps the view's 0 to 255 alpha onto the black backdrop, so the background fades as the
        // image is dragged; 255 gives opaque black.
        mPhotoView.setAlphaChangeListener(new SmoothImageView.OnAlphaChangeListener() {
            @Override
            public void onAlphaChange(int alpha) {
                rootView.setBackgroundColor(getColorWithAlpha(alpha / 255f, Color.BLACK));
            }
        });
        // This only compares strings, so the from extra must be present in the intent.
        if (mFrom.equals("publish_mood")) {
            mIvCheck.setVisibility(View.GONE);
        }
        // Waits for the first layout so view sizes are known before animating, then removes itself
        // so transformIn runs exactly once.
        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Before API 16 only the older, differently named removal method exists.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    mContentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                transformIn();
            }
        });
        sendButton = findViewById(R.id.bottom_bar_send);
        sendButton.setText(String.format(getResources().getString(R.string.image_select_format), mSeletedNum));
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exit();
            }
        });
        refreshImage();
    }

    /**
     * 是否为长图
     */
    private static boolean isBigPicture(int w, int h) {
        // Either side alone is enough: 1080x4500 counts as big, 3999x3999 does not.
        return h >= OPGL_MAX_TEXTURE || w >= OPGL_MAX_TEXTURE;
    }

    /**
     * 通过透明度获取颜色值
     *
     * @param alpha 透明度
     * @param baseColor 背景色
     * @return 颜色值
     */
    private static int getColorWithAlpha(float alpha, int baseColor) {
        // Clamps the alpha to 0..255 and moves it to the top byte; alpha 0.5 gives (int)127.5 =
        // 127, so 0x7F000000 for black.
        int a = Math.min(255, Math.max(0, (int) (alpha * 255))) << 24; // alpha has to be 8-bits
        int rgb = 0x00ffffff & baseColor; // in case the input color has an alpha value
        // Addition works like OR here because the alpha and RGB bits never overlap.
        return a + rgb;
    }

    /**
     * 进入动画
     */
    private void transformIn() {
        if (mPhotoView != null) {
            if (glide == null) {
                glide = Glide.with(this);
            }
            // Once the zoom-in finishes, the backdrop becomes solid black and the title bar fades
            // in.
            mPhotoView.transformIn(new SmoothImageView.onTransformListener() {
                @Override
                public void onTransformCompleted(SmoothImageView.Status status) {
                    rootView.setBackgroundColor(Color.BLACK);
                    showGradient(true);
                }
            });
        }
    }

    /**
     * 退出动画
     */
    private void transformOut() {
        mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Ignores back presses and taps while an animation is running, so exit cannot be queued
        // twice.
        if (!isAninationing()) {
            // Colour 0 is fully transparent, so the caller's screen shows behind the shrinking
            // image.
            changeBg(0);
            showGradient(false);
            if (mPhotoView.getDrawable() != null && mPhotoView.getDrawable() instanceof GifDrawable) {
                GifDrawable gifDrawable = (GifDrawable) mPhotoView.getDrawable();
                gifDrawable.stop();
            }
            // Finishing waits for the zoom-out to complete; exit then suppresses the system
            // transition.
            mPhotoView.transformOut(new SmoothImageView.onTransformListener() {
                @Override
                public void onTransformCompleted(SmoothImageView.Status status) {
                    exit();
                }
            });
        }
    }

    private void changeBg(int color) {
        rootView.setBackgroundColor(color);
    }

    private void refreshImage() {
        loadImage();
    }

    private void loadImage() {
        if (glide != null) {
            // With a hand-off drawable, it serves as both placeholder and error image, so
            // something is visible while loading and after a failure.
            if (drawableLocal != null) {
                glide.load(mData.url)
                        .asBitmap()
                        .dontAnimate()
                        .error(drawableLocal)
                        .placeholder(drawableLocal)
                        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .listener(new RequestListener<String, Bitmap>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                                // Returning false lets Glide apply the error drawable itself.
                                mLoadingView.setVisibility(View.VISIBLE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap bitmap, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                // The model check drops results for any url other than the current
                                // one; on any failed check, false lets Glide set the bitmap into
                                // mPhotoView normally.
                                if (mLoadingView != null
                                        && mPhotoView != null
                                        && bitmap != null
                                        && mData != null
                                        && model != null
                                        && mData.url.equals(model)) {
                                    // While the activity is finishing, even a big bitmap takes the
                                    // plain setImageBitmap branch.
                                    if (isBigPicture(bitmap.getWidth(), bitmap.getHeight()) && !isFinishing()) {
                                        // The loading view is hidden only when the long-image
                                        // setup calls back.
                                        mPhotoView.setLongImageBitmap(bitmap, new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mLoadingView != null) {
                                                    mLoadingView.setVisibility(View.GONE);
                                                }
                                            }
                                        });
                                    } else {
                                        mPhotoView.setImageBitmap(bitmap);
                                        mLoadingView.setVisibility(View.GONE);
                                    }
                                    // True tells Glide the listener already placed the bitmap, so
                                    // Glide does not set it again.
                                    return true;
                                }
                                return false;
                            }
                        })
                        .into(mPhotoView);
            } else {
                // Without a placeholder, a second request for the same url and options is used as
                // the thumbnail, so the first result to arrive is shown.
                BitmapRequestBuilder<String, Bitmap> thumbnailRequest = glide.load(mData.url)
                        .asBitmap()
                        .dontAnimate()
                        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                glide.load(mData.url)
                        .asBitmap()
                        .dontAnimate()
                        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .thumbnail(thumbnailRequest)
                        .listener(new RequestListener() {
                            @Override
                            public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                                mLoadingView.setVisibility(View.VISIBLE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                                // The raw listener gets Object, so the instanceof check guards the
                                // cast below.
                                if (mLoadingView != null
                                        && mPhotoView != null
                                        && resource != null
                                        && resource instanceof Bitmap
                                        && mData != null
                                        && model != null
                                        && mData.url.equals(model)) {
                                    Bitmap bitmap = (Bitmap) resource;
                                    if (isBigPicture(bitmap.getWidth(), bitmap.getHeight()) && !isFinishing()) {
                                        mPhotoView.setLongImageBitmap(bitmap, new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mLoadingView != null) {
                                                    mLoadingView.setVisibility(View.GONE);
                                                }
                                            }
                                        });
                                    } else {
                                        mPhotoView.setImageBitmap(bitmap);
                                        mLoadingView.setVisibility(View.GONE);
                                    }
                                    return true;
                                }
                                return false;
                            }
                        })
                        .into(mPhotoView);
            }

        }
    }

    /**
     * 返回键退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes back so the activity does not close at once; transformOut finishes it after the
        // zoom-out.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            transformOut();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 销毁
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPhotoView != null) {
            mPhotoView.onDestory();
        }
        // Clears the static hand-off again in case it was set while this activity was open.
        drawable = null;
        startBounds = null;
    }

    /**
     * 是否在执行动画
     */
    private boolean isAninationing() {
        // With no photo view, nothing counts as animating, so transformOut proceeds.
        return mPhotoView != null ? mPhotoView.isAnimationing() : false;
    }

    private void exit() {
        // Toggling twice leaves the state unchanged, so no result is set and the caller gets the
        // default result.
        if (mIsChecked != mIvCheck.isSelected()) {
            Intent intent = new Intent();
            intent.putExtra("position", position);
            setResult(RESULT_CODE_CHANGE_STATUS, intent);
        }
        finish();
        // Disables the system window animation, since the zoom-out has already played.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back:
                exit();
                break;
            case R.id.title_bar_check:
                // At the limit only deselecting is allowed; selecting shows a toast with maxNum
                // and leaves the state untouched.
                if (!mIvCheck.isSelected() && canSelected == false) {
                    Toast.makeText(this, getString(R.string.message_max_num, maxNum + ""), Toast.LENGTH_LONG).show();
                    break;
                }
                mIvCheck.setSelected(!mIvCheck.isSelected());
                if (mIvCheck.isSelected()) {
                    // The counter only drives the button text and is not sent back in the result.
                    mSeletedNum++;
                } else {
                    mSeletedNum--;
                }
                sendButton.setText(String.format(getResources().getString(R.string.image_select_format), mSeletedNum));
                break;
        }
    }

    private void showGradient(boolean forward) {
        if (forward) {
            // Fades the title bar to 80% opacity over 300 ms; going back hides it immediately
            // without animation.
            mTitleBar.animate().alpha(0.8f).setDuration(300).start();
        } else {
            mTitleBar.setAlpha(0f);
        }
    }
}
