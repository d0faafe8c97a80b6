/*
 * Login screen for phone number and password, with QQ and WeChat sign-in and links to registration
 * and password reset. The "from" extra is used here only in event reports; the profile check after
 * login and the choice between chat and general success notices read AccountActivity's static from
 * instead. The password and QQ success paths run the same steps: report, record the first login
 * status, toast, check the profile, notify, finish. While it exists it observes UserModel and
 * changes the login button's background from input-state events.
 */
package com.cytavio.treehole.personal.account.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.jalmelio.account.AccountFactory;
import com.jalmelio.account.observer.JalmelioAccountObserver;
import com.jalmelio.account.thirdparty.ThirdPartyAccount;
import com.jalmelio.account.thirdparty.ThirdPartyAccountType;
import com.cytavio.treehole.R;
import com.cytavio.treehole.agent.statistic.ReportAgent;
import com.cytavio.treehole.personal.UserModel;
import com.cytavio.treehole.personal.account.view.MxEditTextAccount;
import com.cytavio.treehole.personal.account.view.MxEditTextPassword;
import com.cytavio.treehole.ui.BaseActivity;
import com.cytavio.treehole.utils.RecordUtil;
import com.cytavio.treehole.utils.T_StaticMethod;
import com.cytavio.treehole.widget.event.Event;
import com.cytavio.treehole.widget.rx.PreventMultiClickUtils;

import java.util.Observable;
import java.util.Observer;

