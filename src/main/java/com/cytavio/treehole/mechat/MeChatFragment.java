/*
 * Shows a chat tab whose layout follows where the server's current time sits against a chat
 * window: more than an hour before the start, within the last hour before it, or while it runs.
 * getChatTime fetches the start, end and now values, and setDataShow picks one of the three
 * states, switches three rows of views and the action button, and in the last two states starts a
 * one-second Timer whose ticks reach handler on the main thread to count remainingTime down and
 * fetch again once it passes zero. The action button books a reminder or starts matching. When
 * logged out, the button stores the wish in isSetRemind or isMatching and opens login; the login
 * event from UserModel calls refushInfo, and the fetch that follows lets setDataShow carry out the
 * stored action. Matching needs a chat identity chosen for the current start value, and
 * toCheckChatId offers one when none is recorded.
 */
package com.cytavio.treehole.mechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelio.account.AccountFactory;
import com.cytavio.treehole.Bean.ResponseBase;
import com.cytavio.treehole.R;
import com.cytavio.treehole.agent.statistic.ReportAgent;
import com.cytavio.treehole.dialog.SystemNotifyDialog;
import com.cytavio.treehole.mechat.bean.ChatIdInfoBean;
import com.cytavio.treehole.mechat.bean.EnterChatInfoBean;
import com.cytavio.treehole.mechat.dialog.RuleDialog;
import com.cytavio.treehole.mechat.dialog.SelectIdDialog;
import com.cytavio.treehole.mechat.ui.MatchingChatActivity;
import com.cytavio.treehole.netRequest.NetRequest;
import com.cytavio.treehole.personal.UserModel;
import com.cytavio.treehole.personal.account.ui.AccountActivity;
import com.cytavio.treehole.utils.CommUtils;
import com.cytavio.treehole.utils.PreUtils;
import com.cytavio.treehole.utils.RecordUtil;
import com.cytavio.treehole.utils.T_StaticMethod;
import com.cytavio.treehole.widget.event.Event;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Listens to UserModel as a java.util Observer so that a finished login can reload this tab.
 */
public class MeChatFragment extends Fragment implements Observer {
    private TextView weChatLeaveTime;
    private TextView weChatTime;
    private Button weChatRemind;
    private Timer timer;
    /**
     * True once a reminder is booked, either as reported by the server or after a successful
     * remind call; it decides the button's state outside the running window.
     */
    private boolean isRemind = false;
    private View before2;
    private View before3;
    private View inHour2;
    private View inHour3;
    private View match2;
    private View match3;
    private View match22;
    private LinearLayout before1;
    private View inHour1;
    private View match1;
    private ImageView picBefore, picMatch;
    /**
     * State codes stored in type and also used as Handler message codes, so each tick reaches the
     * branch for the state that started the timer.
     */
    private final int MeChatBefore = 0, MeChatBeforeIneHour = 1, MeChating = 2;
    private TextView weChatID;
    /**
     * Identity choices from the latest figure response, handed to SelectIdDialog.
     */
    private List<String> chatIds = null;
    private RuleDialog ruleDialog;
    private SelectIdDialog selectIdDialog;

    /**
     * The click handler sets at most one of these two flags, and setDataShow clears each one
     * before acting on it.
     */
    private boolean isMatching = false;   //登陆以后直接进去选择请求
    private boolean isSetRemind = false ;//登陆以后直接去设置提醒
    private Activity mContext;
    /**
     * Holds one of the codes from the state constants; it starts at 0, which is MeChatBefore. When
     * now is at or past the end, no state branch runs and type keeps its previous value.
     */
    int type = 0; //确定按钮的显示；

    /**
     * All three are milliseconds, built from the server's second values by appending "000".
     */
    private long endTimeStamp;
    private long startTimeStamp;
    private long nowTimeStamp;

    private long remainingTime;// 剩余时间的秒数;
    /**
     * 3,600,000 ms; this is the threshold between the "before" state and the "within the hour"
     * state.
     */
    private long TimeLeaveNotice = 60 * 60 * 1000; // 一小时

