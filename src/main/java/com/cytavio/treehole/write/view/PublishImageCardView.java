/*
 * Draws one cell of a three-column image grid for composing a post. setData switches the cell
 * between an "add" tile and a Glide-loaded image with a delete button. onFinishInflate finds the
 * child views, sizes the cell from the screen width and wires clicks to the adapter's
 * ItemClickListener. Inflation must finish before setData, because setData uses the child views.
 * Clicks do nothing until setImageListener supplies a listener.
 */
package com.cytavio.treehole.write.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cytavio.treehole.R;
import com.cytavio.treehole.utils.ClickLimitUtils;
import com.cytavio.treehole.utils.CommUtils;
import com.cytavio.treehole.utils.DimenUtils;
import com.cytavio.treehole.write.adapter.PublishConentAdapter;
import com.cytavio.treehole.write.bean.PublishImageBean;

/**
 * 九宫格image view
 */

public class PublishImageCardView extends RelativeLayout {

	private Context mContext;
	private PublishImageBean          mData;
	private CustomRoundImageView      mImageView;
	private ImageView                 mAdd;
	private ImageView                 mDelete;
	private PublishConentAdapter.ViewHolder   mViewHolder;
	private PublishConentAdapter.ItemClickListener mListener;

	/**
	 * A bean whose url equals this string marks the "add image" tile rather than a real picture.
	 */
	public static final String ADD_IMAGE_VIEW = "add_image_view";

	public PublishImageCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * The data must not be null. INVISIBLE, rather than GONE, keeps both tiles occupying the same
	 * space.
	 */
	public void setData(PublishImageBean data, PublishConentAdapter.ViewHolder vh) {
		mData = data;
		mViewHolder = vh;
		if (ADD_IMAGE_VIEW.equals(mData.url)) {
			mImageView.setVisibility(View.INVISIBLE);
			mDelete.setVisibility(View.INVISIBLE);
			mAdd.setVisibility(View.VISIBLE);
		} else {
			mImageView.setVisibility(View.VISIBLE);
			mDelete.setVisibility(View.VISIBLE);
			mAdd.setVisibility(View.INVISIBLE);
			// asBitmap makes the image arrive as a BitmapDrawable, which CustomRoundImageView
			// needs for its rounded drawing path.
			Glide.with(mContext).load(mData.url).asBitmap().placeholder(R.drawable.defaul_img).into(mImageView);
		}

	}

	public void setImageListener(PublishConentAdapter.ItemClickListener listener) {
		this.mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mImageView = findViewById(R.id.selected_image_view);
		mAdd = findViewById(R.id.add_image);
		mDelete = findViewById(R.id.delete_img);
		// The cell must be sized before the click wiring, and it relies on layout params the
		// parent assigned during inflation.
		setParams();
		mAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adding runs only when ClickLimitUtils.canClick() allows it.
				if (ClickLimitUtils.canClick()) {
					if (mListener == null) {
						return;
					}
					mListener.addImage();
				}
			}
		});

		mDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener == null) {
					return;
				}
				mListener.deleteImage(mData);
			}
		});

		mImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty url shows the "uploading" toast instead of opening a preview.
				if (TextUtils.isEmpty(mData.url)) {
					Toast.makeText(mContext, "图片上传中...", Toast.LENGTH_SHORT).show();
				}else{
					if (mListener == null) {
						return;
					}
					// The position is read from the view holder at click time, so it reflects any
					// inserts or removals made since binding.
					mListener.previewImage(mViewHolder.getAdapterPosition());
				}
			}
		});
		mImageView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so nothing else handles it.
				return true;
			}
		});
	}

	private void setParams() {
		int screenWidth = CommUtils.getScreenWidth(mContext);
		// Each cell is a third of the screen width after 40dp. For example, a 1080 px screen at
		// density 3 gives (1080-120)/3 = 320, and the image is 320 minus 60 = 260 px square.
		int width = (screenWidth - DimenUtils.dp2px(40)) / 3;
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = width;
		lp.height = width;
		setLayoutParams(lp);

		int imgWidth = width - DimenUtils.dp2px(20);
		RelativeLayout.LayoutParams imageLp = ((RelativeLayout.LayoutParams) mImageView.getLayoutParams());
		imageLp.width = imgWidth;
		imageLp.height = imgWidth;
		mImageView.setLayoutParams(imageLp);

		RelativeLayout.LayoutParams addImageLp = ((RelativeLayout.LayoutParams) mAdd.getLayoutParams());
		addImageLp.width = imgWidth;
		addImageLp.height = imgWidth;
		mAdd.setLayoutParams(addImageLp);
	}

	/**
	 * Returns the image's visible bounds in screen coordinates.
	 */
	public Rect getRect() {
		Rect rect = new Rect();
		mImageView.getGlobalVisibleRect(rect);
		return rect;
	}

	public Drawable getSrcDrawable() {
		return mImageView != null ? mImageView.getDrawable() : null;
	}
}
