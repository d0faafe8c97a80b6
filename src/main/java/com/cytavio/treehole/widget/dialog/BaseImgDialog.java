/*
 * Centered dialog with an image, a line of text, and left and right buttons. Each button click
 * goes through onClick to the empty leftClick or rightClick hook, which subclasses override. The
 * image comes from a drawable resource via setImg, or through PicassoUtils from a local resource
 * or a URL via the two top-image setters. destoryDialog dismisses the dialog and then hides the
 * soft keyboard of whatever view still has focus.
 */
package com.cytavio.treehole.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmelio.sdk.imageloader.RecyclingImageView;
import com.cytavio.treehole.R;
import com.cytavio.treehole.utils.CommUtils;
import com.cytavio.treehole.utils.PicassoUtils;

public class BaseImgDialog extends Dialog implements View.OnClickListener {
	
	public Button rightBtn;
	public Button leftBtn;
	public TextView dialogContent;
	
	private ImageView dialogImg;
	private RecyclingImageView dialogTopImg;
	
	public Context context;

	public BaseImgDialog(Context context) {
		super(context, R.style.dialog_style);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_base_img_item, null);
		setContentView(view);
		this.context = context;
		initDialog();
		initView(view);
	}

	private void initDialog() {
		setCancelable(true);
		Window dialogwidows = getWindow();
		dialogwidows.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams layoutParams = dialogwidows.getAttributes();
		layoutParams.width = CommUtils.dp2px(context, 293);
		// Fixed at 293 by 258 dp, which is 30 dp taller than the one-button dialogs to make room
		// for the image.
		layoutParams.height = CommUtils.dp2px(context, 258);
		dialogwidows.setAttributes(layoutParams);
	}

	private void initView(View view) {
		rightBtn = view.findViewById(R.id.dialog_btn_right);
		rightBtn.setOnClickListener(this);
		leftBtn = view.findViewById(R.id.dialog_btn_left);
		leftBtn.setOnClickListener(this);
		dialogContent = view.findViewById(R.id.dialog_content);
		dialogImg = view.findViewById(R.id.dialog_img);
	}
	
	public void setImg(int imgID) {
		dialogImg.setImageResource(imgID);
	}

	public void setLocalTopImg(int id) {
		// Both top-image setters load into the same dialogImg view as setImg, so whichever setter
		// is called last decides the picture.
		PicassoUtils.setImgLocalCicle(context, id, dialogImg);
	}

	public void setNetTopImg(String url) {
		PicassoUtils.setImgNetCicle(context, url, dialogImg);
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches by view id. The two buttons are the only views registered with this listener.
		switch (v.getId()) {
		case R.id.dialog_btn_left:
			leftClick();
			break;
		case R.id.dialog_btn_right:
			rightClick();
			break;
		default:
			break;
		}
	}

	public void rightClick() {
	}
	
	public void leftClick() {
	}
	
	public void closeClick() {
	}
	
	public void destoryDialog() {
		dismiss();
		View view = this.getCurrentFocus();  
		if(view != null) {  
			InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
		}
	}

}
