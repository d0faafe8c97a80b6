/*
 * Drives the app's push handling end to end against the in-process test server and Robolectric's
 * recorded services, notifications, alarms and popups. wirePushes routes each server push for this
 * device's client id into the push SDK; runPushService then starts the GTuiIntentService intents
 * the SDK recorded, so the app's own handler builds the notification, banner or chat row. The
 * tests share global state: BaseDataConfig.PUSH_CHLIENT_ID, the "gtui_client_id_report" preference
 * and the server's user data. The first test runs its steps in order (client id upload, comment
 * push, reminder alarm, chat reply), because each step builds on the screen the previous one left
 * open.
 */
package com.cytavio.treehole.chat;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.cytavio.treehole.HomeActivity;
import com.cytavio.treehole.R;
import com.cytavio.treehole.StartTest;
import com.cytavio.treehole.TestAccounts;
import com.cytavio.treehole.TestServer;
import com.cytavio.treehole.configs.BaseDataConfig;
import com.cytavio.treehole.mechat.ui.MatchingChatActivity;
import com.cytavio.treehole.personal.setting.SettingActivity;
import com.cytavio.treehole.push.gtPush.GTuiIntentService;
import com.cytavio.treehole.server.ServerData;
import com.cytavio.treehole.utils.PreUtils;
import com.igexin.sdk.PushManager;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