    private SystemNotifyDialog mNotifyDialog;
    private EnterChatInfoBean.TimeInfo timeBean;
    private TextView chatRule;
    private EnterChatInfoBean.EnterChatBean dataShow;

    public MeChatFragment() {
        // Required empty public constructor
    }

    public static MeChatFragment newInstance() {
        return new MeChatFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_me_chat, container, false);
        // Stored before initView because the click listeners and requests use it as their Context.
        mContext = getActivity();
        initView(view);
        // Subscribes to login events; the matching deleteObserver call runs in onDestroyView.
        UserModel.getInstance().addObserver(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unsubscribing and stopping the Timer here keeps later events and ticks away from views
        // that no longer exist.
        UserModel.getInstance().deleteObserver(this);
        StopTimer();
    }

    /**
     * A login started from this tab (from=ChatTab) fetches the times again, so setDataShow runs
     * the remind or match wanted before the login.
     */
    @Override
    public void update(Observable observable, Object data) {
        // Casts data straight to Event, so every notification UserModel sends must carry an Event.
        if (((Event) data).code == UserModel.EVENT_USER_CHAT_LOGIN_SUCCESS) {
            refushInfo();
        }
    }

    private void getChatTime() {
        // Sends the account token and device info. Retrofit's enqueue runs the call off the main
        // thread and on Android delivers the callback on the main thread.
        Call<EnterChatInfoBean> call = NetRequest.getHttpRequst().getChatTime("v1/chat/timing", AccountFactory.getJalmelioAccount().getToken(), CommUtils.getMoblieInfo(mContext));
        call.enqueue(new retrofit2.Callback<EnterChatInfoBean>() {
            @Override
            public void onResponse(Call<EnterChatInfoBean> call, Response<EnterChatInfoBean> response) {
                // Only code "200" with non-null data updates the screen. Other codes and onFailure
                // leave it as it was.
                if (response.body() != null && response.body().getCode().equals("200")) {
                    dataShow = response.body().getData();
                    if (dataShow != null) {
                        timeBean = dataShow.getTime();
                        isRemind = dataShow.isRemind();
                        setDataShow();
                    }
                }
            }

            @Override
            public void onFailure(Call<EnterChatInfoBean> call, Throwable t) {

            }
        });
    }

