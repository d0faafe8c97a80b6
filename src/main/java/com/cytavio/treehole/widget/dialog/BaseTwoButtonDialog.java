/*
 * Centered dialog with a line of text and left and right buttons, inflated from its own two-button
 * layout and sized 293 by 258 dp. Each button click passes through onClick to the matching empty
 * hook, leftClick or rightClick, so subclasses supply the actions. Cancelability stays at the
 * Dialog default. destoryDialog dismisses the dialog before hiding the soft keyboard of any view
 * that still has focus.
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
import android.widget.TextView;

import com.jalmelio.sdk.imageloader.RecyclingImageView;
import com.cytavio.treehole.R;
import com.cytavio.treehole.utils.CommUtils;

public class BaseTwoButtonDialog extends Dialog implements View.OnClickListener {
	
	public Button rightBtn;
	public Button leftBtn;
	public TextView dialogContent;
	
	private RecyclingImageView dialogTopImg;
	
	public Context context;

	public BaseTwoButtonDialog(Context context) {
		super(context, R.style.dialog_style);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_base_two_button, null);
		setContentView(view);
		this.context = context;
		initDialog();
		// initDialog has to run after the context is stored, because dp2px reads it. initView then
		// wires both buttons to this dialog as their listener.
		initView(view);
	}

	private void initDialog() {
		Window dialogwidows = getWindow();
		dialogwidows.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams layoutParams = dialogwidows.getAttributes();
		layoutParams.width = CommUtils.dp2px(context, 293);
		layoutParams.height = CommUtils.dp2px(context, 258);
		dialogwidows.setAttributes(layoutParams);
	}

	private void initView(View view) {
		rightBtn = view.findViewById(R.id.dialog_btn_right);
		rightBtn.setOnClickListener(this);
		leftBtn = view.findViewById(R.id.dialog_btn_left);
		leftBtn.setOnClickListener(this);
		dialogContent = view.findViewById(R.id.dialog_content);
	}

	@Override
	public void onClick(View v) {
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
	
	/**
	 * Dismisses first, then hides the keyboard using the focused view's application window token,
	 * the same way as the other base dialogs.
	 */
	public void destoryDialog() {
		dismiss();
		View view = this.getCurrentFocus();  
		if(view != null) {  
			InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
		}
	}

}