import static com.cytavio.treehole.TestAccounts.phone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push: client id, push → notification (now or by alarm) → click, new-message banner, chat by push. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** A call to the server from another device (no mobileInfo): its JSON answer. */
    private static String call(String path, String... kv) throws Exception {
        // kv holds name/value pairs, so its length must be even, or kv[i + 1] throws. For example,
        // ("token", "t", "a", "b c") becomes "token=t&a=b+c", since URLEncoder encodes a space as
        // '+'.
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        // The path is appended to the base URL with no separator, so callers pass it without a
        // leading slash, as in "v1/chat/match".
        HttpURLConnection c = (HttpURLConnection) new URL(TestServer.get().baseUrl() + path).openConnection();
        // Enabling output makes HttpURLConnection send a POST carrying the form body.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The "\A" delimiter makes next() return the whole body as one token. getInputStream
        // throws on a 4xx/5xx status, so a refused call fails the test. An empty body makes next()
        // throw.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    /** Runs the push service for what the push SDK handed it (Robolectric records started services). */
    private static void runPushService(Application app) {
        Intent i;
        // getNextStartedService removes each intent it returns, so the loop drains the queue.
        // Intents for other services are dropped, not kept for later.
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (GTuiIntentService.class.getName().equals(i.getComponent().getClassName())) {
                // Creating the service and calling onStartCommand with flags 0 and start id 1 runs
                // the app's handler synchronously for this intent.
                Robolectric.buildService(GTuiIntentService.class, i).create().startCommand(0, 1);
            }
        }
    }

    /**
     * Hands the payload to the SDK as if it had arrived, then runs the service the SDK started, so
     * the app has handled the push by the time this returns.
     */
    private static void deliver(Application app, String payload) {
        PushManager.getInstance().deliverMessage(app, payload.getBytes(StandardCharsets.UTF_8));
        runPushService(app);
    }

    /** The server's pushes to this device's client id go to the push SDK, on the main looper. */
    private static void wirePushes(final Application app) throws Exception {
        // Delivery is posted to the main looper, so the SDK and the service run on the main
        // thread, as they do on a device.
        final Handler main = new Handler(Looper.getMainLooper());
        TestServer.get().setPushSink((clientId, payload) -> main.post(() -> {
            // The client id is read when the post runs, not when the push was sent. Pushes
            // addressed to any other id, such as B's, are ignored.
            if (clientId.equals(BaseDataConfig.PUSH_CHLIENT_ID)) {
                deliver(app, payload);
            }
        }));
    }

    @After
    public void unwire() throws Exception {
        // Clears the sink after each test, so later server pushes no longer reach this test's
        // application.
        TestServer.get().setPushSink(null);
    }

    private static List<Notification> notifications(Context context) {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The notification showing this title, or null. */
    private static Notification notification(Context context, String title) {
        for (Notification n : notifications(context)) {
            // String.valueOf turns a missing title into "null", so a notification without a title
            // is skipped instead of throwing. Only an exact title match counts.
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return n;
            }
        }
        return null;
    }

    private static boolean shown(Context context, String title) {
        return notification(context, title) != null;
    }

    @Test
    public void clientIdIsUploadedSignedAndPushesBecomeNotificationsBannersAndChatMessages() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final ServerData data = TestServer.get().data();
        String phoneA = phone('9');
        // a is A's record in the server data; later checks read its cid and reminds fields.
        final ServerData.User a = data.user(TestAccounts.login(phoneA));
        String tokenB = TestAccounts.login(phone('9'));
        // Logging A in again after B makes A the device's current account, so the uploaded client
        // id and every push below belong to A.
        TestAccounts.login(phoneA);
        ServerData.Post post = data.addPost(a.uid, "我的心情 " + System.nanoTime(), "开心", 0, true);
        // The sink is wired before launch, so pushes triggered by the app's start-up also reach
        // the SDK.
        wirePushes(app);

        // The app's start hands the push service its client id; the upload's signature is accepted.
        final Activity home = StartTest.launch();
        // The start-up asks the SDK for a client id; running the recorded service stores it in
        // PUSH_CHLIENT_ID.
        runPushService(app);
        final String cid = BaseDataConfig.PUSH_CHLIENT_ID;
        assertFalse(cid.isEmpty());
        // The preference turns true only once the server has accepted the signed upload. The next
        // wait then checks that the server stored the same id for A.
        TestServer.waitFor(() -> PreUtils.getBoolean(app, "gtui_client_id_report", false));
        TestServer.waitFor(() -> cid.equals(a.cid));

        // Another account comments on A's post: a notification, the banner on the open screen.
        call("v1/hole/cmt/publish", "token", tokenB, "topicId", String.valueOf(post.id), "contents", "抱抱你");
        TestServer.waitFor(() -> shown(app, "有人评论了你的心情"));
        // A comment push on the open screen shows the banner popup as well as the notification.
        PopupWindow banner = shadowOf(app).getLatestPopupWindow();
        assertTrue(banner != null && banner.isShowing());
        // Its click opens the home screen (singleTask: the one open) on the news tab.
        notification(app, "有人评论了你的心情").contentIntent.send();
        // A one-element array lets the lambda keep the intent it found.
        final Intent[] opened = new Intent[1];
        // Each poll removes one started activity, so any activity that is not HomeActivity is
        // consumed and skipped until the home screen's intent turns up.
        TestServer.waitFor(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null
                && HomeActivity.class.getName().equals(opened[0].getComponent().getClassName()));
        assertEquals("treehole.comment.tab", opened[0].getStringExtra("treehole.push.click.to.message.key"));
        // The intent is handed to the existing home activity, as singleTask would do on a device,
        // instead of building a new activity.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home, opened[0]);
        // The frame the tab change asks for comes before the tab's posted refresh, as on a device.
        View decor = home.getWindow().getDecorView();
        // Measuring and laying out before idling gives the tab change its frame ahead of the
        // refresh the tab posted. 3 is the bottom navigation's fourth tab.
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = home.findViewById(R.id.bottom_navigation);
        assertEquals(3, tabs.getSelectedTabPosition());

        // A chat reminder comes with the chat hour's start as its time: shown by the alarm then.
        ChatTest.chatHour(30 * 60, 90 * 60);
        ((View) tabs.getTabAt(1).getCustomView().getParent()).performClick();
        final Button remind = home.findViewById(R.id.we_chat_remind);
        TestServer.waitFor(() -> remind.isEnabled() && home.getString(R.string.we_chat_time_remind_notice).equals(remind.getText().toString()));
        remind.performClick();
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Clicking remind schedules an alarm instead of showing the notification now.
        TestServer.waitFor(() -> alarms.peekNextScheduledAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The server keeps the reminder time in seconds and the alarm uses milliseconds, so a
        // start of 1000 s must trigger at 1000000 ms.
        long start = a.reminds.iterator().next();
        assertEquals(start * 1000, alarm.triggerAtTime);
        assertFalse(shown(app, "树洞聊天开始啦"));
        alarms.fireAlarm(alarm);
        TestServer.waitFor(() -> shown(app, "树洞聊天开始啦"));

        // In a chat, the partner's message comes by push into the open chat, without a notification.
        ChatTest.chatHour(-10 * 60, 50 * 60);
        // The match call's answer must carry the "201" status before A's matching screen can pair.
        assertTrue(call("v1/chat/match", "token", tokenB).contains("\"201\""));
        ActivityController<MatchingChatActivity> matching = Robolectric.buildActivity(MatchingChatActivity.class).setup();
        // The matching screen finishes once it is matched; the chat screen is then built from the
        // intent it started.
        TestServer.waitFor(matching.get()::isFinishing);
        ActivityController<ChatDetailActivity> chat = Robolectric.buildActivity(ChatDetailActivity.class,
                shadowOf(matching.get()).getNextStartedActivity()).setup();
        matching.pause().stop().destroy();
        final RecyclerView list = chat.get().findViewById(R.id.msg_list);
        // The count taken before the reply proves the pushed message adds no notification while
        // its chat is open.
        int before = notifications(app).size();
        final String text = "今天过得怎么样 " + System.nanoTime();
        call("v1/chat/reply", "token", tokenB, "targetId", String.valueOf(a.uid), "message", text);
        TestServer.waitFor(() -> ChatTest.rows(list).contains(text));
        assertEquals(before, notifications(app).size());
        chat.pause().stop().destroy();
    }

    @Test
    public void switchOffOrNoTitleShowsNothingAndAChangedClientIdIsUploadedAgain() throws Exception {
        // The second test starts from a fresh Robolectric application, so its notification count
        // starts at zero.
        final Application app = RuntimeEnvironment.getApplication();
        TestServer.get();
        TestAccounts.login(phone('9'));
        runPushService(app);
        // The first client id is kept, to compare with the one the SDK issues after its data is
        // cleared.
        String first = BaseDataConfig.PUSH_CHLIENT_ID;
        TestServer.waitFor(() -> PreUtils.getBoolean(app, "gtui_client_id_report", false));

        // A push without a title shows nothing.
        deliver(app, "{\"push_id\":\"r1\",\"title\":\"\",\"message\":\"没有标题\",\"data_type\":\"4\"}");
        // The settings' push switch turned off: nothing either; turned on again: shown.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View toggle = settings.findViewById(R.id.setting_push_switch);
        // A single ACTION_DOWN toggles the switch. Turning it off opens a confirmation dialog
        // whose right button confirms.
        toggle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_btn_right).performClick();
        deliver(app, "{\"push_id\":\"r2\",\"title\":\"开关关闭时\",\"message\":\"m\",\"data_type\":\"4\"}");
        // Turning the switch back on shows no dialog, so the next push is shown at once.
        toggle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        deliver(app, "{\"push_id\":\"r3\",\"title\":\"开关打开后\",\"message\":\"m\",\"data_type\":\"4\"}");
        TestServer.waitFor(() -> shown(app, "开关打开后"));
        // Only "开关打开后" counts: the untitled push and the one sent while the switch was off
        // produced nothing.
        assertEquals(1, notifications(app).size());

        // A new client id (the push SDK's data cleared) is uploaded again, signed.
        app.getSharedPreferences("igexin_push", Context.MODE_PRIVATE).edit().clear().commit();
        PushManager.getInstance().initialize(app, GTuiIntentService.class);
        runPushService(app);
        assertNotEquals(first, BaseDataConfig.PUSH_CHLIENT_ID);
        // The report flag drops to false as soon as the id changes, and turns true again only
        // after the new id's upload is accepted.
        assertFalse(PreUtils.getBoolean(app, "gtui_client_id_report", false));
        TestServer.waitFor(() -> PreUtils.getBoolean(app, "gtui_client_id_report", false));
    }
}
