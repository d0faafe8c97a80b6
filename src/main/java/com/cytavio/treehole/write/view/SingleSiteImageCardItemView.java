/*
 * Shows one image from a post using a Glide RequestManager supplied by the caller. It chooses a
 * badge and a load request by image kind: GIF, long image (height above twice the width) or
 * ordinary. Every branch caps the decode width at IMAGE_SIZE while keeping the aspect ratio. When
 * dimensions are unknown it passes Integer.MIN_VALUE for both, which Glide treats as the original
 * size. showMask shows a picture count, and setRadius records a corner type and radius.
 */
package com.cytavio.treehole.write.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.RequestManager;
import com.cytavio.treehole.R;
import com.cytavio.treehole.write.bean.ImageBean;
import com.cytavio.treehole.write.transformations.RoundedCornersTransformation;

public class SingleSiteImageCardItemView extends RelativeLayout {
	public TopCropImageView mImageView;
	private TextView      mMoreNumView;
	private ImageView     mImageTypeView;
	private int IMG_RADIUS;
	private RoundedCornersTransformation.CornerType mCornerType;
	/**
	 * This is the maximum decode width in pixels; the height follows from the aspect ratio.
	 */
	public static final int IMAGE_SIZE = 320;

	public SingleSiteImageCardItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mImageView = findViewById(R.id.img);
		mMoreNumView = findViewById(R.id.more_num);
		mImageTypeView = findViewById(R.id.img_type);
	}

	/**
	 * This needs inflation to have finished and a non-null bean. The GIF check runs first, so a
	 * tall GIF gets the GIF badge, not the long-image one.
	 */
	public void setImageUrl(boolean needPlayGif, RequestManager glide, ImageBean bean) {
		if (bean.info != null && "image/gif".equals(bean.info.mime)) {
			mImageTypeView.setVisibility(VISIBLE);
			glide.load(R.drawable.pic_gif).crossFade().into(mImageTypeView);
			if (needPlayGif) {
				// For example, info 1000x1500 gives bw = 320 and bh = (int)(320 * 1.5) = 480,
				// while 200x100 stays 200x100.
				int bw = Integer.MIN_VALUE;
				int bh = Integer.MIN_VALUE;
				if (bean.info != null && bean.info.width > 0 && bean.info.height > 0) {
					bw = Math.min(IMAGE_SIZE, bean.info.width);
					bh = (int) (bw * ((float) bean.info.height / (float) bean.info.width));
				}
				// This smaller request is shown as a thumbnail while the large GIF loads.
				DrawableRequestBuilder<String> thumbnailRequest = glide.load(bean.url).centerCrop().placeholder(R.drawable.defaul_img).dontAnimate().error(R.drawable.defaul_img).override(bw, bh);
				// dontAnimate comes after animate, so the later call sets the transition, and no
				// fade runs.
				glide.load(bean.large.url).centerCrop().animate(R.anim.crop_image_fade_anim).dontAnimate().override(Integer.MIN_VALUE, Integer.MIN_VALUE).thumbnail(thumbnailRequest).placeholder(R.drawable.defaul_img).error(R.drawable.defaul_img).into(mImageView);
			} else {
				int bw = Integer.MIN_VALUE;
				int bh = Integer.MIN_VALUE;
				if (bean.info != null && bean.info.width > 0 && bean.info.height > 0) {
					bw = Math.min(IMAGE_SIZE, bean.info.width);
					bh = (int) (bw * ((float) bean.info.height / (float) bean.info.width));
				}
				// With asBitmap, a GIF loads as a still bitmap when playback is not wanted.
				glide.load(bean.url).asBitmap().centerCrop().animate(R.anim.crop_image_fade_anim).override(bw, bh).placeholder(R.drawable.defaul_img).placeholder(R.drawable.defaul_img).error(R.drawable.defaul_img).into(mImageView);
			}
		} else if (bean.info != null && bean.info.height > bean.info.width * 2) {
			mImageTypeView.setVisibility(VISIBLE);
			glide.load(R.drawable.pic_long).crossFade().into(mImageTypeView);
			int bw = Integer.MIN_VALUE;
			int bh = Integer.MIN_VALUE;
			if (bean.info != null && bean.info.width > 0 && bean.info.height > 0) {
				bw = Math.min(IMAGE_SIZE, bean.info.width);
				bh = (int) (bw * ((float) bean.info.height / (float) bean.info.width));
			}
			glide.load(bean.url).asBitmap().centerCrop().animate(R.anim.crop_image_fade_anim).override(bw, bh).placeholder(R.drawable.defaul_img).error(R.drawable.defaul_img).into(mImageView);
		} else {
			// Hiding the badge clears any badge left by an earlier call on this view.
			mImageTypeView.setVisibility(GONE);
			int bw = Integer.MIN_VALUE;
			int bh = Integer.MIN_VALUE;
			if (bean.info != null && bean.info.width > 0 && bean.info.height > 0) {
				bw = Math.min(IMAGE_SIZE, bean.info.width);
				bh = (int) (bw * ((float) bean.info.height / (float) bean.info.width));
			}
			glide.load(bean.url).asBitmap().centerCrop().animate(R.anim.crop_image_fade_anim).override(bw, bh).placeholder(R.drawable.defaul_img).error(R.drawable.defaul_img).into(mImageView);
		}
	}

	public void showMask(int size) {
		mMoreNumView.setVisibility(VISIBLE);
		// For example, a size of 5 shows "5图".
		mMoreNumView.setText(size + "图");
	}

	/**
	 * A null corner type falls back to ALL with a radius of 0; any other type gets a 3dp radius.
	 */
	public void setRadius(RoundedCornersTransformation.CornerType cornerType) {
		mCornerType = cornerType;
		if (mCornerType == null) {
			mCornerType = RoundedCornersTransformation.CornerType.ALL;
			IMG_RADIUS = 0;
		} else {
			IMG_RADIUS = dp2Px(3);
		}
	}

	public int dp2Px(float dpValue) {
		final float scale = Resources.getSystem().getDisplayMetrics().density;
		// This uses the system display density and rounds to the nearest pixel; for example, 3dp
		// at density 2.75 gives 8.25 + 0.5, truncated to 8.
		return (int) (dpValue * scale + 0.5f);
	}

	public Drawable getSrcDrawable() {
		return mImageView != null ? mImageView.getDrawable() : null;
	}
}
