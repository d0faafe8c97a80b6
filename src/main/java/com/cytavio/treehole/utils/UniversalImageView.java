/*
 * Extends the library's RecyclingImageView with placeholder backgrounds, fixed aspect-ratio
 * measuring and rounded-corner drawing. Callers set options such as ratio, show type, corner
 * radius and placeholder before setImageUrl. setImageUrl shows the placeholder as the background
 * and passes the url, load type and current show type to the superclass. autoSize turns an image's
 * pixel size into a ratio and layout params, and onMeasure then keeps that ratio. onDraw redraws
 * the drawable through getRoundBitmap when the show type is ROUND_CORNER; otherwise the superclass
 * draws it.
 */
package com.cytavio.treehole.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalmelio.sdk.imageloader.CacheConfig;
import com.jalmelio.sdk.imageloader.RecyclingImageView;
import com.cytavio.treehole.R;

public class UniversalImageView extends RecyclingImageView {
    private static final String TAG = UniversalImageView.class.getName();
    private static final int[] LAYOUT_ATTRS_WIDTH = new int[]{android.R.attr.maxWidth};
    private static final int[] LAYOUT_ATTRS_HEIGHT = new int[]{android.R.attr.maxHeight};
    /**
     * Only autoSize reads these two limits, and a value of 0 means no limit; the setters store
     * them here and do not call the superclass.
     */
    private int mMaxWidth;
    private int mMaxHeight;
    private boolean mFixRatio = false;
    /**
     * Width divided by height; it is read only while mFixRatio is true.
     */
    private float mRatio = 0;
    private boolean mIsCircle = false;
    private boolean mAutoSize = false;
    private int mPlaceholderImageResId = R.drawable.home_banner;
    private ImageView.ScaleType mPlaceholderImageScaleType = ImageView.ScaleType.FIT_XY;
    private CacheConfig.ShowType mShowType;
    int mDimColor;
    private int mCornerRedis = 0;
    private Paint mPaint;
    private CacheConfig.LoadType mLoadType;
    private boolean mAutoPlayAnimations = false;

    public UniversalImageView(Context context) {
        super(context);
        init();
    }

