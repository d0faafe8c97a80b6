package com.cytavio.treehole.personal.setting.dialog;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.jalmelio.account.AccountFactory;
import com.cytavio.treehole.R;
import com.cytavio.treehole.personal.UserModel;
import com.cytavio.treehole.personal.perfecting.bean.User;
import com.cytavio.treehole.utils.PreUtils;
import com.cytavio.treehole.utils.T_StaticMethod;
import com.cytavio.treehole.widget.dialog.BaseTwoButtonDialog;

/**
 * Logout confirmation. "No" only closes the dialog; "yes" logs out.
 */
public class LogoutDialog extends BaseTwoButtonDialog {
	public LogoutDialog(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		leftBtn.setText(R.string.dialog_base_notice_no);
		rightBtn.setText(R.string.dialog_base_notice_yes);
		dialogContent.setText(R.string.setting_notice_logout);
	}

	@Override
	public void leftClick() {
		destoryDialog();
	}

	@Override
	public void rightClick() {
		// The account is logged out, the cached user is cleared (empty, as before any login),
		// listeners are told, and the stored chat binding is emptied before the screen closes.
		AccountFactory.getJalmelioAccount().logout();
		UserModel.getInstance().setUser(new User());
		UserModel.getInstance().notifyLoginFail();
		PreUtils.setString(context, "chat_friend_bind_id", "");
		T_StaticMethod.toastBottom(context, R.string.setting_logout_success,Toast.LENGTH_SHORT).show();
		destoryDialog();
		((Activity)context).finish();
	}
}
