/*
 * Password reset screen: the user enters a phone number, a verification code and a new password,
 * and the complete button sends them to the account service, which answers through an observer.
 * The fields are checked in order, and only the first empty one is reported, so the request is
 * sent only when all three are filled.
 */
package com.cytavio.treehole.personal.account.ui;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.jalmelio.account.AccountFactory;
import com.jalmelio.account.observer.JalmelioAccountObserver;
import com.cytavio.treehole.R;
import com.cytavio.treehole.personal.account.view.MxEditTextAccount;
import com.cytavio.treehole.personal.account.view.MxEditTextPassword;
import com.cytavio.treehole.personal.account.view.MxEditTextVerifyCode;
import com.cytavio.treehole.ui.BaseActivity;
import com.cytavio.treehole.utils.T_StaticMethod;
import com.cytavio.treehole.widget.MXToolbar;

/**
 * 忘记密码
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

	private MxEditTextAccount mAccount;
	private MxEditTextVerifyCode mVerifycode;
	private MxEditTextPassword mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_activity_forget_password);
		initViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mx_account_forget_psw_btn_complete:
			complete();
			break;
		}
	}

	/**
	 * 完成
	 */
	private void complete() {
		// Values are trimmed, so input made only of spaces counts as empty.
		String account = mAccount.getText().toString().trim();
		String verifyCode = mVerifycode.getText().toString().trim();
		String password = mPassword.getText().toString().trim();
		if (TextUtils.isEmpty(account)) {
			T_StaticMethod.toastBottom(this, "请输入手机号~", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(verifyCode)) {
			T_StaticMethod.toastBottom(this, "请输入验证码~", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(password)) {
			T_StaticMethod.toastBottom(this, "请输入密码~", Toast.LENGTH_SHORT).show();
		} else {
			// The service takes the values in the order phone, password, code, which differs from
			// the order they are read above.
			AccountFactory.getJalmelioAccount().resetPasswordByPhone(account, password, verifyCode, new JalmelioAccountObserver() {

				@Override
				protected void onSuccess() {
					T_StaticMethod.toastBottom(ForgetPasswordActivity.this, R.string.account_reset_password_success, Toast.LENGTH_SHORT).show();
					// The screen closes only on success; on failure it stays open with the inputs
					// kept and shows the service's own message.
					finish();
				}

				@Override
				protected void onFailure(int errCode, String errMsg) {
					T_StaticMethod.toastBottom(ForgetPasswordActivity.this, errMsg, Toast.LENGTH_SHORT).show();
				}
			});
		}

	}

	public void initViews() {
		findViewById(R.id.mx_account_forget_psw_btn_complete).setOnClickListener(this);
		MXToolbar toolBar = findViewById(R.id.mx_account_forget_psw_toolbar);
		toolBar.setTitleText("找回密码");
		
		mAccount = findViewById(R.id.mx_account_forget_psw_name);
		mVerifycode = findViewById(R.id.mx_account_forget_psw_verify_code);
		// Links the verification-code field to the phone field, so it has to run after mAccount is
		// looked up.
		mVerifycode.onBindView(mAccount);
		mPassword = findViewById(R.id.mx_account_forget_psw_password);
		mAccount.setInputType(InputType.TYPE_CLASS_PHONE);
	}
}