/** 登录界面 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, Observer {
	private MxEditTextAccount mAccount;
	private MxEditTextPassword mPassword;
	private ThirdPartyAccount mQQAccount;
	private Button login;
	/**
	 * Used only as the origin value in the success reports.
	 */
	private String from;
	/**
	 * These two flags are updated by UserModel events, and the button shows the login background
	 * only while both are true.
	 */
	private boolean isInputName = false;
	private boolean isInputPassword = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_activity_login);
		from = getIntent().getStringExtra("from");
		initViews();
		UserModel.getInstance().addObserver(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.mx_account_login_tv_forget_pwd:// 忘记密码
				startActivity(new Intent(this, ForgetPasswordActivity.class));
				break;
			case R.id.mx_account_login_tv_regist:// go to 注册
				startActivity(new Intent(this, RegistActivity.class));
				break;
			case R.id.mx_account_login_btn_login:// 登录
				// Both values are trimmed, and the username is checked before the password, so
				// only the first missing field is reported.
				String password = mPassword.getText().toString().trim();
				String username = mAccount.getText().toString().trim();
				if (TextUtils.isEmpty(username)) {
					T_StaticMethod.toastBottom(LoginActivity.this, "请输入手机号~", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(password)) {
					T_StaticMethod.toastBottom(LoginActivity.this, "请输入密码~", Toast.LENGTH_SHORT).show();
				} else {
					login(username, password);
				}
				break;
			case R.id.mx_account_home_ll_login_qq:// qq登录
				qqLogin();
				break;
			case R.id.mx_account_home_ll_login_wechat:// 微信登录
				wxLogin();
				break;
		}
	}

	public void login(String username, String password) {
		AccountFactory.getJalmelioAccount().login(username, password, new JalmelioAccountObserver() {

			@Override
			protected void onSuccess() {
				ReportAgent.onEvent("LoginSucc_PPC_wxy", "from", from, "way", "moli");
				// Unlike AccountActivity, the login status is saved only if the account also
				// reports being logged in at this point.
				if (!RecordUtil.getLoginStatus(LoginActivity.this)) {
					if (AccountFactory.getJalmelioAccount().isLogged()) {
						ReportAgent.onEvent("LoginStatus_PPC_wxy");
						RecordUtil.saveLoginStatus(LoginActivity.this);
					}
				}
				T_StaticMethod.toastBottom(LoginActivity.this, R.string.account_login_success, Toast.LENGTH_SHORT).show();
				// Reads AccountActivity.from, which holds the value stored by the most recent
				// AccountActivity, or null if none has been created.
				UserModel.getInstance().isPerfectInformation(LoginActivity.this,AccountActivity.from);
				if ("ChatTab".equals(AccountActivity.from)) {
					UserModel.getInstance().notifyChatLoginSuccess();
				} else {
					UserModel.getInstance().notifyLoginSuccess();
				}
				// Closing returns to AccountActivity, whose onResume then closes it as well when
				// the account reports being logged in.
				finish();
			}

			@Override
			protected void onFailure(int errCode, String errMsg) {
				T_StaticMethod.toastBottom(LoginActivity.this, errMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void initViews() {
		login = findViewById(R.id.mx_account_login_btn_login);
		// The login button is wired directly, while the other views pass through the
		// repeated-click guard.
		login.setOnClickListener(this);
		PreventMultiClickUtils.preventRepeatedClick(findViewById(R.id.mx_account_login_tv_regist), this);
		PreventMultiClickUtils.preventRepeatedClick(findViewById(R.id.mx_account_login_tv_forget_pwd), this);
		mAccount = findViewById(R.id.mx_account_login_mxet_phone);
		mPassword = findViewById(R.id.mx_account_login_mxet_password);

		PreventMultiClickUtils.preventRepeatedClick(findViewById(R.id.mx_account_home_ll_login_qq), this);
		PreventMultiClickUtils.preventRepeatedClick(findViewById(R.id.mx_account_home_ll_login_wechat), this);
	}

	/**
	 * QQ登录
	 */
	private void qqLogin() {
		mQQAccount = AccountFactory.getThirdPartyAccount(ThirdPartyAccountType.QQ);
		mQQAccount.login(this, new JalmelioAccountObserver() {

			@Override
			protected void onSuccess() {
				ReportAgent.onEvent("LoginSucc_PPC_wxy", "from", from, "way", "QQ");
				if (!RecordUtil.getLoginStatus(LoginActivity.this)) {
					if (AccountFactory.getJalmelioAccount().isLogged()) {
						ReportAgent.onEvent("LoginStatus_PPC_wxy");
						RecordUtil.saveLoginStatus(LoginActivity.this);
					}
				}
				T_StaticMethod.toastBottom(LoginActivity.this, R.string.account_login_success, Toast.LENGTH_SHORT).show();
				UserModel.getInstance().isPerfectInformation(LoginActivity.this,AccountActivity.from);
				if ("ChatTab".equals(AccountActivity.from)) {
					UserModel.getInstance().notifyChatLoginSuccess();
				} else {
					UserModel.getInstance().notifyLoginSuccess();
				}
				finish();
			}

			@Override
			protected void onFailure(int errCode, String errMsg) {
				T_StaticMethod.toastBottom(LoginActivity.this, errMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UserModel.getInstance().deleteObserver(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every request code is forwarded once a QQ login has started, since no other activity is
		// launched for a result here.
		if (mQQAccount != null) {
			mQQAccount.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 微信登录
	 */
	private void wxLogin() {
		AccountFactory.getThirdPartyAccount(ThirdPartyAccountType.WECHAT).login(LoginActivity.this, new JalmelioAccountObserver() {

			@Override
			protected void onSuccess() {

			}

			@Override
			protected void onFailure(int errCode, String errMsg) {
				T_StaticMethod.toastBottom(LoginActivity.this, R.string.account_login_unstall_wx, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void update(Observable observable, Object data) {
		Event event = (Event) data;
		switch (event.code) {
		case UserModel.EVENT_USER_INPUT_NAME:
			// For these two codes, event.data is expected to be a Boolean; for example, a name
			// entered with no password gives true and false, which keeps the regist background.
			isInputName = (Boolean) event.data;
			if (isInputName && isInputPassword) {
				login.setBackgroundResource(R.drawable.personal_main_login_btn_bg);
			} else {
				login.setBackgroundResource(R.drawable.personal_main_regist_btn_bg);
			}
			break;

		case UserModel.EVENT_USER_INPUT_PASSWORD:
			isInputPassword = (Boolean) event.data;
			if (isInputName && isInputPassword) {
				login.setBackgroundResource(R.drawable.personal_main_login_btn_bg);
			} else {
				login.setBackgroundResource(R.drawable.personal_main_regist_btn_bg);
			}
			break;

		default:
			break;
		}
	}
}
