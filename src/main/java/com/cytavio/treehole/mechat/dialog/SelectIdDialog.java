/*
 * Offers three chat IDs in a centred dialog over a blurred HomeActivity background and records
 * which one the user picks. dialogShow stores the chat stamp, fills the three buttons and shows
 * the dialog. A tap on any ID, or on cancel, records the outcome through RecordUtil under that
 * stamp, calls HomeActivity.toChatMatching and dismisses the dialog.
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
import android.widget.Button;
import android.widget.TextView;

import com.cytavio.treehole.HomeActivity;
import com.cytavio.treehole.R;
import com.cytavio.treehole.utils.FastBlurUtils;
import com.cytavio.treehole.utils.RecordUtil;

import java.util.List;

public class SelectIdDialog extends Dialog implements View.OnClickListener {

	public Context context;
	public TextView dialogContent;
	public Button chatId2;
	public Button chatId3;
	private Button chatId1;
	private Button chatCancel;
	private String chatStamp;
	/**
	 * Each click sets this to whether a choice was already recorded for the current stamp before
	 * that click.
	 */
	private boolean isSelected;

	public SelectIdDialog(Context context) {
		super(context, R.style.dialog_style);
		isSelected = true;
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_select_chat_id, null);
		setContentView(view);
		this.context = context;
		initDialog();
		initView(view);
	}

	private void initDialog() {
		// Taps outside the dialog do not close it.
		setCanceledOnTouchOutside(false);
		Window dialogwidows = getWindow();
		// Requires the context to be a HomeActivity, or this cast throws.
		Bitmap bmp = FastBlurUtils.getBlurBackgroundDrawer((HomeActivity) context);
		dialogwidows.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bmp));
		dialogwidows.setGravity(Gravity.CENTER);
	}

	private void initView(View view) {
		chatId1 = view.findViewById(R.id.chat_id1);
		chatId1.setOnClickListener(this);
		chatId2 = view.findViewById(R.id.chat_id2);
		chatId2.setOnClickListener(this);
		chatId3 = view.findViewById(R.id.chat_id3);
		chatId3.setOnClickListener(this);
		chatCancel = view.findViewById(R.id.chat_cancel);
		chatCancel.setOnClickListener(this);
	}

	/**
	 * chatIds must hold at least three entries, or get throws IndexOutOfBoundsException. The stamp
	 * stored here is the key that onClick records under.
	 */
	public void dialogShow(String chatStamp, List<String> chatIds) {
		this.chatStamp = chatStamp;
		chatId1.setText(chatIds.get(0));
		chatId2.setText(chatIds.get(1));
		chatId3.setText(chatIds.get(2));
		show();
	}

	@Override
	public void onClick(View v) {
		// This is read before the choice below is recorded, so toChatMatching learns whether this
		// stamp had a choice before this tap.
		isSelected = RecordUtil.IsCheckedChatId(context, chatStamp);
		switch (v.getId()) {
		case R.id.chat_id1:
			RecordUtil.CheckedChatId(context, chatStamp, chatId1.getText().toString());
			((HomeActivity) context).toChatMatching(isSelected);
			dismiss();
			break;
		case R.id.chat_id2:
			RecordUtil.CheckedChatId(context, chatStamp, chatId2.getText().toString());
			((HomeActivity) context).toChatMatching(isSelected);
			dismiss();
			break;
		case R.id.chat_id3:
			RecordUtil.CheckedChatId(context, chatStamp, chatId3.getText().toString());
			((HomeActivity) context).toChatMatching(isSelected);
			dismiss();
			break;
		case R.id.chat_cancel:
			// An empty choice is recorded only when none exists yet, so cancelling keeps an ID
			// picked earlier for the same stamp.
			if (!RecordUtil.IsCheckedChatId(context, chatStamp)) {
				RecordUtil.CheckedChatId(context, chatStamp, "");
			}
			((HomeActivity)context).toChatMatching(isSelected);
			dismiss();
			break;
		}
	}

	public void destoryDialog() {
		dismiss();
		// Hides the soft keyboard for whichever view still holds focus after dismissing.
		final View v = this.getCurrentFocus();
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}
	}
}