    /**
     * Runs any action stored by a logged-out click first, then derives the state from timeBean and
     * updates the views and the timer.
     */
    private void setDataShow() {

        // The flag is cleared before the login check, so an action is tried at most once, on the
        // first fetch after the click.
        if(isSetRemind){
            isSetRemind = false;
            if (AccountFactory.getJalmelioAccount().isLogged()) {
               setRemindChat();
            }
        }

        if (isMatching) {
            isMatching = false;
            if (AccountFactory.getJalmelioAccount().isLogged()) {
                goToEnter();
            }
        }
        // With no time info, nothing in the layout changes.
        if (timeBean != null) {
            try {
                // Appending "000" to the text multiplies seconds by 1000; for example, "3600"
                // becomes 3,600,000 ms. Only the end value is guarded: if it is not numeric, the
                // button is disabled with an error text and the method returns.
                endTimeStamp = Long.parseLong(timeBean.getEnd() + "000");
            }catch (NumberFormatException e){
                weChatRemind.setEnabled(false);
                weChatRemind.setText(R.string.we_chat_time_remind_error);
                weChatRemind.setBackgroundResource(R.drawable.we_chat_button_selector);
                return;
            }
            endTimeStamp = Long.parseLong(timeBean.getEnd() + "000");
            startTimeStamp = Long.parseLong(timeBean.getStart() + "000");
            nowTimeStamp = Long.parseLong(timeBean.getNow() + "000");
            // The old Timer is cancelled before a branch can start a new one, so two timers never
            // tick together.
            StopTimer();
            // Before state: now is more than an hour before start. For example, with the start at
            // 10:00 and now at 08:30, 08:30 + 1h = 09:30, which is earlier than 10:00, so this
            // branch runs. At 09:15 the next branch runs instead.
            if (nowTimeStamp <= startTimeStamp && (nowTimeStamp + TimeLeaveNotice) < startTimeStamp) {  //说明是聚会之前
                type = MeChatBefore;
                // The view fields come from initView; if they are not set yet, the method stops
                // here before any view is touched.
                if (before1 == null)                 return;
                before1.setVisibility(View.VISIBLE);
                inHour1.setVisibility(View.GONE);
                match1.setVisibility(View.GONE);
                before2.setVisibility(View.VISIBLE);
                inHour2.setVisibility(View.GONE);
                match2.setVisibility(View.GONE);
                match22.setVisibility(View.GONE);
                before3.setVisibility(View.VISIBLE);
                inHour3.setVisibility(View.GONE);
                match3.setVisibility(View.GONE);
                picBefore.setVisibility(View.VISIBLE);
                picMatch.setVisibility(View.GONE);
                weChatLeaveTime.setText(R.string.we_chat_party_time);
                // Shows the window as "HH:mm - HH:mm" in local time.
                weChatTime.setText(formatStamp(startTimeStamp) + " - " + formatStamp(endTimeStamp));
            } else if (nowTimeStamp < startTimeStamp && ((nowTimeStamp + TimeLeaveNotice) >= startTimeStamp)) { //聚会开始前一小时内
                if (before1 == null)                 return;
                before1.setVisibility(View.GONE);
                inHour1.setVisibility(View.VISIBLE);
                match1.setVisibility(View.GONE);
                before2.setVisibility(View.GONE);
                inHour2.setVisibility(View.VISIBLE);
                match2.setVisibility(View.GONE);
                match22.setVisibility(View.GONE);
                before3.setVisibility(View.GONE);
                inHour3.setVisibility(View.VISIBLE);
                match3.setVisibility(View.GONE);
                type = MeChatBeforeIneHour;
                picBefore.setVisibility(View.VISIBLE);
                picMatch.setVisibility(View.GONE);
                weChatLeaveTime.setText(R.string.we_chat_party_time_leave);
                // Seconds left until the start; for example, a 1,800,000 ms gap gives 1800.
                remainingTime = (startTimeStamp - nowTimeStamp) / 1000;
                timer = new Timer();
                // The first tick fires at once and the rest follow every second on the Timer's
                // thread. Each tick only posts a message, so all view work happens in handler on
                // the main thread.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(MeChatBeforeIneHour);
                    }
                }, 0, 1000);
            } else if ((nowTimeStamp >= startTimeStamp) && (nowTimeStamp < endTimeStamp)) { //已经开始了聚会
                if (weChatLeaveTime == null)                 return;
                weChatLeaveTime.setText(R.string.we_chat_party_match_leave);
                before1.setVisibility(View.GONE);
                inHour1.setVisibility(View.GONE);
                match1.setVisibility(View.VISIBLE);
                before2.setVisibility(View.GONE);
                // RecordUtil tells whether an identity was chosen for this start value. If one
                // was, match22 shows the stored identity; otherwise match2 is shown.
                boolean isChecked = RecordUtil.IsCheckedChatId(mContext,timeBean.getStart()) ;
                if(isChecked){
                    match22.setVisibility(View.VISIBLE);
                    match2.setVisibility(View.GONE);
                    // An empty stored identity shows the "no identity" text instead of a name.
                    if(RecordUtil.getChatId(mContext).equals("")){
                        weChatID.setText(R.string.chat_dialog_select_chat_id_null);
                    }else {
                        weChatID.setText("当前身份: " + RecordUtil.getChatId(mContext));
                    }
                }else {
                    match2.setVisibility(View.VISIBLE);
                    match22.setVisibility(View.GONE);
                }
                inHour2.setVisibility(View.GONE);
                before3.setVisibility(View.GONE);
                inHour3.setVisibility(View.GONE);
                match3.setVisibility(View.VISIBLE);
                type = MeChating;
                picBefore.setVisibility(View.GONE);
                picMatch.setVisibility(View.VISIBLE);

                // Counts down to the end of the window this time.
                remainingTime = (endTimeStamp - nowTimeStamp) / 1000;
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(MeChating);
                    }
                }, 0, 1000);
            }

            // While the window runs, the button always starts matching. Otherwise it is a reminder
            // button, disabled once isRemind is true.
            if (type == MeChating) {
                weChatRemind.setEnabled(true);
                weChatRemind.setText(R.string.we_chat_time_go);
                weChatRemind.setBackgroundResource(R.drawable.chat_mating);
            } else {
                if (isRemind) { //是否开启了提醒模式
                    weChatRemind.setEnabled(false);
                    weChatRemind.setText(R.string.we_chat_time_remind_clicked);
                    weChatRemind.setBackgroundResource(R.drawable.we_chat_button_selector);
                } else {
                    weChatRemind.setEnabled(true);
                    weChatRemind.setText(R.string.we_chat_time_remind_notice);
                    weChatRemind.setBackgroundResource(R.drawable.we_chat_button_selector);
                }
            }
        }
    }

    /***
     * 停止 timer
     */
    public void StopTimer() {
        // Nulling the field lets the next setDataShow create a fresh Timer; a cancelled
        // java.util.Timer cannot be scheduled again. When there is no timer, the call does
        // nothing.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Splits the seconds into hours, minutes and seconds. For example, 3725 gives 1, 2 and 5,
     * which becomes "1 时 02 分 05 秒 ". Hours are left out when zero, and minutes and seconds are
     * padded to two digits.
     */
    private String formatRemainingTime(long remainingTime) {
        long hours = remainingTime / 60 / 60;
        Long mintues = (remainingTime - hours * 60 * 60) / 60;
        long second = (remainingTime) - hours * 60 * 60 - mintues * 60;
        String timeShow = "";
        if (hours > 0) {
            timeShow = hours + " 时 ";
        }
        if (mintues == 0) {
            timeShow += "00" + " 分 ";
        } else if (mintues >= 10) {
            timeShow += mintues + " 分 ";
        } else if (mintues < 10) {
            timeShow += "0" + mintues + " 分 ";
        }

        if (second == 0) {
            timeShow += "00" + " 秒 ";
        } else if (second >= 10) {
            timeShow += second + " 秒 ";
        } else if (second < 10) {
            timeShow += "0" + second + " 秒 ";
        }
        return timeShow;
    }

    /****
     * 格式化后的时间
     */
    private String formatStamp(long timeStamp) {
        // Uses the device's default time zone and locale.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Date d = new Date(timeStamp);
        return sdf.format(d);
    }


    private void initView(View view) {
        weChatLeaveTime = view.findViewById(R.id.we_chat_party_time);
        weChatTime = view.findViewById(R.id.we_chat_time);
        weChatRemind = view.findViewById(R.id.we_chat_remind);
        picBefore = view.findViewById(R.id.we_chat_pic_before);
        picMatch = view.findViewById(R.id.we_chat_pic_match);
        before1 = view.findViewById(R.id.chat_before_layout1);
        before2 = view.findViewById(R.id.chat_before_layout2);
        before3 = view.findViewById(R.id.chat_before_layout3);
        inHour1 = view.findViewById(R.id.chat_in_hour_layout1);
        inHour2 = view.findViewById(R.id.chat_in_hour_layout2);
        inHour3 = view.findViewById(R.id.chat_in_hour_layout3);
        match1 = view.findViewById(R.id.chat_match_layout1);
        match2 = view.findViewById(R.id.chat_match_layout2);
        match22 = view.findViewById(R.id.chat_match_layout22);
        match3 = view.findViewById(R.id.chat_match_layout3);
        chatRule = view.findViewById(R.id.we_chat_rule);
        chatRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics events in this class tag the user as "new" or "old" based on
                // RecordUtil's first-install check.
                if(RecordUtil.isFirstInstall(mContext)){
                    ReportAgent.onEvent("Chat_Rules_Click_PPC_wxy","user","new");
                }else {
                    ReportAgent.onEvent("Chat_Rules_Click_PPC_wxy","user","old") ;
                }

                // The dialog is created on the first click and reused afterwards.
                if (ruleDialog == null) {
                    ruleDialog = new RuleDialog(mContext);
                }
                ruleDialog.show();
            }
        });
        weChatID = view.findViewById(R.id.chat_id);
        weChatID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               ReportAgent.onEvent("Chat_ID_Click_PPC_wxy");
                // Tapping the identity label asks for the identity list in any state.
                toCheckChatId();
            }
        });
        weChatRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id ;
                // The "yes" tag is sent only when an identity is recorded for the current start
                // and that identity is not empty. Without timeBean the tag is "no".
                boolean isChecked = timeBean != null && RecordUtil.IsCheckedChatId(mContext,timeBean.getStart()) ;
                if(!isChecked || RecordUtil.getChatId(mContext).equals("")){
                    id = "no" ;
                }else {
                    id = "yes" ;
                }
                // When logged out, the click records which action it wants and opens login with
                // from=ChatTab. update then refetches, and setDataShow performs the recorded
                // action.
                if (!AccountFactory.getJalmelioAccount().isLogged()) {
                    if (type == MeChating) {
                        isMatching = true;
                        isSetRemind = false ;
                       if(RecordUtil.isFirstInstall(mContext)){
                           ReportAgent.onEvent("Chat_Match_Click_PPC_wxy","user","new","id",id);
                       }else {
                           ReportAgent.onEvent("Chat_Match_Click_PPC_wxy","user","old","id",id);
                       }
                    }else {
                        if(RecordUtil.isFirstInstall(mContext)){
                            ReportAgent.onEvent("Chat_Order_Click_PPC_wxy","user","new");
                        }else {
                            ReportAgent.onEvent("Chat_Order_Click_PPC_wxy","user","old");
                        }
                        isSetRemind = true ;
                        isMatching = false;
                    }
                    Intent intent = new Intent(mContext, AccountActivity.class);
                    intent.putExtra("from", "ChatTab");
                    startActivity(intent);
                } else {
                    // When logged in, the click acts right away: it matches in the running state
                    // and books a reminder in any other state.
                    if (type == MeChating) {
                        if(RecordUtil.isFirstInstall(mContext)){
                            ReportAgent.onEvent("Chat_Match_Click_PPC_wxy","user","new","id",id);
                        }else {
                            ReportAgent.onEvent("Chat_Match_Click_PPC_wxy","user","old","id",id);
                        }
                       goToEnter();
                    } else {
                        if(RecordUtil.isFirstInstall(mContext)){
                            ReportAgent.onEvent("Chat_Order_Click_PPC_wxy","user","new");
                        }else {
                            ReportAgent.onEvent("Chat_Order_Click_PPC_wxy","user","old");
                        }
                        setRemindChat();
                    }
                }
            }
        });
    }


    public void refushInfo() {
        // Clears the stored friend bind id before each refresh of the times.
        PreUtils.setString(mContext,"chat_friend_bind_id","");
        getChatTime();
    }

    /***
     * 配对
     */

    private void goToEnter() {
        // If an identity is already recorded for this start, matching opens at once; otherwise the
        // identity list is fetched for the user to pick from. Without timeBean nothing happens.
        PreUtils.setString(mContext,"chat_friend_bind_id","");
        if (timeBean != null) {
            if (RecordUtil.IsCheckedChatId(mContext,timeBean.getStart())) {
                goToMatching(false);
            }else {
                toCheckChatId();
            }
        }
    }

    /**
     * Always refreshes the identity label. With isSelected true only the label changes and
     * MatchingChatActivity is not opened.
     */
    public void goToMatching(boolean isSelected) {
        if(RecordUtil.getChatId(mContext).equals("")){
            weChatID.setText(R.string.chat_dialog_select_chat_id_null);
        }else {
            weChatID.setText("当前身份: " + RecordUtil.getChatId(mContext));
        }
        if (!isSelected) {
            Intent intent = new Intent(mContext, MatchingChatActivity.class);
            startActivity(intent);
        }
    }

    private void toCheckChatId() {
        Call<ChatIdInfoBean> call = NetRequest.getHttpRequst().getChatID("v1/chat/figure", AccountFactory.getJalmelioAccount().getToken(), CommUtils.getMoblieInfo(mContext));
        call.enqueue(new retrofit2.Callback<ChatIdInfoBean>() {
            @Override
            public void onResponse(Call<ChatIdInfoBean> call, Response<ChatIdInfoBean> response) {
                if (response.body() != null && response.body().getCode().equals("200")) {
                    // A success response without data is dropped silently.
                    if (response.body().getData() == null)
                        return;
                    chatIds = response.body().getData().getFigures();
                    if (chatIds != null) {
                        if(selectIdDialog == null) {
                            selectIdDialog = new SelectIdDialog(mContext);
                        }
                        // Passes the current start value along with the list. The dialog is
                        // created once and reused.
                        selectIdDialog.dialogShow(timeBean.getStart(), chatIds);
                    }
                }
            }

            @Override
            public void onFailure(Call<ChatIdInfoBean> call, Throwable t) {

            }
        });
    }

    /***
     * 提醒
     */
    private void setRemindChat() {
        Call<ResponseBase> call = NetRequest.getHttpRequst().remindChat("v1/chat/remind", AccountFactory.getJalmelioAccount().getToken(), CommUtils.getMoblieInfo(mContext));
        call.enqueue(new retrofit2.Callback<ResponseBase>() {
            @Override
            public void onResponse(Call<ResponseBase> call, Response<ResponseBase> response) {
                // On success the reminder is recorded locally, the button locks into its "booked"
                // look, and the system-notification dialog is shown if CommUtils calls for it and
                // the dialog is not already open.
                if (response.body() != null && response.body().getCode().equals("200")) {
                    if(RecordUtil.isFirstInstall(mContext)){
                        ReportAgent.onEvent("Chat_OrderSucc_PPC_wxy","user","new");
                    }else {
                        ReportAgent.onEvent("Chat_OrderSucc_PPC_wxy","user","old");
                    }
                    isRemind = true;
                    weChatRemind.setEnabled(false);
                    weChatRemind.setText(R.string.we_chat_time_remind_clicked);
                    weChatRemind.setBackgroundResource(R.drawable.we_chat_button_selector);
                    if(mNotifyDialog == null) {
                        mNotifyDialog = new SystemNotifyDialog(mContext);
                    }
                    if (CommUtils.shownSystemNotificationDialog(mContext) && !mNotifyDialog.isShowing()) {
                        mNotifyDialog.dialogShow();
                    }
                } else if (response.body() == null) {
                    T_StaticMethod.toastBottom(mContext, R.string.network_request_fail, Toast.LENGTH_SHORT).show();
                } else {
                    T_StaticMethod.toastBottom(mContext, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBase> call, Throwable t) {

            }
        });
    }

    /*** 聚会剩余时间的handler*/
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MeChatBeforeIneHour:
                    remainingTime = remainingTime - 1;
                    if (remainingTime < 0) {
                        StopTimer();
                        getChatTime();
                    } else {
                        weChatTime.setText(formatRemainingTime(remainingTime));
                    }
                    break;
                case MeChating:
                    remainingTime = remainingTime - 1;
                    if (remainingTime < 0) {
                        StopTimer();
                        getChatTime();
                    } else {
                        weChatTime.setText(formatRemainingTime(remainingTime));
                    }
                    break;

            }
        }
    };


}
