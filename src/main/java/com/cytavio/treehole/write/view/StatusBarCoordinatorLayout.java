/*
 * Coordinator layout that paints around the status-bar inset taken from ExCoordinatorLayout's
 * mLastInsets. A white band of the inset height is drawn beneath the children. When enabled, a
 * gradient 1.5 times the inset height is drawn over them. The layout also consumes every touch
 * that reaches it.
 */
package com.cytavio.treehole.write.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cytavio.treehole.R;

public class StatusBarCoordinatorLayout extends ExCoordinatorLayout {

	Drawable status_bg;
	boolean isDrawStatus = false;
	Paint paint = new Paint();
	boolean isDrawWidthBg = true;

	public StatusBarCoordinatorLayout(Context context) {
		super(context);
		init();
	}

	public StatusBarCoordinatorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public StatusBarCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public void setDrawStatus(boolean isDrawStatus) {
		this.isDrawStatus = isDrawStatus;
	}

	void init() {
		paint.setColor(Color.WHITE);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (status_bg == null) {
			// The gradient is loaded lazily on the first size change and kept from then on.
			status_bg = getResources().getDrawable(R.drawable.jianbian);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawing before super places the white band beneath the children.
		if (isDrawWidthBg && mLastInsets != null && mLastInsets.getSystemWindowInsetTop() > 0) {
			int topMargin = mLastInsets.getSystemWindowInsetTop();
			canvas.drawRect(0, 0, getWidth(), topMargin, paint);
		}

		super.dispatchDraw(canvas);

		if (isDrawStatus && status_bg != null && mLastInsets != null) {
			int topMargin = mLastInsets.getSystemWindowInsetTop();
			boolean isDrawFlag = mLastInsets != null && mLastInsets.getSystemWindowInsetTop() > 0;
			if (isDrawFlag) {
				// For example, a 72 px inset gives gradient bounds 108 px tall.
				status_bg.setBounds(0, 0, getWidth(), topMargin + topMargin / 2);
				status_bg.draw(canvas);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true consumes every touch that reaches the layout, so none pass up to its
		// parent.
		return true;
	}
}
