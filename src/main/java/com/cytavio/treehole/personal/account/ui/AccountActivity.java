/*
 * Entry screen for signing in: it offers account login, registration, QQ and WeChat sign-in and
 * the user agreement, and closes itself once a login has happened. The caller's origin arrives as
 * the "from" intent extra and is kept in a static field so that LoginActivity can read it too.
 * Between onCreate and onDestroy it observes the UserModel singleton and finishes on a
 * login-success event. onResume also finishes it whenever the account already reports being logged
 * in. QQ results come back through onActivityResult, which hands them to the QQ account object.
 */
package com.cytavio.treehole.personal.account.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.jalmelio.account.AccountFactory;
import com.jalmelio.account.observer.JalmelioAccountObserver;
import com.jalmelio.account.thirdparty.ThirdPartyAccount;
import com.jalmelio.account.thirdparty.ThirdPartyAccountType;
import com.cytavio.treehole.R;
import com.cytavio.treehole.agent.statistic.ReportAgent;
import com.cytavio.treehole.personal.UserModel;
import com.cytavio.treehole.ui.BaseActivity;
import com.cytavio.treehole.utils.RecordUtil;
import com.cytavio.treehole.utils.T_StaticMethod;
import com.cytavio.treehole.widget.MXToolbar;
import com.cytavio.treehole.widget.event.Event;
import com.cytavio.treehole.widget.rx.PreventMultiClickUtils;

import java.util.Observable;
import java.util.Observer;

public class AccountActivity extends BaseActivity implements View.OnClickListener, Observer {
	/**
	 * Static so that LoginActivity, started from here, reads the same origin; each new
	 * AccountActivity overwrites it, and it is null when the intent carried no "from" extra.
	 */
	public static String from;

	private MXToolbar toolBar;

	/**
	 * Set only when a QQ login starts, so onActivityResult can pass the QQ result back to it;
	 * stays null otherwise.
	 */
	private ThirdPartyAccount mQQAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_activity_main);
		initViews();
		from = getIntent().getStringExtra("from");
		UserModel.getInstance().addObserver(this);
	}

	public void initViews() {
		toolBar = findViewById(R.id.mx_account_login_toolbar);
		// Views go through the repeated-click guard instead of setOnClickListener, so a fast
		// double tap does not open two screens or start two logins.
		PreventMultiClickUtils.preventRepeatedClick(toolBar, this);
		PreventMultiClickUtils.preventRepeatedClick(findViewById(R.id.mx_account_home_btn_login), this);
		PreventMultiClickUtils.preventRepeatedClick(findViewById(R.id.mx_account_home_btn_registe), this);
		PreventMultiClickUtils.preventRepeatedClick(findViewById(R.id.mx_account_home_ll_login_qq), this);
		PreventMultiClickUtils.preventRepeatedClick(findViewById(R.id.mx_account_home_ll_login_wechat), this);
		PreventMultiClickUtils.preventRepeatedClick(findViewById(R.id.tv_user_protocol), this);
		toolBar.setLeftButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the "Mytab" and "MessTab" origins are told the login failed when the user
				// leaves; other origins just see the screen close. The null check covers an intent
				// without the extra.
				if (from != null && (from.equals("Mytab") || from.equals("MessTab"))) {
					UserModel.getInstance().notifyLoginFail();
				}
				ReportAgent.onEvent("CancelLogin_PPC_wxy");
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.mx_account_home_btn_registe:// 注册新帐号
				startActivity(new Intent(this, RegistActivity.class));
				break;
			case R.id.mx_account_home_btn_login:// 登录
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("from", from);
				// Request code 0 marks this launch; onActivityResult skips code 0 so the login
				// screen's result is never handed to the QQ account.
				startActivityForResult(intent, 0);
				break;
			case R.id.mx_account_home_ll_login_qq:// qq登录
				qqLogin();
				break;
			case R.id.mx_account_home_ll_login_wechat:// 微信登录
				wxLogin();
				break;
			case R.id.tv_user_protocol:
				startActivity(new Intent(this, MineSettingProtocolActivity.class));
				break;
		}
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
				// The LoginStatus event is reported only while RecordUtil has no saved login
				// status; saving it right after means later logins skip that event.
				if (!RecordUtil.getLoginStatus(AccountActivity.this)) {
					ReportAgent.onEvent("LoginStatus_PPC_wxy");
					RecordUtil.saveLoginStatus(AccountActivity.this);
				}
				T_StaticMethod.toastBottom(AccountActivity.this, R.string.account_login_success, Toast.LENGTH_SHORT).show();
				UserModel.getInstance().isPerfectInformation(AccountActivity.this,from);
				// A login from the chat tab sends the chat-specific success notification; every
				// other origin, including null, gets the general one.
				if ("ChatTab".equals(from)) {
					UserModel.getInstance().notifyChatLoginSuccess();
				} else {
					UserModel.getInstance().notifyLoginSuccess();
				}
			}

			@Override
			protected void onFailure(int errCode, String errMsg) {
				T_StaticMethod.toastBottom(AccountActivity.this, errMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 微信登录
	 */
	private void wxLogin() {
		AccountFactory.getThirdPartyAccount(ThirdPartyAccountType.WECHAT).login(AccountActivity.this, new JalmelioAccountObserver() {

			@Override
			protected void onSuccess() {

			}

			@Override
			protected void onFailure(int errCode, String errMsg) {
				T_StaticMethod.toastBottom(AccountActivity.this, R.string.account_login_unstall_wx, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Covers returning here from LoginActivity or registration with an account already logged
		// in, so the user does not land back on the sign-in choices.
		if (AccountFactory.getJalmelioAccount().isLogged()) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UserModel.getInstance().deleteObserver(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 0 is the LoginActivity launch, so only other request codes, such as the QQ login's,
		// reach the QQ account, and only after a QQ login has begun.
		if (mQQAccount != null && requestCode != 0) {
			mQQAccount.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// The default back handling runs first and closes the screen; the cancel report and
		// failure notice then follow, with the same origin rule as the toolbar back button.
		super.onBackPressed();
		ReportAgent.onEvent("CancelLogin_PPC_wxy");
		if (from != null && (from.equals("Mytab") || from.equals("MessTab"))) {
			UserModel.getInstance().notifyLoginFail();
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// Every UserModel notification is expected to carry an Event; only the login-success code
		// is acted on, and all others are ignored.
		Event event = (Event) data;
		switch (event.code) {
		case UserModel.EVENT_USER_LOGIN_SUCCESS:
			finish();
			break;

		default:
			break;
		}
	}
}