    public UniversalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPlaceholderImageResId = R.drawable.home_banner;
        mPaint = new Paint();
    }

    @Override
    public void setMaxWidth(int maxWidth) {
        mMaxWidth = maxWidth;
    }

    @Override
    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
    }

    public void setDimColor(int dimColor) {
        mDimColor = dimColor;
    }

    /**
     * Passing false leaves the current show type unchanged.
     */
    public void setAsCircle(boolean circle) {
        if (circle) {
            mShowType = CacheConfig.ShowType.ROUND;
            mPlaceholderImageResId = R.drawable.home_banner;
        }
    }

    public void setShowType(CacheConfig.ShowType type) {
        this.mShowType = type;
    }

    /**
     * Switches the show type as well, so onDraw applies this radius without a separate setShowType
     * call.
     */
    public void setCornersRadius(int redis) {
        this.mCornerRedis = redis;
        mShowType = CacheConfig.ShowType.ROUND_CORNER;
    }

    public void setPlaceholderImage(Drawable drawable) {
        setPlaceholderImage(drawable, ImageView.ScaleType.FIT_XY);
    }

    public void setPlaceholderImage(Drawable drawable, ImageView.ScaleType scaleType) {
        mPlaceholderImageScaleType = scaleType;
    }

    public void setPlaceholderImage(int resId) {
        setPlaceholderImage(resId, ImageView.ScaleType.FIT_XY);
    }

    public void setPlaceholderImage(int resId, ImageView.ScaleType scaleType) {
        mPlaceholderImageResId = resId;
        mPlaceholderImageScaleType = scaleType;
    }

    /**
     * From this call on, onMeasure derives one side from the other.
     */
    public void setRatio(float ratio) {
        this.mRatio = ratio;
        this.mFixRatio = true;
    }

    public void setAutoSize(boolean auto) {
        mAutoSize = auto;
    }

    public void setGifAutoPlay(boolean auto){
        mAutoPlayAnimations = auto;
    }

    /**
     * Example: w 800 and h 400 give ratio 2; with a max width of 300 the result is 300x150, and
     * with a max height of 100 it becomes 200x100. The view must already have layout params.
     */
    public void autoSize(int w, int h) {
        float ratio = (float) w / h;
        setRatio(ratio);
        // With no explicit max width this falls back to the current width, which is 0 before
        // layout, so the width is then left uncapped.
        int maxWidth = mMaxWidth > 0 ? mMaxWidth : this.getWidth();
        int maxHeight = mMaxHeight;
        int imgWidth = w;
        if (maxWidth > 0) {
            imgWidth = Math.min(w, maxWidth);
        }
        int imgHeight = (int) (((float) imgWidth) / mRatio);
        if (maxHeight > 0 && imgHeight > maxHeight) {
            imgHeight = maxHeight;
            imgWidth = (int) (imgHeight * mRatio);
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = imgWidth;
        params.height = imgHeight;
        invalidate();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mFixRatio) {
            int originWidth = MeasureSpec.getSize(widthMeasureSpec);
            int originHeight = MeasureSpec.getSize(heightMeasureSpec);
            if (originWidth > 0) {
                // Only the spec sizes are used, not their modes: width 300 and ratio 2 give
                // height 150.
                originHeight = (int) ((float) originWidth / mRatio);
                setMeasuredDimension(originWidth, originHeight);
            } else if (originHeight > 0) {
                originWidth = (int) ((float) originHeight * mRatio);
                setMeasuredDimension(originWidth, originHeight);
            } else {
                // With neither size known, the normal measure runs and the ratio is not applied.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setImageUrl(String url) {
        setImageUrl(url, CacheConfig.LoadType.NET);
    }

    @Override
    public void setImageUrl(String url, CacheConfig.LoadType loadType) {
        // A placeholder id of 0 is replaced with the default banner so setBackgroundResource
        // always gets a drawable.
        if (mPlaceholderImageResId == 0) {
            mPlaceholderImageResId = R.drawable.home_banner;
        }
        setBackgroundResource(mPlaceholderImageResId);
        super.setImageUrl(url, loadType, mShowType);
    }

    public void setImageUrl(Uri uri) {
        if (mPlaceholderImageResId == 0) {
            mPlaceholderImageResId = R.drawable.home_banner;
        }
        setBackgroundResource(mPlaceholderImageResId);
        // A Uri is always loaded as a local source, through its string form.
        super.setImageUrl(uri.toString(), CacheConfig.LoadType.LOCAL, mShowType);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            Drawable drawable = getDrawable();
            if (drawable != null) {
                if (mShowType == CacheConfig.ShowType.ROUND_CORNER) {
                    // A drawable that is not a BitmapDrawable throws here, and the catch below
                    // then lets the superclass draw.
                    Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
                    bm = getRoundBitmap(bm, mCornerRedis);
                    Rect rectSrc = new Rect(0, 0, bm.getWidth(), bm.getHeight());
                    // Stretches the rounded bitmap over the whole view, so the placeholder scale
                    // type and the ImageView scale type have no effect here.
                    Rect rectDest = new Rect(0, 0, this.getWidth(), this.getHeight());
                    // Clears the SRC_IN transfer mode and anti-aliasing that getRoundBitmap left
                    // on the shared paint.
                    mPaint.reset();
                    canvas.drawBitmap(bm, rectSrc, rectDest, mPaint);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            super.onDraw(canvas);
        }
        super.onDraw(canvas);
    }

    /**
     * Draws an opaque rounded rectangle as a mask, then uses SRC_IN to draw the bitmap only where
     * the mask is, so the corners come out transparent. roundPx is in bitmap pixels, before the
     * result is scaled to the view.
     */
    private Bitmap getRoundBitmap(Bitmap bitmap, int roundPx) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // Only the alpha of this colour matters, because SRC_IN keeps the source pixels wherever
        // the mask is opaque.
        final int color = 0xff424242;
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        mPaint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        mPaint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, mPaint);
        mPaint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, mPaint);
        return output;
    }
}
