/*
 * Builds custom toasts with centered white 15sp text inside padding on a toast_shape background,
 * plus one reusable image toast with an animated drawable. The text builders create a new Toast on
 * each call and return it unshown, so the caller must call show(). toastImg instead keeps one
 * Toast, its inflated view and its drawable in static fields, and shows it at once. cancelToast
 * stops that animation and cancels that shared toast. Any exception while building is printed, and
 * what was built so far is returned, which may be null.
 */
package com.cytavio.treehole.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytavio.treehole.R;

/**
 * @comment 提供给APP公共的静态方法
 */
@SuppressLint("ShowToast")
public class T_StaticMethod {
	/**
	 * The shared toast for toastImg, built once with the first context and duration passed in.
	 */
	private static Toast toast;
	private static TextView textView;
	/**
	 * Views found once in the inflated layout and reused on every toastImg call.
	 */
	private static ImageView imageView;
	private static View view;
	/**
	 * The last animation started by toastImg, kept so cancelToast can stop it.
	 */
	private static AnimationDrawable emojAnima;
	/**
	 * @param context
	 * @return Toast 获取到一个指定的提示吐司
	 */
	public static Toast toast(Context context, String text, int time) {
		// Stays null if the Toast constructor throws, so callers may receive null.
		Toast toast = null;
		try {
			toast = new Toast(context);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setGravity(Gravity.CENTER);
			layout.setBackgroundResource(R.drawable.toast_shape);
			TextView textView = new TextView(context);
			// Ten dp of padding on each side, converted to pixels by CommUtils.dp2px.
			textView.setPadding(CommUtils.dp2px(context, 10),
					CommUtils.dp2px(context, 10),
					CommUtils.dp2px(context, 10),
					CommUtils.dp2px(context, 10));
			textView.setText(text);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(Color.WHITE);
			// TextView.setTextSize(float) uses sp units.
			textView.setTextSize(15);
			layout.addView(textView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
	        //设置toast显示的位置
	        toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setView(layout);
			// The time value goes straight to setDuration, so it takes Toast.LENGTH_SHORT or
			// Toast.LENGTH_LONG.
			toast.setDuration(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returned without show(); the caller decides when to display it.
		return toast;
	}
	
	
	public static Toast toastImg(Context context,String text,int time) {
		// Only the first call builds the toast, so the context and duration of later calls are
		// ignored.
		if (toast == null) {
			toast  = new Toast(context);
			toast.setDuration(time);
			toast.setGravity(Gravity.CENTER, 0, 0);
			view =  LayoutInflater.from(context).inflate(R.layout.toast_img_item, null, false);
			textView = view.findViewById(R.id.toast_img_titile);
			imageView = view.findViewById(R.id.toast_img_show);
		}
		try {
			textView.setText(text);
			// The text must match a case label exactly to pick its own animation; any other text
			// falls back to the first case's drawable.
			switch (text) {
			case "抱抱 +1":
				imageView.setImageResource(R.drawable.baobao_icon_animation);
				break;
			case "加油 +1":
				imageView.setImageResource(R.drawable.come_on_icon_animation);
				break;
			case "摸摸头 +1":
				imageView.setImageResource(R.drawable.touch_head_icon_animation);
				break;
			case "比心心 +1":
				imageView.setImageResource(R.drawable.more_heart_icon_animation);
				break;
			default:
				imageView.setImageResource(R.drawable.baobao_icon_animation);
				break;

			}
			// The cast assumes the chosen drawable is an AnimationDrawable; if it is not, the
			// catch below runs and setView and show are skipped.
			emojAnima = (AnimationDrawable)imageView.getDrawable();
			if (emojAnima != null) {
				emojAnima.start();
			}
			toast.setView(view);
			// Unlike the other builders, this one shows the toast itself.
			toast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return toast;
	}
	
	/**
	 * Only affects the shared toast from toastImg; toasts returned by the other methods are not
	 * tracked here.
	 */
	public static void cancelToast(){
		if (emojAnima != null) {
			emojAnima.stop();
		}
		if (toast != null) {
			toast.cancel();
		}
	}
	
	
	/**
	 * @param context
	 * @return Toast 获取到一个指定的提示吐司
	 */
	public static Toast toast(Context context, int resId, int time) {
		// Same construction as the String overload, but the text comes from a string resource id.
		Toast toast = null;
		try {
			toast = new Toast(context);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setGravity(Gravity.CENTER);
			layout.setBackgroundResource(R.drawable.toast_shape);
			TextView textView = new TextView(context);
			textView.setPadding(CommUtils.dp2px(context, 10),
					CommUtils.dp2px(context, 10),
					CommUtils.dp2px(context, 10),
					CommUtils.dp2px(context, 10));
			textView.setText(resId);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(Color.WHITE);
			textView.setTextSize(15);
			layout.addView(textView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			// 设置toast显示的位置
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setView(layout);
			toast.setDuration(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return toast;
	}

	/**
	 * @param context
	 * @return Toast 获取到一个指定的提示吐司
	 */
	public static Toast toastBottom(Context context, int resId, int time) {
		Toast toast = null;
		try {
			toast = new Toast(context);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setBackgroundResource(R.drawable.toast_shape);
			TextView textView = new TextView(context);
			textView.setPadding(CommUtils.dp2px(context, 10),
					CommUtils.dp2px(context, 10),
					CommUtils.dp2px(context, 10),
					CommUtils.dp2px(context, 10));
			textView.setText(resId);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(Color.WHITE);
			textView.setTextSize(15);
			layout.addView(textView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			// No gravity is set on the toast or its layout, so it appears at Toast's default
			// position rather than centered.
			toast.setView(layout);
			toast.setDuration(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return toast;
	}

	/**
	 * @param context
	 * @return Toast 获取到一个指定的提示吐司
	 */
	public static Toast toastBottom(Context context,String str, int time) {
		// Same as the resource-id variant, but takes the text directly.
		Toast toast = null;
		try {
			toast = new Toast(context);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setBackgroundResource(R.drawable.toast_shape);
			TextView textView = new TextView(context);
			textView.setPadding(CommUtils.dp2px(context, 10),
					CommUtils.dp2px(context, 10),
					CommUtils.dp2px(context, 10),
					CommUtils.dp2px(context, 10));
			textView.setText(str);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(Color.WHITE);
			textView.setTextSize(15);
			layout.addView(textView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			toast.setView(layout);
			toast.setDuration(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return toast;
	}
}
