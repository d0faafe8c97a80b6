/*
 * Builds the birthday editor. The constructor inflates the layout and styles the window, then
 * wires the picker and buttons, seeding the picker from the cached user's birthday. Each picker
 * change rewrites brithday and mConstellation, and the left button reads those two fields, so both
 * stay null until onSelected has run at least once. On success the cached user is updated before
 * the handler is sent its message, so whoever handles that message already sees the new values.
 */
package com.cytavio.treehole.personal.setting.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelio.account.AccountFactory;
import com.cytavio.treehole.Bean.ResponseBase;
import com.cytavio.treehole.R;
import com.cytavio.treehole.netRequest.NetRequest;
import com.cytavio.treehole.personal.UserModel;
import com.cytavio.treehole.personal.perfecting.bean.User;
import com.cytavio.treehole.personal.perfecting.view.PickTimeView;
import com.cytavio.treehole.utils.CommUtils;
import com.cytavio.treehole.utils.T_StaticMethod;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Birthday picker dialog. The left button sends the picked birthday and its derived constellation
 * to the server; once the server has saved it, it updates the cached user and posts message 100 to
 * the handler. The right button only closes the dialog.
 */
public class AmendBirthdayDialog extends Dialog implements PickTimeView.onSelectedChangeListener,View.OnClickListener{

	public Context context;

	public TextView dialogContent;

	public Button dialogbtn;

	private Handler handler;

	private PickTimeView pickDate;
	
	/**日期格式化**/
	private SimpleDateFormat sdfDate;
	
	private Button leftBtn;
	private Button rightBtn;
	
	/**
	 * Text of the last picked date in yyyy-MM-dd form. It is null until the picker reports a
	 * selection, and leftClick then treats it as nothing to send.
	 */
	private String brithday;
	/**
	 * Constellation derived from brithday's month and day. It is always set together with brithday
	 * in onSelected.
	 */
	private String mConstellation;

	public AmendBirthdayDialog(Context context,Handler handler) {
		super(context, R.style.dialog_style);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_amen_birthday, null);
		this.setContentView(view); 
		this.context = context;
		this.handler = handler;
		// initDialog and initView both run after setContentView, because initView finds its views
		// in the dialog's content.
		initDialog();
		initView(view);
	}
	
	public void dialogShow() {
		this.show();
	}
	
	private void initDialog() {
		this.setCancelable(true);
		// 使状态栏透明
		final Window dialogwidows = this.getWindow();
		dialogwidows.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		dialogwidows.setGravity(Gravity.CENTER);
	}
	
	private void initView(View view){
		pickDate = this.findViewById(R.id.amend_birthday_pickDate);
		pickDate.setColor(context.getResources().getColor(R.color.beauty_gray_E5),context.getResources().getColor(R.color.beauty_black_50));
		pickDate.setViewType(1);
		// One pattern both parses the stored birthday and formats picker times, so a birthday
		// saved by this dialog reads back into the picker the next time it opens.
		sdfDate = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// A stored birthday that is missing (e.g. before any login) or does not parse as
			// yyyy-MM-dd is ignored, and the picker keeps its own starting time.
			Date date = sdfDate.parse(UserModel.getInstance().getUser().getBirthday());
			pickDate.setTimeMillis(date.getTime());
		} catch (ParseException | NullPointerException e) {}
		pickDate.setOnSelectedChangeListener(this);
		leftBtn = findViewById(R.id.dialog_btn_left);
		leftBtn.setOnClickListener(this);
		rightBtn = findViewById(R.id.dialog_btn_right);
		rightBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v){
		switch(v.getId()){
		case R.id.dialog_btn_left:
			leftClick();
			break;
			//什么都不做直接退出
		case R.id.dialog_btn_right:
			destoryDialog();
			break;
		}
	}
	
	public void leftClick() {
		// When nothing has been picked yet (null or empty), no request is sent. The dialog still
		// shows the success toast and closes without changing the user.
		if(brithday != null && !brithday.equals("")){
			// Gender is resent unchanged from the cached user, along with the new birthday and
			// constellation, the account token and the device info.
			Call<ResponseBase> call = NetRequest.getHttpRequst().modifyUserInfo(" v1/user/profile/modify",UserModel.getInstance().getUser().getGender(),brithday,mConstellation,AccountFactory.getJalmelioAccount().getToken(),CommUtils.getMoblieInfo(context));
			call.enqueue(new Callback<ResponseBase>() {
				@Override
				public void onResponse(Call<ResponseBase> call, Response<ResponseBase> response) {
					// An error status leaves the dialog open, as a failed request does; a refusal
					// shows the server's message and closes it.
					if (response.body() == null) {
						return;
					}
					if (!"200".equals(response.body().getCode())) {
						T_StaticMethod.toast(context, response.body().getMessage(), Toast.LENGTH_SHORT).show();
						destoryDialog();
						return;
					}
					T_StaticMethod.toast(context, R.string.perfecting_user_info_commit_success, Toast.LENGTH_SHORT).show();
					// The cached user object is changed in place and then stored back through
					// setUser.
					User user = UserModel.getInstance().getUser();
					user.setBirthday(brithday);
					user.setConstellation(mConstellation);
					UserModel.getInstance().setUser(user);
					handler.sendEmptyMessage(100);
					destoryDialog();
				}
				@Override
				public void onFailure(Call<ResponseBase> call, Throwable t) {
				}
			});
		} else {
			T_StaticMethod.toast(context, R.string.perfecting_user_info_commit_success, Toast.LENGTH_SHORT).show();
			destoryDialog();
		}
	}
	
	/**销毁Dialog**/
	public void destoryDialog() {
		// Dismisses first, then hides the soft keyboard if a view of the dialog still holds focus.
		this.dismiss();
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
		}
	}
	
	@Override
	public void onSelected(PickTimeView pickView, long time) {
		// SimpleDateFormat.format accepts the millis as a Number. For example, a time on 21 March
		// 1995 gives "1995-03-21", which is split into month 3 and day 21 for
		// getConstellationData.
		brithday = sdfDate.format(time);
		String [] date = brithday.split("-");
		mConstellation = UserModel.getInstance().getConstellationData(Integer.parseInt(date[1]),Integer.parseInt(date[2]));
	}
}
