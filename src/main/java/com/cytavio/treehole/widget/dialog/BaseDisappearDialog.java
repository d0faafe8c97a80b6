/*
 * Centered single-button dialog of fixed size. A button click goes through onClick to the
 * leftClick hook, which is empty here and is overridden by subclasses. destoryDialog dismisses the
 * dialog and hides any open soft keyboard.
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

import com.cytavio.treehole.R;
import com.cytavio.treehole.utils.CommUtils;

public class BaseDisappearDialog extends Dialog implements View.OnClickListener {
	
	public Button dialogbtn;
	public TextView dialogContent;
	
	public Context context;

	public BaseDisappearDialog(Context context) {
		super(context, R.style.dialog_style);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_base_one_button, null);
		setContentView(view);
		this.context = context;
		initDialog();
		initView(view);
	}

	private void initDialog() {
		setCancelable(true);
		Window dialogwidows = getWindow();
		dialogwidows
				.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		dialogwidows.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams layoutParams = dialogwidows.getAttributes();
		// The size is fixed at 293 by 228 dp and converted to pixels by CommUtils.dp2px using the
		// stored context.
		layoutParams.width = CommUtils.dp2px(context, 293);
		layoutParams.height = CommUtils.dp2px(context, 228);
		dialogwidows.setAttributes(layoutParams);
	}

	private void initView(View view) {
		dialogbtn = view.findViewById(R.id.dialog_btn);
		dialogbtn.setOnClickListener(this);
		
		dialogContent = view.findViewById(R.id.dialog_content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_btn:
			leftClick();
			break;
		default:
			break;
		}
	}

	public void leftClick() {
	}
	
	public void destoryDialog() {
		dismiss();
		// Focus is read after dismiss. The keyboard is hidden through the window token only when
		// some view still holds focus.
		View view = this.getCurrentFocus();  
		if(view != null) {  
			InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
		}
	}

}
