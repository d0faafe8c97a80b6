/*
 * The chat row for the user's own messages. It applies the same timestamp rule and the same
 * text-or-image choice as the friend row, but loads no avatar. ChatDetailAdapter calls setData on
 * each bind of a recycled row, so visibility is set on every call. Tapping a loaded image hands
 * its drawable to ImageFullScreenActivity through a static field and opens that screen with the
 * image's on-screen rectangle. A tap made before loading finishes shows a toast.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.cytavio.treehole.R;
import com.cytavio.treehole.chat.bean.ChatDetailBean;
import com.cytavio.treehole.chat.util.LayoutUtils;
import com.cytavio.treehole.utils.CommUtils;
import com.cytavio.treehole.write.ImageFullScreenActivity;

import java.util.ArrayList;

public class ChatDetailRightCardView extends LinearLayout implements View.OnClickListener {

    private TextView mContent;
    private TextView mTime;
    private ChatDetailBean mData;
    private ImageView mImage;
    private Context mContext;

    public ChatDetailRightCardView(Context context) {
        this(context, null);
    }

    public ChatDetailRightCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatDetailRightCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        // Children are looked up only after inflation, so setData must not run before this method.
        super.onFinishInflate();
        mContent = findViewById(R.id.chat_user_content);
        mImage = findViewById(R.id.chat_image);
        mTime = findViewById(R.id.chat_time);
        mImage.setOnClickListener(this);
    }

    public void setData(RequestManager glide, ChatDetailBean bean, long preTime) {
        mData = bean;

        // The gap is compared as a raw difference. Example: ctime 500 with preTime 100 gives 400,
        // which is above 300, so the time shows.
        if (bean.ctime - preTime > 300) {
            mTime.setVisibility(VISIBLE);
            mTime.setText(CommUtils.formatTime(bean.ctime));
        } else {
            mTime.setVisibility(GONE);
        }

        // A type that is not "text", including null, falls to the image branch, which reads
        // bean.images.
        if ("text".equals(bean.type)) {
            mContent.setVisibility(VISIBLE);
            mImage.setVisibility(GONE);
            mContent.setText(bean.text);
        } else {
            mImage.setVisibility(VISIBLE);
            mContent.setVisibility(GONE);
            // Here the image's parent is a RelativeLayout, so its params are cast to that type.
            // Any other parent in chat_detail_right_item would make this cast throw.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImage.getLayoutParams();
            int[] data = LayoutUtils.getSingleImageParams(mContext, bean.images.width, bean.images.height);
            params.width = data[0];
            params.height = data[1];
            mImage.setLayoutParams(params);

            // The bitmap is requested at the same size just set on the view. Loading and failure
            // both show the same placeholder.
            glide.load(bean.images.url)
                    .asBitmap()
                    .centerCrop()
                    .dontAnimate()
                    .override(data[0], data[1])
                    .placeholder(R.drawable.main_list_img_placeholder)
                    .error(R.drawable.main_list_img_placeholder)
                    .into(mImage);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.chat_image:
                Drawable drawable = mImage.getDrawable();
                // Only a finished bitmap or GIF opens full screen. Anything else shows the loading
                // toast.
                if (drawable != null && (drawable instanceof BitmapDrawable || drawable instanceof GlideBitmapDrawable || drawable instanceof GifDrawable)) {
                    // The drawable goes through a static field that must be filled before the
                    // activity starts. Index 0 matches the single rectangle passed alongside it.
                    ImageFullScreenActivity.drawables = getDrawables();
                    Intent i = new Intent(getContext(), ImageFullScreenActivity.class);
                    i.putExtra("index", 0);

                    i.putExtra("rect", getRects());

                    mContext.startActivity(i);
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
     * Returns a one-element array holding whatever the image view currently shows.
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
        // Captures the image's visible bounds in global coordinates, for the full-screen screen's
        // transition.
        ArrayList<Rect> rects = new ArrayList<>();
        Rect r = new Rect();
        mImage.getGlobalVisibleRect(r);
        rects.add(r);
        return rects;
    }
}
