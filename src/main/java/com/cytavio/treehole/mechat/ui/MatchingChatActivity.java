/*
 * Runs the chat matching wait screen. onCreate sends a match request and starts the wait
 * animation. A successful reply stores the topic and friend-binding fields in preferences and
 * posts MatchingSuccess, whose handler switches the animation, opens ChatDetailActivity and
 * finishes. Any other reply posts a delayed MatchingExit. Pausing drops both pending messages.
 * onDestroy stops the animation and buckets the wait time. Depending on the static isExit flag, it
 * then reports either a cancel event plus sendChatEnding, or a wait-time event.
 */
package com.cytavio.treehole.mechat.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmelio.account.AccountFactory;
import com.cytavio.treehole.Bean.ResponseBase;
import com.cytavio.treehole.R;
import com.cytavio.treehole.agent.statistic.ReportAgent;
import com.cytavio.treehole.chat.ChatDetailActivity;
import com.cytavio.treehole.mechat.bean.MatchInfoBean;
import com.cytavio.treehole.netRequest.NetRequest;
import com.cytavio.treehole.ui.BaseActivity;
import com.cytavio.treehole.utils.CommUtils;
import com.cytavio.treehole.utils.PreUtils;
import com.cytavio.treehole.utils.RecordUtil;

import java.util.Date;
import java.util.Timer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MatchingChatActivity extends BaseActivity implements View.OnClickListener {

	private ImageView matchStateImg;
	private RelativeLayout matchingCancel;
	/**
	 * These are the handler's message codes: MatchingSuccess opens the chat, while MatchingExit
	 * only closes the screen.
	 */
	private final int MatchingSuccess = 100;
	private final int MatchingExit = 101;
	private TextView matchingState;
	private TextView successNotice;
	private AnimationDrawable framAnim;
	/**
	 * Static reference to the live screen, set at the end of onCreate and cleared in onDestroy.
	 */
	public static MatchingChatActivity instance = null;
	private Timer timer;
	private long startActicityTime;
	private long closeActicityTime;
	/**
	 * Bucket bounds in seconds for the reported wait. Adjacent pairs form buckets such as "2-5",
	 * and a wait of 60 or more falls in "30-60".
	 */
	long[] TimeArray = { 0L,2L,5L,10L,20L,30L,60L };
	/**
	 * Shared by all instances. True makes onDestroy report a cancel and send the chat ending. The
	 * success path sets it false for one close, and onDestroy then resets it.
	 */
	public static boolean isExit = true;
	private long timeLeave;
	/**
	 * This is the bucket reported when no match reply arrived, because startActicityTime then
	 * stays 0.
	 */
	private String time="0-2";
	private String friend_id = "";
	private String friend_name="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_matching_chat);
		// The request is sent before initView, but Retrofit runs its callback later on the main
		// thread, after onCreate has set the views the handler uses.
		toMatch();
		initView();
		instance = this;
	}

	private void initView() {
		matchStateImg = findViewById(R.id.match_state_img);
		framAnim = (AnimationDrawable) matchStateImg.getDrawable();
		if (framAnim != null) {
			framAnim.start();
		}
		matchingCancel = findViewById(R.id.matching_cancel);
		matchingCancel.setVisibility(View.VISIBLE);
		matchingCancel.setOnClickListener(this);
		successNotice = findViewById(R.id.match_success_notice);
		successNotice.setVisibility(View.GONE);
		matchingState = findViewById(R.id.matching_state);
		matchingState.setText(R.string.chat_matching_start);
	}

	private void toMatch() {
		Call<MatchInfoBean> call = NetRequest.getHttpRequst().goToMatchFriend("v1/chat/match",AccountFactory.getJalmelioAccount().getToken(),CommUtils.getMoblieInfo(this));
		call.enqueue(new Callback<MatchInfoBean>() {
			@Override
			public void onResponse(Call<MatchInfoBean> call, Response<MatchInfoBean> response) {
				// A screen cancelled before the answer has already reported and left the queue.
				if (isFinishing()) {
					return;
				}
				// The reported wait is measured from the reply, not from when the screen opened.
				startActicityTime = new Date().getTime();
				if (response.body() == null || !response.body().getCode().equals("200")) {
					// Code "201" means no match, as does an error. The screen closes itself after
					// 60000 ms unless it is paused first.
					handler.sendEmptyMessageDelayed(MatchingExit, 60000);
				} else {
					PreUtils.setString(MatchingChatActivity.this, "chat_topic_title", response.body().getData().getTitle());
					PreUtils.setString(MatchingChatActivity.this, "chat_topic_message", response.body().getData().getMessage());
					PreUtils.setString(MatchingChatActivity.this, "chat_topic_icon", response.body().getData().getIcon());
					PreUtils.setString(MatchingChatActivity.this, "chat_friend_bind_id", response.body().getData().getChat_friend_id());
					handler.sendEmptyMessage(MatchingSuccess);
				}
			}

			// No exit is scheduled here, so after a failed request the screen stays open until the
			// user cancels it.
			@Override
			public void onFailure(Call<MatchInfoBean> call, Throwable t) {

			}
		});
	}

	/**
	 * Created on the main thread, so messages are handled there and can update the views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MatchingSuccess:
				matchStateImg.setImageResource(R.drawable.match_success_animation);
				framAnim = (AnimationDrawable) matchStateImg.getDrawable();
				if (framAnim != null) {
					framAnim.start();
				}
				matchingCancel.setVisibility(View.GONE);
				successNotice.setVisibility(View.VISIBLE);
				matchingState.setText(R.string.chat_matching_end);
				Intent intent = new Intent(MatchingChatActivity.this, ChatDetailActivity.class);
				startActivity(intent);
				// Cleared before finish so that onDestroy reports the wait-time event and skips
				// sendChatEnding.
				isExit = false;
				MatchingChatActivity.this.finish();
				break;
			case MatchingExit:
				MatchingChatActivity.this.finish();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.matching_cancel:
			MatchingChatActivity.this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			// With these messages removed, a paused screen neither closes by itself nor opens the
			// chat.
			handler.removeMessages(MatchingExit);
			handler.removeMessages(MatchingSuccess);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (framAnim != null) {
			framAnim.stop();
		}
		closeActicityTime = new Date().getTime();
		// Both times must have been set. startActicityTime is 0 when no reply came, which leaves
		// time at "0-2".
		if(closeActicityTime>1000&&startActicityTime>1000){
			timeLeave = (closeActicityTime - startActicityTime)/1000;
			// Map the waiting time in seconds to a reporting bucket such as "5-10"
			for (int i = 0; i < TimeArray.length; i++) {
				// For example, a 65 s wait gives "30-60", and a 7 s wait passes "0-2" and "2-5"
				// and stops at "5-10".
				if(timeLeave>=60){
					time = TimeArray[TimeArray.length-2]+"-"+TimeArray[TimeArray.length-1];
					break;
				}
				// A wait of 0 to 59 s matches by i = 5 at the latest, so TimeArray[i + 1] stays in
				// range.
				if (i < TimeArray.length && timeLeave >= TimeArray[i] && timeLeave < TimeArray[i + 1]) {
					time = TimeArray[i]+"-"+TimeArray[i+1];
					break;
				}
			}
		}
		if(isExit){
			if(RecordUtil.isFirstInstall(this)) {
				ReportAgent.onEvent("Chat_Cancel_Click_PPC_wxy","time",time,"user","new");
			}else {
				ReportAgent.onEvent("Chat_Cancel_Click_PPC_wxy","time",time,"user","old");
			}
			sendChatEnding();
		}else {
			ReportAgent.onEvent("Chat_MatWaitTime_PPC_wxy","time",time);
			isExit=true;
		}
		instance = null;
	}
	private void sendChatEnding() {
		// The reply is only logged, and a failure is ignored, so closing does not wait on this
		// call.
		Call<ResponseBase> call = NetRequest.getHttpRequst().sendChatEnding("v1/chat/ending",AccountFactory.getJalmelioAccount().getToken(),CommUtils.getMoblieInfo(this));
		call.enqueue(new Callback<ResponseBase>() {
			@Override
			public void onResponse(Call<ResponseBase> call, Response<ResponseBase> response) {
				Log.i("hzj", "response=" + (response.body() == null ? response.code() : response.body().getCode()));
			}

			@Override
			public void onFailure(Call<ResponseBase> call, Throwable t) {

			}
		});
	}
}
