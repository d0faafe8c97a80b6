/*
 * Settings screen that shows the user's gender, birthday and a star-sign text derived from the
 * birthday, and routes taps to profile completion, a birthday dialog, feedback, the protocol page,
 * a manual update check and logout. The push switch does not toggle itself: a touch listener
 * consumes every event and decides the new state from the stored "push_notification_toggle"
 * preference, asking for confirmation before turning it off. A handler passed to the birthday
 * dialog refreshes the shown info and sets isChange, which makes both back paths return result 103
 * to the caller.
 */
package com.cytavio.treehole.personal.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelio.account.AccountFactory;
import com.jalmelio.sdk.update.MXUpdateClient;
import com.jalmelio.sdk.update.VersionFetchListener;
import com.jalmelio.sdk.update.info.UpdateInfo;
import com.jalmelio.sdk.update.strategy.UpdateStrategy;
import com.jalmelio.sdk.update.strategy.UpdateType;
import com.cytavio.treehole.R;
import com.cytavio.treehole.agent.statistic.ReportAgent;
import com.cytavio.treehole.configs.BaseDataConfig;
import com.cytavio.treehole.dialog.UpdateDialog;
import com.cytavio.treehole.personal.UserModel;
import com.cytavio.treehole.personal.account.ui.MineSettingProtocolActivity;
import com.cytavio.treehole.personal.feedback.OpenFeedBackActivity;
import com.cytavio.treehole.personal.perfecting.PerfectingUserInfoActivity;
import com.cytavio.treehole.personal.perfecting.bean.User;
import com.cytavio.treehole.personal.setting.dialog.AmendBirthdayDialog;
import com.cytavio.treehole.personal.setting.dialog.LogoutDialog;
import com.cytavio.treehole.ui.NewMsgBaseActivity;
import com.cytavio.treehole.utils.CommUtils;
import com.cytavio.treehole.utils.PreUtils;
import com.cytavio.treehole.utils.T_StaticMethod;
import com.cytavio.treehole.widget.MXToolbar;
import com.cytavio.treehole.widget.dialog.BaseTwoButtonDialog;
import com.cytavio.treehole.BuildConfig;
import com.suke.widget.SwitchButton;

/**
 * 设置模块
 */
public class SettingActivity extends NewMsgBaseActivity implements View.OnClickListener{

