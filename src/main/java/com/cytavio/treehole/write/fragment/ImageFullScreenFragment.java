/*
 * Shows one image full screen inside ImageFullScreenActivity and animates it in from, and back out
 * to, its thumbnail rectangle. The host calls setData or setDataVote, plus setRect and
 * setDrawable, before initViews runs, because initViews and refreshImage read those fields.
 * refreshImage picks a Glide request. A supplied drawable becomes the placeholder and error image;
 * without one, a smaller thumbnail request shows first. Bitmaps 4000 pixels or more on either side
 * go to setLongImageBitmap. Taps, drags and transitions call back into the activity, which in the
 * end finishes after transformOut.
 */
package com.cytavio.treehole.write.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cytavio.treehole.R;
import com.cytavio.treehole.write.ImageFullScreenActivity;
import com.cytavio.treehole.write.bean.ImageBean;
import com.cytavio.treehole.write.bean.VoteOptionBean;
import com.cytavio.treehole.write.view.photoview.SmoothImageView;

public class ImageFullScreenFragment extends LazyFragment {

    /**
     * The image record: url is loaded as the small thumbnail, large.url as the full image, and
     * info supplies mime type and dimensions.
     */
    private ImageBean mData;
    private LottieAnimationView mLoadingView;
    RelativeLayout rootView;
    private SmoothImageView mPhotoView;
    /**
     * Start rectangle for the enter animation, passed to setThumbRect in initViews; cleared in
     * onDestroy.
     */
    Rect startBounds;
    /**
     * Created in onCreate; transformIn recreates it if it is null.
     */
    RequestManager glide;
    /**
     * Mirrors onAttach/onDetach so transformIn does nothing once the fragment has left its
     * activity.
     */
    boolean isAttach = false;
    /**
     * Width or height threshold at or above which a bitmap is drawn with setLongImageBitmap
     * instead of setImageBitmap.
     */
    public static final int OPGL_MAX_TEXTURE = 4000;
    /**
     * When true, initViews leaves the background unset, so it only turns black when transformIn
     * completes; otherwise it is black at once.
     */
    public boolean isTranslatinIn = false;
    /**
     * Optional image for the placeholder and error slots; when present, the load paths use it and
     * make no thumbnail request.
     */
    Drawable drawable;
    /**
     * When non-null, refreshImage loads this instead of mData.
     */
    VoteOptionBean voteOptionBean;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Glide.with(this) ties the requests to this fragment's lifecycle, so they pause and clear
        // with it.
        glide = Glide.with(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isAttach = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isAttach = false;
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the caller adds the returned view itself.
        rootView = (RelativeLayout) inflater.inflate(R.layout.main_list_image_fullscreen_fragment, container, false);
        mPhotoView = rootView.findViewById(R.id.photo);
        if (!isTranslatinIn) {
            rootView.setBackgroundColor(Color.BLACK);
        }

        if (startBounds != null) {
            mPhotoView.setThumbRect(startBounds);
        }
        mLoadingView = rootView.findViewById(R.id.loading_view);
        // The cast requires the host to be ImageFullScreenActivity; long press to share is wired
        // only when that activity's mNeedShare is set.
        if (getActivity() != null && ((ImageFullScreenActivity) getActivity()).mNeedShare) {
            mPhotoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (getActivity() != null) {
                        ((ImageFullScreenActivity) getActivity()).openShareActivity();
                    }
                    // Returning true consumes the long press, so the click listener below does not
                    // also fire.
                    return true;
                }
            });
        }

        // A tap and a finished drag-out both lead to the activity's transformOut.
        mPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    ((ImageFullScreenActivity) getActivity()).transformOut();
                }
            }
        });
        mPhotoView.setTransformOutListener(new SmoothImageView.OnTransformOutListener() {
            @Override
            public void onTransformOut() {
                if (getActivity() != null) {
                    ((ImageFullScreenActivity) getActivity()).transformOut();
                }
            }
        });
        mPhotoView.setMediumScale(1.5F);
        // Drag alpha 0..255 becomes a fraction of black: alpha 128 gives 128/255 ≈ 0.502, then 128
        // in the top byte, so 0x80000000.
        mPhotoView.setAlphaChangeListener(new SmoothImageView.OnAlphaChangeListener() {
            @Override
            public void onAlphaChange(int alpha) {
                rootView.setBackgroundColor(getColorWithAlpha(alpha / 255.0f, Color.BLACK));
            }
        });
        // Called last, after mLoadingView and mPhotoView are assigned, because the load callbacks
        // use both.
        refreshImage();
        return rootView;
    }

    /**
     * For example 1080x4000 is big and 3999x3999 is not; either side reaching the limit is enough.
     */
    public static boolean isBigPicture(int width, int height) {
        return height >= ImageFullScreenFragment.OPGL_MAX_TEXTURE || (width >= ImageFullScreenFragment.OPGL_MAX_TEXTURE);
    }

    /**
     * Clamps alpha*255 to 0..255, truncating, and puts it in the top byte; the base color's alpha
     * bits are masked off, so adding equals OR. Alpha 0.5 on black: 127<<24 = 0x7F000000.
     */
    public static int getColorWithAlpha(float alpha, int baseColor) {
        int a = Math.min(255, Math.max(0, (int) (alpha * 255))) << 24;
        int rgb = 0x00ffffff & baseColor;
        return a + rgb;
    }

    /**
     * Nothing is deferred here; the image load starts from initViews.
     */
    @Override
    protected void onLazy() {

    }


    /**
     * Needs both a view and an attached fragment; on completion the background becomes opaque
     * black and the activity shows its gradient.
     */
    public void transformIn() {

        if (mPhotoView != null && isAttach) {
            if (glide == null) {
                glide = Glide.with(this);
            }
            mPhotoView.transformIn(new SmoothImageView.onTransformListener() {
                @Override
                public void onTransformCompleted(SmoothImageView.Status status) {
                    rootView.setBackgroundColor(Color.BLACK);
                    if (getActivity() != null) {
                        ((ImageFullScreenActivity) getActivity()).showGradient(true);
                    }
                }
            });
        }
    }

    /**
     * The gradient is hidden before the animation starts; with no view the activity finishes at
     * once.
     */
    public void transformOut() {
        if (getActivity() != null) {
            ((ImageFullScreenActivity) getActivity()).showGradient(false);
        }

        if (mPhotoView == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            if (mPhotoView == null) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
                return;
            }

            // A playing GIF is stopped so its frames stop changing while the view shrinks.
            if (mPhotoView.getDrawable() != null && mPhotoView.getDrawable() instanceof GifDrawable) {
                GifDrawable gifDrawable = (GifDrawable) mPhotoView.getDrawable();
                gifDrawable.stop();
            }

            // The activity finishes only after the exit animation completes.
            mPhotoView.transformOut(new SmoothImageView.onTransformListener() {
                @Override
                public void onTransformCompleted(SmoothImageView.Status status) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
        }
    }

    /**
     * Has no effect before initViews has created rootView.
     */
    public void changeBg(int color) {
        if (rootView != null) {
            rootView.setBackgroundColor(color);
        }
    }

    public void setData(ImageBean data) {
        mData = data;
    }

    /**
     * Order of choice: vote option first, then a GIF by mime type "image/gif", then a plain
     * bitmap. Nothing loads if mData or its info is null.
     */
    private void refreshImage() {
        if (voteOptionBean != null) {
            loadImageVote();
        } else if (mData != null && mData.info != null) {
            if ("image/gif".equals(mData.info.mime)) {
                loadGif();
            } else {
                loadImage();
            }
        }
    }

    private void loadGif() {
        if (glide != null) {
            if (drawable != null) {
                // Integer.MIN_VALUE on both sides is Glide's original-size value, so the full
                // image is decoded without downscaling.
                glide.load(mData.large.url)
                        .asGif()
                        .dontAnimate()
                        .error(drawable)
                        .placeholder(drawable)
                        .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                        .listener(new RequestListener<String, GifDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GifDrawable> target, boolean isFirstResource) {
                                // Callbacks act only when the model is the current large URL.
                                // Returning false leaves Glide to apply the error drawable or
                                // resource to the view.
                                if (mLoadingView != null && mData != null && model != null && mData.large.url.equals(model)) {
                                    mLoadingView.setVisibility(View.VISIBLE);
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GifDrawable gifDrawable, String model, Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                if (mLoadingView != null && mData != null && model != null && mData.large.url.equals(model)) {
                                    mLoadingView.setVisibility(View.GONE);
                                }
                                return false;
                            }
                        })
                        .into(mPhotoView);
            } else {
                // Thumbnail size: width capped at 320, height kept in proportion. A 1080x1920
                // image gives bw=320 and bh=(int)(320*1.777…)=568. Without valid dimensions both
                // stay at original size.
                int bw = Integer.MIN_VALUE;
                int bh = Integer.MIN_VALUE;
                if (mData.info != null && mData.info.width > 0 && mData.info.height > 0) {
                    bw = Math.min(320, mData.info.width);
                    bh = (int) ((float) bw * ((float) mData.info.height / mData.info.width));
                }

                // The small mData.url shows until the large image arrives.
                DrawableRequestBuilder<String> thumbnailRequest = glide.load(mData.url).override(bw, bh);
                glide.load(mData.large.url)
                        .dontAnimate()
                        .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                        .thumbnail(thumbnailRequest)
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                if (mLoadingView != null && mData != null && model != null && mData.large.url.equals(model)) {
                                    mLoadingView.setVisibility(View.VISIBLE);
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable glideDrawable, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                if (mLoadingView != null && mData != null && model != null && mData.large.url.equals(model)) {
                                    mLoadingView.setVisibility(View.GONE);
                                }
                                return false;
                            }
                        })
                        .into(mPhotoView);
            }
        }
    }

    /**
     * Same flow as loadImage, but the source is voteOptionBean.img, and its thumbnail is
     * voteOptionBean.thumb at original size, as no dimensions are known.
     */
    private void loadImageVote() {
        if (glide != null) {
            if (drawable != null) {
                glide.load(voteOptionBean.img)
                        .asBitmap()
                        .dontAnimate()
                        .error(drawable)
                        .placeholder(drawable)
                        .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                        .listener(new RequestListener<String, Bitmap>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                                if (mLoadingView != null && mPhotoView != null && voteOptionBean.img != null && model != null && voteOptionBean.img.equals(model)) {
                                    mLoadingView.setVisibility(View.VISIBLE);
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap bitmap, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {

                                // For a matching model the bitmap is set by hand and true is
                                // returned, so Glide does not set it again. Large bitmaps hide the
                                // loading view only in the callback run after setLongImageBitmap;
                                // other models return false and Glide handles them.
                                if (mLoadingView != null && mPhotoView != null &&
                                        bitmap != null && voteOptionBean.img != null && model != null && voteOptionBean.img.equals(model)) {
                                    if (isBigPicture(bitmap.getWidth(), bitmap.getHeight()) && !getActivity().isFinishing()) {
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
                                } else {
                                    return false;
                                }
                            }
                        })
                        .into(mPhotoView);
            } else {
                BitmapRequestBuilder<String, Bitmap> thumbnailRequest = glide.load(voteOptionBean.thumb)
                        .asBitmap()
                        .dontAnimate()
                        .override(Integer.MIN_VALUE, Integer.MIN_VALUE);
                glide.load(voteOptionBean.img)
                        .asBitmap()
                        .dontAnimate()
                        .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                        .thumbnail(thumbnailRequest)
                        .listener(new RequestListener() {
                            @Override
                            public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                                if (mLoadingView != null && mPhotoView != null && voteOptionBean.img != null && model != null && voteOptionBean.img.equals(model)) {
                                    mLoadingView.setVisibility(View.VISIBLE);
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                                if (mLoadingView != null && mPhotoView != null &&
                                        resource != null && resource instanceof Bitmap && voteOptionBean.img != null && model != null && voteOptionBean.img.equals(model)) {
                                    Bitmap bitmap = (Bitmap) resource;
                                    if (isBigPicture(bitmap.getWidth(), bitmap.getHeight()) && !getActivity().isFinishing()) {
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
                                } else {
                                    return false;
                                }
                            }
                        })
                        .into(mPhotoView);
            }
        }
    }

    /**
     * Loads mData.large.url as a bitmap so its size can pick setImageBitmap or setLongImageBitmap;
     * with no drawable, a thumbnail from mData.url shows first.
     */
    private void loadImage() {
        if (glide != null) {
            if (drawable != null) {
                glide.load(mData.large.url)
                        .asBitmap()
                        .dontAnimate()
                        .error(drawable)
                        .placeholder(drawable)
                        .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                        .listener(new RequestListener<String, Bitmap>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                                if (mLoadingView != null && mPhotoView != null && mData != null && model != null && mData.large.url.equals(model)) {
                                    mLoadingView.setVisibility(View.VISIBLE);
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap bitmap, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {

                                if (mLoadingView != null && mPhotoView != null &&
                                        bitmap != null && mData != null && model != null && mData.large.url.equals(model)) {
                                    if (isBigPicture(bitmap.getWidth(), bitmap.getHeight()) && !getActivity().isFinishing()) {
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
                                } else {
                                    return false;
                                }
                            }
                        })
                        .into(mPhotoView);
            } else {
                // Same proportional thumbnail size as in loadGif, capped at 320 pixels wide.
                int bw = Integer.MIN_VALUE;
                int bh = Integer.MIN_VALUE;
                if (mData.info != null && mData.info.width > 0 && mData.info.height > 0) {
                    bw = Math.min(320, mData.info.width);
                    bh = (int) ((float) bw * ((float) mData.info.height / mData.info.width));
                }

                BitmapRequestBuilder<String, Bitmap> thumbnailRequest = glide.load(mData.url)
                        .asBitmap()
                        .dontAnimate()
                        .override(bw, bh);
                glide.load(mData.large.url)
                        .asBitmap()
                        .dontAnimate()
                        .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                        .thumbnail(thumbnailRequest)
                        .listener(new RequestListener() {
                            @Override
                            public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                                if (mLoadingView != null && mPhotoView != null && mData != null && model != null && mData.large.url.equals(model)) {
                                    mLoadingView.setVisibility(View.VISIBLE);
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                                // Only a Bitmap for the current large URL is handled here;
                                // anything else returns false and Glide sets it on the view.
                                if (mLoadingView != null && mPhotoView != null &&
                                        resource != null && resource instanceof Bitmap && mData != null && model != null && mData.large.url.equals(model)) {
                                    Bitmap bitmap = (Bitmap) resource;
                                    if (isBigPicture(bitmap.getWidth(), bitmap.getHeight()) && !getActivity().isFinishing()) {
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
                                } else {
                                    return false;
                                }
                            }
                        })
                        .into(mPhotoView);
            }
        }
    }

    /**
     * Takes effect only if called before initViews, which passes it to setThumbRect.
     */
    public void setRect(Rect rect) {
        startBounds = rect;
    }

    /**
     * Must be set before initViews so refreshImage picks the placeholder path.
     */
    public void setDrawable(Drawable drawable){
        this.drawable = drawable;
    }
    /**
     * Calls the view's onDestory and drops the drawable and the start rectangle held by this
     * fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPhotoView != null) {
            mPhotoView.onDestory();
        }
        drawable = null;
        startBounds = null;
    }

    /**
     * False when no view exists yet.
     */
    public boolean isAninationing() {
        return mPhotoView != null && mPhotoView.isAnimationing();
    }

    /**
     * Set before initViews; once non-null it takes precedence over setData in refreshImage.
     */
    public void setDataVote(VoteOptionBean imageBean) {
        voteOptionBean = imageBean;
    }
}
