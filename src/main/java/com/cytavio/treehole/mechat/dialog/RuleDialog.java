/*
 * Shows a centred rule dialog over a blurred snapshot from the hosting HomeActivity. Its close
 * view dismisses it, and destoryDialog dismisses it and also hides the soft keyboard.
 */
package com.cytavio.treehole.mechat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytavio.treehole.HomeActivity;
import com.cytavio.treehole.R;
import com.cytavio.treehole.utils.FastBlurUtils;

public class RuleDialog extends Dialog{
	
	public Context context;
	public TextView dialogContent;
	private RelativeLayout dialogBg;
	private TextView close;

	/**
	 * The context must be a HomeActivity, because initDialog casts it to build the blurred
	 * background. The layout is set before initView looks up the close view in it.
	 */
	public RuleDialog(Context context) {
		super(context, R.style.dialog_style);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_chat_rule, null);
		setContentView(view);
		// Must be assigned before initDialog runs, since initDialog reads this field.
		this.context = context;
		initDialog();
		initView(view);
	}

	private void initView(View view) {
		close = view.findViewById(R.id.chat_rule_close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void initDialog() {
		Window dialogwidows = getWindow();
        Bitmap bmp = FastBlurUtils.getBlurBackgroundDrawer((HomeActivity) context);
        BitmapDrawable bg = new BitmapDrawable(context.getResources(),bmp);
        dialogwidows.setBackgroundDrawable(bg);
        dialogwidows.setGravity(Gravity.CENTER);
	}
	
	public void destoryDialog() {
        dismiss();
        // Looks up the focused view after dismissing. When one is found, its window token is used
        // to hide the soft keyboard; when none is found, nothing more happens.
        final View v = this.getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

}
