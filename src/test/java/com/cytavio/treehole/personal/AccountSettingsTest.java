/*
 * Walks the account screens (register, log in, reset password) and the settings screen through
 * their real UI against the in-process test server. Each screen is reached the way a user reaches
 * it: from the home screen's tabs, a dialog or a button. next() then builds the following screen
 * from the intent the previous one started. The server data, the UserModel singleton and the
 * AccountFactory account are global, so each test sets them up first. TestServer.whileFailing
 * makes one endpoint answer an error status for the length of a block, to check that the screens
 * keep their state on failure.
 */
package com.cytavio.treehole.personal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.cytavio.treehole.R;
import com.cytavio.treehole.StartTest;
import com.cytavio.treehole.TestAccounts;
import com.cytavio.treehole.TestServer;
import com.cytavio.treehole.dialog.UpdateDialog;
import com.cytavio.treehole.personal.account.ui.AccountActivity;
import com.cytavio.treehole.personal.account.ui.ForgetPasswordActivity;
import com.cytavio.treehole.personal.account.ui.LoginActivity;
import com.cytavio.treehole.personal.account.ui.MineSettingProtocolActivity;
import com.cytavio.treehole.personal.account.ui.RegistActivity;
import com.cytavio.treehole.personal.account.view.MxEditTextAccount;
import com.cytavio.treehole.personal.account.view.MxEditTextPassword;
import com.cytavio.treehole.personal.account.view.MxEditTextVerifyCode;
import com.cytavio.treehole.personal.feedback.OpenFeedBackActivity;
import com.cytavio.treehole.personal.perfecting.PerfectingUserInfoActivity;
import com.cytavio.treehole.personal.perfecting.bean.User;
import com.cytavio.treehole.personal.perfecting.view.PickTimeView;
import com.cytavio.treehole.personal.setting.SettingActivity;
import com.cytavio.treehole.server.ServerData;
import com.cytavio.treehole.utils.PreUtils;
import com.jalmelio.account.AccountFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static com.cytavio.treehole.personal.Screens.clickTab;
import static com.cytavio.treehole.TestServer.settle;
import static com.cytavio.treehole.TestAccounts.phone;
import static com.cytavio.treehole.personal.Screens.texts;
import static com.cytavio.treehole.personal.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account (register, log in, forgot password) and the settings (profile, birthday, push, version, log out). */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Takes and removes the next started activity. If none was started, the intent is null and
        // getComponent throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the returned screen is ready for clicks.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The account screen, as the launcher's publish tab opens it for a logged-out user. */
    private static AccountActivity accountScreen() throws Exception {
        Activity home = StartTest.launch();
        // Tab 2 asks a logged-out user to log in through a dialog; that dialog's dialog_to_we
        // button starts the account screen.
        clickTab((TabLayout) home.findViewById(R.id.bottom_navigation), 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_to_we).performClick();
        return next(home, AccountActivity.class);
    }

    /** The settings screen, as the personal tab's settings button opens it. */
    private static SettingActivity settingsScreen() throws Exception {
        Activity home = StartTest.launch();
        clickTab((TabLayout) home.findViewById(R.id.bottom_navigation), 4);
        // The personal tab builds its content after the click, so the test waits until the
        // settings button exists before clicking it.
        TestServer.waitFor(() -> home.findViewById(R.id.personnal_setting) != null);
        home.findViewById(R.id.personnal_setting).performClick();
        return next(home, SettingActivity.class);
    }

    /** Moves the birthday dialog's month wheel from one month to another, as a swipe does. */
    private static void moveMonth(Dialog dialog, int from, int to) {
        PickTimeView picker = dialog.findViewById(R.id.amend_birthday_pickDate);
        // The picker's third child is taken as the month wheel.
        NumberPicker month = (NumberPicker) picker.getChildAt(2);
        month.setValue(to);
        // setValue does not notify NumberPicker's change listener, so the change is forwarded by
        // hand with its old and new values, as a swipe would report them.
        picker.onValueChange(month, from, to);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void registerWithTheSentCodeLogsInClosesTheAccountScreenAndFetchesTheProfile() throws Exception {
        String phone = phone('4');
        AccountActivity account = accountScreen();
        account.findViewById(R.id.tv_user_protocol).performClick();
        MineSettingProtocolActivity protocol = next(account, MineSettingProtocolActivity.class);
        assertTrue(text(protocol, R.id.mine_setting_protocol_wv).length() > 0);
        account.findViewById(R.id.mx_account_home_btn_registe).performClick();
        RegistActivity regist = next(account, RegistActivity.class);
        ((MxEditTextAccount) regist.findViewById(R.id.mx_account_regist_phone)).setText(phone);
        // Sending asks the server for a code, which TestAccounts.code reads back by phone number
        // and purpose.
        regist.findViewById(R.id.btn_send_verifycode).performClick();
        ((MxEditTextVerifyCode) regist.findViewById(R.id.mx_account_regist_verify_code)).setText(TestAccounts.code(phone, "REGISTER"));
        ((MxEditTextPassword) regist.findViewById(R.id.mx_account_regist_password)).setText("abc123");
        regist.findViewById(R.id.mx_account_regist_btn_regist).performClick();

        assertTrue(AccountFactory.getJalmelioAccount().isLogged());
        assertTrue(regist.isFinishing());
        // A successful registration logs in and finishes both the register screen and the account
        // screen beneath it.
        assertTrue(account.isFinishing());
        // The new account has no profile yet: the answer of v1/user/profile opens the profile screen.
        TestServer.waitFor(() -> shadowOf(regist).peekNextStartedActivity() != null);
        assertEquals(PerfectingUserInfoActivity.class.getName(), shadowOf(regist).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheMessageAndForgotPasswordWithTheCodeLetsTheNewPasswordLogIn() throws Exception {
        String phone = phone('4');
        String token = TestAccounts.login(phone);
        // Marking the server-side profile as set makes the later profile answer fill in the user
        // instead of opening the profile screen.
        TestServer.get().data().user(token).profileSet = true;
        AccountFactory.getJalmelioAccount().logout();
        // Logging out and emptying the user makes the login start from a fresh state.
        UserModel.getInstance().setUser(new User());

        AccountActivity account = accountScreen();
        account.findViewById(R.id.mx_account_home_btn_login).performClick();
        LoginActivity login = next(account, LoginActivity.class);
        ((MxEditTextAccount) login.findViewById(R.id.mx_account_login_mxet_phone)).setText(phone);
        ((MxEditTextPassword) login.findViewById(R.id.mx_account_login_mxet_password)).setText("wrong1");
        login.findViewById(R.id.mx_account_login_btn_login).performClick();
        // The wrong password is refused by the server, and its message is shown as a toast.
        assertEquals("密码错误", toast());
        assertFalse(AccountFactory.getJalmelioAccount().isLogged());

        login.findViewById(R.id.mx_account_login_tv_forget_pwd).performClick();
        ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
        ((MxEditTextAccount) forget.findViewById(R.id.mx_account_forget_psw_name)).setText(phone);
        forget.findViewById(R.id.btn_send_verifycode).performClick();
        ((MxEditTextVerifyCode) forget.findViewById(R.id.mx_account_forget_psw_verify_code)).setText(TestAccounts.code(phone, "RESET_PASSWORD"));
        ((MxEditTextPassword) forget.findViewById(R.id.mx_account_forget_psw_password)).setText("new456");
        forget.findViewById(R.id.mx_account_forget_psw_btn_complete).performClick();
        assertEquals(forget.getString(R.string.account_reset_password_success), toast());
        // Only the reset screen finishes; the login screen stays open and retries with the new
        // password.
        assertTrue(forget.isFinishing());

        ((MxEditTextPassword) login.findViewById(R.id.mx_account_login_mxet_password)).setText("new456");
        login.findViewById(R.id.mx_account_login_btn_login).performClick();
        // Logging in with the new password returns the same token as the first login, so it is the
        // same account.
        assertEquals(token, AccountFactory.getJalmelioAccount().getToken());
        assertTrue(login.isFinishing());
        assertTrue(account.isFinishing());
        // This account has a profile: v1/user/profile's answer becomes the user.
        TestServer.waitFor(() -> UserModel.getInstance().getUser() != null && UserModel.getInstance().getUser().getUid() != null);
        // The server's uid is numeric and the app's User keeps it as a String, hence the valueOf.
        assertEquals(String.valueOf(TestServer.get().data().user(token).uid), UserModel.getInstance().getUser().getUid());
    }

    @Test
    public void firstProfileThenBirthdayFromTheDialogReachesTheServerAndShowsThenLogoutClearsTheUser() throws Exception {
        String token = TestAccounts.login(phone('4'));
        // user is the server's live record, so later checks see the fields the modify calls
        // change.
        ServerData.User user = TestServer.get().data().user(token);
        UserModel.getInstance().setUser(new User());
        SettingActivity settings = settingsScreen();

        // No birthday yet: the birthday row opens the first-time profile screen.
        settings.findViewById(R.id.setting_brithday_layout).performClick();
        // The profile screen is started for a result; its intent is kept so the result can be
        // passed back at the receiveResult call.
        Intent toProfile = shadowOf(settings).getNextStartedActivityForResult().intent;
        PerfectingUserInfoActivity perfecting = Robolectric.buildActivity(PerfectingUserInfoActivity.class, toProfile).setup().get();
        // Tab 1 picks the gender the server stores as 2 and settings shows as the male label. The
        // birthday is left as the screen offers it, which saves as 2000-08-08.
        clickTab((TabLayout) perfecting.findViewById(R.id.bottom_navigation), 1);
        // The server failing the change (an error status): the screen stays, nothing is shown as saved.
        TestServer.whileFailing("v1/user/profile/modify", 500, () -> {
            perfecting.findViewById(R.id.perfecting_info_commit).performClick();
            // settle() lets the failing request finish before the screen is checked.
            settle();
        });
        assertFalse(perfecting.isFinishing());
        perfecting.findViewById(R.id.perfecting_info_commit).performClick();
        TestServer.waitFor(perfecting::isFinishing);
        assertEquals(2, user.gender);
        assertEquals("2000-08-08", user.birthday);
        // Robolectric does not pass a result between activities built separately, so it is passed
        // back by hand.
        shadowOf(settings).receiveResult(toProfile, shadowOf(perfecting).getResultCode(), null);
        assertEquals(settings.getString(R.string.perfecting_user_info_select_male), text(settings, R.id.setting_sex));
        assertEquals("2000-08-08", text(settings, R.id.setting_brithday));

        // Now the row opens the birthday dialog; moving the month wheel to March sets 2000-03-08.
        settings.findViewById(R.id.setting_brithday_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Moving the month from 8 to 3 turns 2000-08-08 into 2000-03-08. March 8 falls in Pisces,
        // so the server stores "pisces" and the screen shows that sign.
        moveMonth(dialog, 8, 3);
        // In the birthday dialog the left button confirms the change.
        dialog.findViewById(R.id.dialog_btn_left).performClick();
        TestServer.waitFor(() -> "2000-03-08".equals(text(settings, R.id.setting_brithday)));
        assertEquals("2000-03-08", user.birthday);
        assertEquals("pisces", user.constellation);
        assertEquals("双鱼座", text(settings, R.id.setting_constellation));

        // The server failing the next change: the dialog stays, the shown and kept birthday too.
        TestServer.whileFailing("v1/user/profile/modify", 500, () -> {
            settings.findViewById(R.id.setting_brithday_layout).performClick();
            Dialog failing = ShadowDialog.getLatestDialog();
            // This change would be 2000-05-08; the failing server keeps it from being applied.
            moveMonth(failing, 3, 5);
            failing.findViewById(R.id.dialog_btn_left).performClick();
            settle();
            assertTrue(failing.isShowing());
            // The right button closes the still-open dialog without saving.
            failing.findViewById(R.id.dialog_btn_right).performClick();
        });
        assertEquals("2000-03-08", text(settings, R.id.setting_brithday));
        assertEquals("2000-03-08", UserModel.getInstance().getUser().getBirthday());

        settings.findViewById(R.id.setting_logout).performClick();
        // The right button confirms logging out. The account is then cleared to an empty token and
        // the user to a null uid.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_right).performClick();
        assertFalse(AccountFactory.getJalmelioAccount().isLogged());
        assertEquals("", AccountFactory.getJalmelioAccount().getToken());
        assertNull(UserModel.getInstance().getUser().getUid());
        assertTrue(settings.isFinishing());

        // Logged out, the birthday dialog is confirmed as before any login: no crash, it closes.
        SettingActivity again = settingsScreen();
        again.findViewById(R.id.setting_brithday_layout).performClick();
        Dialog loggedOut = ShadowDialog.getLatestDialog();
        // Logged out, the stored birthday is null, and the dialog is confirmed with April.
        moveMonth(loggedOut, 3, 4);
        loggedOut.findViewById(R.id.dialog_btn_left).performClick();
        TestServer.waitFor(() -> !loggedOut.isShowing());
        // The server refuses it: its message shows and the birthday is not kept.
        assertEquals("请先登录", toast());
        // The refused change leaves the cleared birthday null instead of setting April.
        assertNull(UserModel.getInstance().getUser().getBirthday());
    }

    @Test
    public void accountFormsCheckEmptyFieldsPhoneFormatAndCodeTimerAlsoWhenOpenedWithoutAnEntry() throws Exception {
        // The account screen as the new-message banner opens it: without "from".
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        account.findViewById(R.id.mx_account_home_btn_registe).performClick();
        RegistActivity regist = next(account, RegistActivity.class);
        MxEditTextAccount phoneField = regist.findViewById(R.id.mx_account_regist_phone);
        TextView send = regist.findViewById(R.id.btn_send_verifycode);
        View register = regist.findViewById(R.id.mx_account_regist_btn_regist);
        // The register button checks the fields in order: phone, then code, then password. Each
        // assertion fills one more field to reach the next message.
        register.performClick();
        assertEquals("请输入手机号~", toast());
        // Seven digits pass the empty-field check but not the phone-number format check used by
        // the code button.
        phoneField.setText("1391400");
        register.performClick();
        assertEquals("请输入验证码~", toast());
        ((MxEditTextVerifyCode) regist.findViewById(R.id.mx_account_regist_verify_code)).setText("123456");
        register.performClick();
        assertEquals("请输入密码~", toast());
        assertFalse(AccountFactory.getJalmelioAccount().isLogged());

        send.performClick();
        assertEquals(regist.getString(R.string.mx_account_invalid_phonenum), toast());
        // An invalid number sends no request, so the server holds no code for it. The button stays
        // enabled.
        assertEquals("", TestAccounts.code("1391400", "REGISTER"));
        assertTrue(send.isEnabled());

        String phone = phone('4');
        phoneField.setText(phone);
        // The throttle uses real time, not the paused looper clock, so only a real 500 ms sleep
        // allows the second tap.
        Thread.sleep(500); // the code button takes no second tap within half a second (real time)
        send.performClick();
        assertEquals(6, TestAccounts.code(phone, "REGISTER").length());
        assertFalse(send.isEnabled());
        assertEquals("60秒后重发", send.getText().toString());
        // The countdown starts at 60 and ticks on the main looper. After 59 s it reads "1秒后重发",
        // and one more second re-enables the button with its original text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(send.isEnabled());
        assertEquals("1秒后重发", send.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(send.isEnabled());
        assertEquals("获取验证码", send.getText().toString());
        ((MxEditTextVerifyCode) regist.findViewById(R.id.mx_account_regist_verify_code)).setText(TestAccounts.code(phone, "REGISTER"));
        ((MxEditTextPassword) regist.findViewById(R.id.mx_account_regist_password)).setText("abc123");
        register.performClick();
        assertTrue(AccountFactory.getJalmelioAccount().isLogged());
        assertTrue(regist.isFinishing());
        // Logging out again lets the same account go through the login screen.
        AccountFactory.getJalmelioAccount().logout();

        account.findViewById(R.id.mx_account_home_btn_login).performClick();
        LoginActivity login = next(account, LoginActivity.class);
        ((MxEditTextAccount) login.findViewById(R.id.mx_account_login_mxet_phone)).setText(phone);
        login.findViewById(R.id.mx_account_login_btn_login).performClick();
        assertEquals("请输入密码~", toast());
        // The profile answering an error status after the login: no crash.
        TestServer.whileFailing("v1/user/profile", 500, () -> {
            // The QQ entry logs in (asserted below) while the profile request fails; the login
            // must still succeed and close the screen.
            login.findViewById(R.id.mx_account_home_ll_login_qq).performClick();
            settle();
        });
        assertTrue(AccountFactory.getJalmelioAccount().isLogged());
        assertEquals(login.getString(R.string.account_login_success), toast());
        assertTrue(login.isFinishing());

        // Closed, the account and login screens no longer listen to the user model.
        int observers = UserModel.getInstance().countObservers();
        Robolectric.buildActivity(AccountActivity.class).setup().pause().stop().destroy();
        Robolectric.buildActivity(LoginActivity.class).setup().pause().stop().destroy();
        assertEquals(observers, UserModel.getInstance().countObservers());
    }

    @Test
    public void pushSwitchOffNeedsConfirmingAndTheVersionCheckOffersOnlyANewerVersion() throws Exception {
        UserModel.getInstance().setUser(new User()); // as at a fresh start, logged out
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Logged out, the birthday row opens the birthday dialog.
        settings.findViewById(R.id.setting_brithday_layout).performClick();
        // With an empty user and no login, the birthday row opens the birthday dialog directly,
        // not the profile screen.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_right).performClick();

        View switchButton = settings.findViewById(R.id.setting_push_switch);
        // The same down event is reused for all three taps on the switch.
        MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0);
        switchButton.dispatchTouchEvent(down);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The left button cancels turning the switch off, so both the switch and the preference
        // stay on.
        confirm.findViewById(R.id.dialog_btn_left).performClick();
        assertTrue(((Checkable) switchButton).isChecked());
        assertTrue(PreUtils.getBoolean(settings, "push_notification_toggle", true));
        switchButton.dispatchTouchEvent(down);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_right).performClick();
        // The switch animates its change; the looper is idled for a second before its checked
        // state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the switch's animation
        assertFalse(((Checkable) switchButton).isChecked());
        assertFalse(PreUtils.getBoolean(settings, "push_notification_toggle", true));
        // The dialog count is taken so the later asserts can show that switching back on and the
        // up-to-date check open no dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        switchButton.dispatchTouchEvent(down);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(((Checkable) switchButton).isChecked());
        // The default false means the preference must really have been written as true, not merely
        // left unset.
        assertTrue(PreUtils.getBoolean(settings, "push_notification_toggle", false));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // The system property sets the version the update check sees. With it unset, the check
        // reports the app as up to date.
        System.clearProperty("treehole.update.version");
        settings.findViewById(R.id.setting_version_update).performClick();
        assertEquals("已经是最新版本", toast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        System.setProperty("treehole.update.version", "2.3.0");
        try {
            settings.findViewById(R.id.setting_version_update).performClick();
        } finally {
            // The property is cleared in finally, so a failing click cannot leave it set for other
            // tests. The dialog is already showing when the click returns.
            System.clearProperty("treehole.update.version");
        }
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update instanceof UpdateDialog && update.isShowing());
        // texts() collects the dialog's visible texts, which must include the offered version.
        assertTrue(texts(update.getWindow().getDecorView()).contains("发现新版本 2.3.0"));

        settings.findViewById(R.id.setting_feedback).performClick();
        assertEquals(OpenFeedBackActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
