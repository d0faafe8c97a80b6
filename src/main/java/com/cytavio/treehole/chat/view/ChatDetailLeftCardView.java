/*
 * A chat row for a friend's message. It shows a timestamp when the gap from the previous message
 * is big enough, then either the text or a sized, centre-cropped image, plus a circular avatar.
 * ChatDetailAdapter calls setData on every bind of a recycled row, so setData sets the visibility
 * of the time, text and image views each time. Tapping a loaded image puts its drawable into a
 * static field on ImageFullScreenActivity, then starts that screen with the image's on-screen
 * rectangle. Tapping before the image has loaded shows a toast instead.
 */
package com.cytavio.treehole.chat.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.cytavio.treehole.R;
import com.cytavio.treehole.chat.bean.ChatDetailBean;
import com.cytavio.treehole.chat.util.GlideCircleTransform;
import com.cytavio.treehole.chat.util.LayoutUtils;
import com.cytavio.treehole.utils.CommUtils;
import com.cytavio.treehole.write.ImageFullScreenActivity;

import java.util.ArrayList;

public class ChatDetailLeftCardView extends LinearLayout implements View.OnClickListener {

    private ChatDetailBean mData;
    private TextView mContent;
    private TextView mTime;
    private ImageView mIcon;
    private ImageView mImage;
    private Context mContext;

    public ChatDetailLeftCardView(Context context) {
        this(context, null);
    }

    public ChatDetailLeftCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatDetailLeftCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are looked up here because they exist only after the row layout has been
        // inflated. setData depends on these fields and must run after this method.
        mIcon = findViewById(R.id.chat_user_icon);

        mContent = findViewById(R.id.chat_user_content);
        mImage = findViewById(R.id.chat_image);
        mTime = findViewById(R.id.chat_time);
        mIcon.setOnClickListener(this);
        mImage.setOnClickListener(this);
    }

    public void setData(RequestManager glide, ChatDetailBean bean, long preTime) {
        mData = bean;

        // Example: ctime 10000 with preTime 9800 gives 200, so the time is hidden. With preTime 0,
        // as for the last list entry, the time is shown.
        if (bean.ctime - preTime > 300) {
            mTime.setVisibility(VISIBLE);
            mTime.setText(CommUtils.formatTime(bean.ctime));
        } else {
            mTime.setVisibility(GONE);
        }

        // Any type other than "text", including null, is treated as an image, so bean.images must
        // be non-null for those messages.
        if ("text".equals(bean.type)) {
            mContent.setVisibility(VISIBLE);
            mImage.setVisibility(GONE);
            mContent.setText(bean.text);
        } else {
            mImage.setVisibility(VISIBLE);
            mContent.setVisibility(GONE);
            // In this row layout, the image's params are cast to LinearLayout params. The computed
            // size is written back with setLayoutParams so it applies on the next layout pass.
            LinearLayout.LayoutParams params = (LayoutParams) mImage.getLayoutParams();
            int[] data = LayoutUtils.getSingleImageParams(mContext, bean.images.width, bean.images.height);
            params.width = data[0];
            params.height = data[1];
            mImage.setLayoutParams(params);

            // override requests a bitmap at exactly the size just given to the view. dontAnimate
            // stops recycled rows from cross-fading between images. The same placeholder is used
            // while loading and on error.
            glide.load(bean.images.url)
                    .asBitmap()
                    .centerCrop()
                    .dontAnimate()
                    .override(data[0], data[1])
                    .placeholder(R.drawable.main_list_img_placeholder)
                    .error(R.drawable.main_list_img_placeholder)
                    .into(mImage);
        }

        // CenterCrop runs before the circle transform in this chain. Application contexts are
        // passed so neither transformation holds this view's context. The shared signature ties
        // the cached avatars to the current process run.
        glide.load(bean.avatar)
                .asBitmap()
                .error(R.drawable.placeholder_oval_img_bg)
                .placeholder(R.drawable.placeholder_oval_img_bg)
                .signature(GlideCircleTransform.stringSignature)
                .transform(new BitmapTransformation[]{new CenterCrop(mIcon.getContext().getApplicationContext()),
                        new GlideCircleTransform(mIcon.getContext().getApplicationContext(), false, null)})
                .into(mIcon);
    }

    @Override
    public void onClick(View view) {
        // Only the image view has a case in this switch.
        switch (view.getId()) {
            case R.id.chat_image:
                Drawable drawable = mImage.getDrawable();
                // Only bitmap or GIF drawables open the full-screen view. Any other drawable, or
                // none, shows the loading toast instead.
                if (drawable != null && (drawable instanceof BitmapDrawable || drawable instanceof GlideBitmapDrawable || drawable instanceof GifDrawable)) {
                    // The static field must be set before startActivity so the new screen can read
                    // it. Index 0 refers to the only drawable, which pairs with the single
                    // rectangle from getRects.
                    ImageFullScreenActivity.drawables = getDrawables();
                    Intent i = new Intent(getContext(), ImageFullScreenActivity.class);
                    i.putExtra("index", 0);
                    i.putExtra("rect", getRects());

                    mContext.startActivity(i);
                    // overridePendingTransition exists only on Activity. With any other context,
                    // the default transition stays.
                    if (mContext instanceof Activity) {
                        ((Activity) getContext()).overridePendingTransition(0, 0);
                    }
                } else {
                    Toast.makeText(getContext(), "加载中...", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * The array always has exactly one element, because a row shows at most one image; the loop
     * runs once.
     */
    public Drawable[] getDrawables() {
        Drawable[] img = new Drawable[1];
        for (int i = 0; i < img.length; i++) {
            img[i] = mImage.getDrawable();
        }
        return img;
    }

    /**
     * 获取所有图片view的坐标位置
     * <p>
     * 图片全屏需要
     */
    public ArrayList<Rect> getRects() {
        // The view's visible bounds are filled in global coordinates at the moment of the tap.
        ArrayList<Rect> rects = new ArrayList<>();
        Rect r = new Rect();
        mImage.getGlobalVisibleRect(r);
        rects.add(r);
        return rects;
    }
}