    private LinearLayout infoLayout;
    private RelativeLayout brithdayLayout;//生日
    private RelativeLayout settingBrithdayLayout;//生日
    private RelativeLayout settingFeedback;//反馈
    private RelativeLayout settingProtocol;//协议
    private RelativeLayout settingVersionUpdate;//版本更新
    private MXToolbar toolbar;
    private Button logout;
    private TextView settingSex;
    private TextView settingBrithday;
    private TextView settingConstellation;
    private TextView versionName;
    private TextView versionIsNew;
    private SwitchButton switchButton;
    /**
     * Request code for the profile-completion screen and also the message 'what' value the handler
     * reacts to, so both paths share the value 100.
     */
    private final int CHANGE_USER_INFO=100;
    /**
     * Set only by the handler; read on toolbar back and system back to decide whether to report
     * result 103.
     */
    private boolean isChange=false;
    private LogoutDialog logoutDialog;
    /**
     * Created lazily on the first switch press and reused; released in onDestroy.
     */
    private PushMsgCloseDialog mPushMsgCloseDialog;

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with showPopup in onResume, both inherited, so the popup is torn down whenever
        // the screen leaves the foreground.
        destoryPopup();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initViews();
    }

    private void initViews() {
        settingSex= findViewById(R.id.setting_sex);
        settingBrithday= findViewById(R.id.setting_brithday);
        settingConstellation= findViewById(R.id.setting_constellation);
        infoLayout= findViewById(R.id.setting_info_layout);
        infoLayout.setOnClickListener(this);
        settingBrithdayLayout= findViewById(R.id.setting_brithday_layout);
        settingBrithdayLayout.setOnClickListener(this);
        settingFeedback= findViewById(R.id.setting_feedback);
        settingFeedback.setOnClickListener(this);
        settingProtocol= findViewById(R.id.setting_protocol);
        settingProtocol.setOnClickListener(this);
        settingVersionUpdate= findViewById(R.id.setting_version_update);
        settingVersionUpdate.setOnClickListener(this);
        versionName= findViewById(R.id.setting_version_name);
        versionIsNew= findViewById(R.id.setting_version_is_new);
        versionName.setText(BuildConfig.VERSION_NAME);
        // Any non-empty value in SETTINT_NEW_VERSION marks the version row with "New!"; an empty
        // string leaves the label as laid out.
        if(!BaseDataConfig.SETTINT_NEW_VERSION.equals("")){
            versionIsNew.setText("New!");
        }
        switchButton= findViewById(R.id.setting_push_switch);
        switchButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction()==MotionEvent.ACTION_UP){

                }else if(motionEvent.getAction()==MotionEvent.ACTION_DOWN){
                    // Decides on press rather than release: if the preference is on (default true
                    // when unset) the confirm dialog decides whether to turn it off; if it is off,
                    // it is switched on, recorded and stored at once with no dialog.
                    if(PreUtils.getBoolean(SettingActivity.this,"push_notification_toggle",true)){
                        showNoticeDialog();
                    }else{
                        switchButton.setChecked(true);
                        ReportAgent.onEvent("Set_MessSwtich_Status_PPC_wxy","status","on");
                        PreUtils.setBoolean(SettingActivity.this,"push_notification_toggle",true);
                    }
                }

                return true;
            }
        });
        // Initial state mirrors the stored preference, defaulting to on when it was never written.
        switchButton.setChecked(PreUtils.getBoolean(SettingActivity.this,"push_notification_toggle",true));
        showUserInfo();
        logout= findViewById(R.id.setting_logout);
        logout.setOnClickListener(this);
        // Only the visible case is set here, so a logged-out user keeps whatever visibility the
        // layout gives the button.
        if(AccountFactory.getJalmelioAccount().isLogged())
            logout.setVisibility(View.VISIBLE);
        toolbar= findViewById(R.id.mx_account_setting_toolbar);
        toolbar.setTitleText("设置");
        toolbar.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReportAgent.onEvent("ReturnClick_PPC_wxy","from","set");
                if (isChange)
                    setResult(103);
                finish();
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        showPopup();
    }

    /**
     * Does nothing when there is no cached user; gender 0 clears the text, 1 and 2 pick the female
     * and male strings, other values leave the previous text.
     */
    private void showUserInfo(){
        User user=UserModel.getInstance().getUser();
        if(user!=null){
            if(user.getGender()==0){
                settingSex.setText("");
            }else if(user.getGender()==1){
                settingSex.setText(getString(R.string.perfecting_user_info_select_female));
            }else if(user.getGender()==2){
                settingSex.setText(getString(R.string.perfecting_user_info_select_male));
            }
            settingBrithday.setText(user.getBirthday());
            if(user.getBirthday()!=null&&!user.getBirthday().equals("")){
                // Assumes a dash-separated birthday with month and day at indexes 1 and 2, e.g.
                // "1995-08-21" gives month 8 and day 21 for the star-sign lookup.
                String []birth=user.getBirthday().split("-");
                settingConstellation.setText(UserModel.getInstance().getAstroTxt(
                        Integer.parseInt(birth[1]),Integer.parseInt(birth[2])));
            }
        }
    }
    /**
     * Given to the birthday dialog; a message with what equal to CHANGE_USER_INFO redraws the info
     * rows and flags the change for the result code.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case CHANGE_USER_INFO:
                    showUserInfo();
                    isChange=true;
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.setting_info_layout:
                // A status string of "0" is treated as no connection: a toast is shown and the
                // click is dropped.
                if(CommUtils.getConnStatus(SettingActivity.this).equals("0")){
                    T_StaticMethod.toastBottom(SettingActivity.this,R.string.l_check_download_no_network,Toast.LENGTH_SHORT).show();
                    return;
                }
                if(AccountFactory.getJalmelioAccount().isLogged()){
                    // Opens profile completion only while logged in and the cached user or its
                    // birthday is missing; in every other case this row does nothing.
                    if(UserModel.getInstance().mUser==null||UserModel.getInstance().mUser.getBirthday()==null||UserModel.getInstance().mUser.getBirthday().equals("")){
                        Intent intent=new Intent(SettingActivity.this, PerfectingUserInfoActivity.class);
                        startActivityForResult(intent,CHANGE_USER_INFO);
                    }
                }
                break;
            case R.id.setting_brithday_layout:
                if(CommUtils.getConnStatus(SettingActivity.this).equals("0")){
                    T_StaticMethod.toastBottom(SettingActivity.this,R.string.l_check_download_no_network,Toast.LENGTH_SHORT).show();
                    return;
                }
                // Same missing-birthday test as the info row; when it fails, including when not
                // logged in, the birthday edit dialog opens instead.
                if(AccountFactory.getJalmelioAccount().isLogged()&&(UserModel.getInstance().mUser==null||UserModel.getInstance().mUser.getBirthday()==null||UserModel.getInstance().mUser.getBirthday().equals(""))){
                    Intent intent=new Intent(SettingActivity.this, PerfectingUserInfoActivity.class);
                    startActivityForResult(intent,CHANGE_USER_INFO);
                }else {
                    ReportAgent.onEvent("Set_Birth_Click_PPC_wxy");
                    AmendBirthdayDialog amendBirthdayDialog=new AmendBirthdayDialog(SettingActivity.this,handler);
                    amendBirthdayDialog.dialogShow();
                }

                break;
            case R.id.setting_feedback:
                if(CommUtils.getConnStatus(SettingActivity.this).equals("0")){
                    T_StaticMethod.toastBottom(SettingActivity.this,R.string.l_check_download_no_network,Toast.LENGTH_SHORT).show();
                    return;
                }
                ReportAgent.onEvent("Feedback_Enter_Click_PPC_wxy","from","set");
                Intent intent=new Intent(SettingActivity.this, OpenFeedBackActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_protocol:
                Intent intent1=new Intent(SettingActivity.this, MineSettingProtocolActivity.class);
                startActivity(intent1);
                break;
            case R.id.setting_version_update:
                initUpdate();
                break;
            case R.id.setting_logout:
                ReportAgent.onEvent("Set_LogOut_PPC_wxy");
                // The dialog is built once and shown again on later taps.
                if(logoutDialog==null){
                    logoutDialog=new LogoutDialog(SettingActivity.this);
                }
                logoutDialog.show();
                break;
        }
    }

    private void initUpdate() {
        /**判断网络状态是否可用*/
        if(CommUtils.getConnStatus(SettingActivity.this).equals("0")){
            T_StaticMethod.toastBottom(SettingActivity.this,R.string.l_check_download_no_network,Toast.LENGTH_SHORT).show();
            return;
        }
        // Uses the manual strategy, so the check runs only on this tap; results come back through
        // the listener below.
        UpdateStrategy strategy = MXUpdateClient.getUpdateStrategy(UpdateType.MANUAL);

        strategy.checkVersion(new VersionFetchListener() {
            @Override
            public void onNewVersion(final UpdateInfo updateInfo) {
                showUpdateDialog(updateInfo);
            }

            @Override
            public void onAlreadyLatest(String currentVersion) {
                // Shown when the server reports no newer version; a failed check shows nothing.
                Toast.makeText(SettingActivity.this, "已经是最新版本", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailed() {
            }
        });


    }

    private void showUpdateDialog(UpdateInfo updateInfo) {
        ReportAgent.onEvent("Update_Pop_Show_wxy");
        UpdateDialog dialog=new UpdateDialog(SettingActivity.this);
        dialog.dialogShow(updateInfo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 200 refreshes the rows; unlike the handler path, it does not set
        // isChange.
        if(resultCode==200){
            showUserInfo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the switch was never pressed, so the dialog is released only if it was
        // created.
        if(mPushMsgCloseDialog!=null){
            mPushMsgCloseDialog.destoryDialog();
        }
    }

    @Override
    public void onBackPressed() {
        ReportAgent.onEvent("Phone_ReturnButtonClick_PPC_wxy","from","set");
        // Same result logic as the toolbar back button, so both exits report a change the same
        // way.
        if (isChange)
            setResult(103);
        finish();
    }

    private void showNoticeDialog(){
        if(mPushMsgCloseDialog==null){
            mPushMsgCloseDialog=new PushMsgCloseDialog(this);
        }
        mPushMsgCloseDialog.show();
    }
    /**
     * Inner class so its buttons can update this activity's switch and preference directly.
     */
    public class PushMsgCloseDialog extends BaseTwoButtonDialog {

        public PushMsgCloseDialog(Context context) {
            super(context);
            initView();
        }

        private void initView(){
            leftBtn.setText(R.string.dialog_push_close_cancel);
            rightBtn.setText(R.string.dialog_push_close_confirm);
            dialogContent.setText(R.string.dialog_push_close_content);
        }

        @Override
        public void leftClick() {
            // Cancel only closes the dialog; the switch and preference stay on.
            destoryDialog();
        }

        /**
         * Confirm turns notifications off: closes the dialog, unchecks the switch, records the
         * "off" event and stores false so the next press takes the turn-on path.
         */
        @Override
        public void rightClick() {
            destoryDialog();
            switchButton.setChecked(false);
            ReportAgent.onEvent("Set_MessSwtich_Status_PPC_wxy","status","off");
            PreUtils.setBoolean(SettingActivity.this,"push_notification_toggle",false);
        }
    }

}
