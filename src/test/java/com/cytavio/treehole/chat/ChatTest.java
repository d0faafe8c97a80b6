/*
 * Drives the chat tab and the chat screens against the test server, whose ServerData the tests
 * read and change directly: chat hour, users, reminders and chat sessions. Each test signs
 * accounts in through TestAccounts, then launches home or builds MatchingChatActivity and
 * ChatDetailActivity by hand from the intents the previous screen started. It waits with
 * TestServer.waitFor because Retrofit answers are delivered on the main looper. Failure cases run
 * inside whileFailing, so the path heals even when an assertion throws. Helpers find the chat
 * fragment, read texts and spot the matching screen's one-minute self-close.
 */
package com.cytavio.treehole.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cytavio.treehole.R;
import com.cytavio.treehole.StartTest;
import com.cytavio.treehole.TestAccounts;
import com.cytavio.treehole.TestServer;
import com.cytavio.treehole.dialog.ChatQuitCheckDialog;
import com.cytavio.treehole.dialog.FinishChatDialog;
import com.cytavio.treehole.mechat.MeChatFragment;
import com.cytavio.treehole.mechat.dialog.RuleDialog;
import com.cytavio.treehole.mechat.dialog.SelectIdDialog;
import com.cytavio.treehole.mechat.ui.MatchingChatActivity;
import com.cytavio.treehole.personal.account.ui.AccountActivity;
import com.cytavio.treehole.personal.account.ui.LoginActivity;
import com.cytavio.treehole.push.PushUtil;
import com.cytavio.treehole.server.ServerData;
import com.cytavio.treehole.utils.PreUtils;
import com.jalmelio.account.AccountFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.cytavio.treehole.TestAccounts.phone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat tab (countdown, remind, identity, rules) and the chat (match, chat, quit, finish). */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /** Sets the server's chat hour from now + startSec to now + endSec (the server's clock). */
    static void chatHour(long startSec, long endSec) throws Exception {
        // The server's zone is set to the JVM default, so "now" here and on the server read the
        // same wall clock. For example, chatHour(-600, 3000) opens the hour ten minutes ago and
        // closes it fifty minutes from now.
        ServerData data = TestServer.get().data();
        data.chatZone = ZoneId.systemDefault();
        data.chatStart = LocalTime.now(data.chatZone).plusSeconds(startSec);
        data.chatEnd = LocalTime.now(data.chatZone).plusSeconds(endSec);
    }

    private static MeChatFragment chatTab(Activity home) {
        TabLayout tabs = home.findViewById(R.id.bottom_navigation);
        ((View) tabs.getTabAt(1).getCustomView().getParent()).performClick();
        // The chat fragment is found by type among the activity's support fragments, not by tag or
        // position.
        for (android.support.v4.app.Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (f instanceof MeChatFragment) {
                return (MeChatFragment) f;
            }
        }
        throw new AssertionError("no chat tab");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** True once the matching screen got "201": it then closes itself in 60 s. */
    static boolean waitingForPartner() {
        // With Robolectric's paused looper this is the due time of the latest posted task. A 60 s
        // postDelayed puts it at least 59 s past now, and the 1 s margin covers uptime spent since
        // posting. For example, a task posted at uptime 10000 is due at 70000, which passes a
        // check made at 10500 (70000 ≥ 69500).
        Duration last = shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime();
        return last.toMillis() >= SystemClock.uptimeMillis() + 59000;
    }

    /** The texts of the list's rows, after laying it out. */
    static String rows(RecyclerView list) {
        // RecyclerView creates row views only during layout, so the list is measured and laid out
        // first. Only the rows that fit in the 4000 px height are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts(list.getChildAt(i), sb);
        }
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView) {
            // Every TextView adds its text and a newline, buttons and edit boxes included, so
            // contains finds a text in any row.
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    @Test
    public void chatTabCountsDownToTheServersChatHourRemindsAndShowsTheRules() throws Exception {
        final ServerData data = TestServer.get().data();
        // data.user looks the account up by the token that login returns, so assertions can read
        // what the server stored for it.
        final ServerData.User user = data.user(TestAccounts.login(phone('8')));
        // The hour opens in 30 minutes and lasts an hour, so the tab counts down instead of
        // offering to chat.
        chatHour(30 * 60, 90 * 60);

        Activity home = StartTest.launch();
        final MeChatFragment chat = chatTab(home);
        final View tab = chat.getView();
        final Pattern countdown = Pattern.compile("(\\d+) 分 (\\d+) 秒 ");
        // Waits for the timing answer; until then the text does not have the "M 分 S 秒 " form.
        TestServer.waitFor(() -> countdown.matcher(text(tab, R.id.we_chat_time)).matches());
        Matcher m = countdown.matcher(text(tab, R.id.we_chat_time));
        assertTrue(m.matches());
        // Total seconds left: "29 分 55 秒 " gives 29·60+55 = 1795. The 1790–1800 bounds allow up to
        // ten seconds between setting the hour and reading the text.
        long left = Long.parseLong(m.group(1)) * 60 + Long.parseLong(m.group(2));
        assertTrue("countdown " + left, left > 1790 && left < 1800);
        assertEquals(home.getString(R.string.we_chat_party_time_leave), text(tab, R.id.we_chat_party_time));

        final Button remind = tab.findViewById(R.id.we_chat_remind);
        assertEquals(home.getString(R.string.we_chat_time_remind_notice), remind.getText().toString());
        // An HTTP error is told and leaves the button as it was.
        TestServer.whileFailing("v1/chat/remind", 500, () -> {
            // The count is taken before the click, so the error must show exactly one new toast.
            int toasts = ShadowToast.shownToastCount();
            remind.performClick();
            TestServer.waitFor(() -> ShadowToast.shownToastCount() == toasts + 1);
            // The button stays enabled, so the reminder can be asked for again.
            assertTrue(remind.isEnabled());
        });
        remind.performClick();
        // On success the button disables itself and changes its text. The server holds exactly one
        // reminder, so the failed call stored none.
        TestServer.waitFor(() -> !remind.isEnabled());
        assertEquals(home.getString(R.string.we_chat_time_remind_clicked), remind.getText().toString());
        assertEquals(1, user.reminds.size());

        tab.findViewById(R.id.we_chat_rule).performClick();
        Dialog rules = ShadowDialog.getLatestDialog();
        // ShadowDialog tracks the latest dialog shown, so no reference to the dialog is needed
        // from the tab.
        assertTrue(rules instanceof RuleDialog && rules.isShowing());
        rules.findViewById(R.id.chat_rule_close).performClick();
        assertFalse(rules.isShowing());

        // An HTTP error on the times leaves the tab as it was; once the tab is gone its countdown stops.
        TestServer.whileFailing("v1/chat/timing", 500, () -> {
            // Asks for the times again while that call fails; the party-time label keeps its
            // earlier text.
            chat.refushInfo();
            TestServer.settle();
            assertEquals(home.getString(R.string.we_chat_party_time_leave), text(tab, R.id.we_chat_party_time));
        });
        ((FragmentActivity) home).getSupportFragmentManager().beginTransaction().remove(chat).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        String shown = text(tab, R.id.we_chat_time);
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, text(tab, R.id.we_chat_time));
    }

    @Test
    public void twoAccountsPickIdentitiesMatchChatAndLeaveWhenTheTimeIsUp() throws Exception {
        final ServerData data = TestServer.get().data();
        // The hour opened ten minutes ago and has fifty left, so the button offers to chat.
        chatHour(-10 * 60, 50 * 60);
        String phoneA = phone('8');
        // phoneA is kept so A can sign in again later in the test.
        final ServerData.User a = data.user(TestAccounts.login(phoneA));

        // A: the chat tab's button picks an identity, then waits for a partner.
        Activity home = StartTest.launch();
        final View tab = chatTab(home).getView();
        final Button go = tab.findViewById(R.id.we_chat_remind);
        TestServer.waitFor(() -> home.getString(R.string.we_chat_time_go).equals(go.getText().toString()));
        go.performClick();
        // The identity dialog appears only after a server answer, hence the wait.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SelectIdDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog ids = ShadowDialog.getLatestDialog();
        String idA = text(ids.getWindow().getDecorView(), R.id.chat_id1);
        assertFalse(idA.isEmpty());
        // Picking an identity closes the dialog and starts the matching screen. Robolectric only
        // records that start, so the screen is built by hand from the recorded intent.
        ids.findViewById(R.id.chat_id1).performClick();
        assertFalse(ids.isShowing());
        Intent matching = shadowOf(home).getNextStartedActivity();
        assertEquals(MatchingChatActivity.class.getName(), matching.getComponent().getClassName());
        ActivityController<MatchingChatActivity> waitingA = Robolectric.buildActivity(MatchingChatActivity.class, matching).setup();
        // A is alone in the queue, gets "201" and waits; it starts no chat screen.
        TestServer.waitFor(ChatTest::waitingForPartner);
        assertNull(shadowOf(waitingA.get()).getNextStartedActivity());

        // B (same device): changes the identity through its label, then is matched with A.
        final ServerData.User b = data.user(TestAccounts.login(phone('8')));
        // Tapping the identity label reopens the same dialog instance, which is why ids is read
        // again.
        tab.findViewById(R.id.chat_id).performClick();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        String idB = text(ids.getWindow().getDecorView(), R.id.chat_id2);
        ids.findViewById(R.id.chat_id2).performClick();
        assertEquals("当前身份: " + idB, text(tab, R.id.chat_id));
        go.performClick();
        matching = shadowOf(home).getNextStartedActivity();
        ActivityController<MatchingChatActivity> matchingB = Robolectric.buildActivity(MatchingChatActivity.class, matching).setup();
        // B is matched with the waiting A. The matching screen stores A's uid under
        // chat_friend_bind_id, starts ChatDetailActivity and finishes itself.
        TestServer.waitFor(matchingB.get()::isFinishing);
        assertEquals(String.valueOf(a.uid), PreUtils.getString(home, "chat_friend_bind_id", ""));
        assertEquals(ChatDetailActivity.class.getName(), shadowOf(matchingB.get()).getNextStartedActivity().getComponent().getClassName());
        matchingB.pause().stop().destroy();

        // A (back on the device): its waiting screen closes itself after a minute; A stops
        // waiting, the chat B made with A stays.
        TestAccounts.login(phoneA);
        // Running looper time 60 s forward fires A's delayed self-close without waiting a real
        // minute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(waitingA.get().isFinishing());
        waitingA.pause().stop().destroy();
        // The destroyed waiting screen tells the server it stopped waiting; its answer is logged
        // under tag hzj, which marks that it has arrived.
        TestServer.waitFor(() -> !ShadowLog.getLogsForTag("hzj").isEmpty()); // the v1/chat/ending answer

        // A again (as from the "匹配成功" push): the server hands A the running chat with B.
        go.performClick();
        matching = shadowOf(home).getNextStartedActivity();
        ActivityController<MatchingChatActivity> matchingA = Robolectric.buildActivity(MatchingChatActivity.class, matching).setup();
        TestServer.waitFor(matchingA.get()::isFinishing);
        assertEquals(String.valueOf(b.uid), PreUtils.getString(home, "chat_friend_bind_id", ""));
        // chatOf gives the session A is in, and partnerOf names the other side of it.
        final ServerData.ChatSession chat = data.chatOf(a.uid);
        assertEquals(b.uid, chat.partnerOf(a.uid));

        // The chat screen is built from the intent the matching screen started, then the matching
        // screen is torn down.
        ActivityController<ChatDetailActivity> detail = Robolectric.buildActivity(ChatDetailActivity.class,
                shadowOf(matchingA.get()).getNextStartedActivity()).setup();
        matchingA.pause().stop().destroy();
        ChatDetailActivity chatA = detail.get();
        final RecyclerView list = chatA.findViewById(R.id.msg_list);
        // The opening rows show the session title and message the server sent.
        assertTrue(rows(list).contains(chat.title));
        assertTrue(rows(list).contains(chat.message));

        // A send that the network drops says so and gives the text back.
        TestServer.whileFailing("v1/chat/reply", 0, () -> {
            ((EditText) chatA.findViewById(R.id.msg_edit)).setText("丢了");
            chatA.findViewById(R.id.msg_send).performClick();
            TestServer.waitFor(() -> "网络不在状态，稍后再试~".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("丢了", ((EditText) chatA.findViewById(R.id.msg_edit)).getText().toString());
        });
        // The send button drops taps that come too soon after the last one in real time, so the
        // test waits before sending again.
        Thread.sleep(500); // taps closer together (real time) are dropped

        // Send: the message reaches the server for B.
        final String hello = "在吗 " + System.nanoTime();
        ((EditText) chatA.findViewById(R.id.msg_edit)).setText(hello);
        chatA.findViewById(R.id.msg_send).performClick();
        // The message is listed as soon as it is sent; the wait below checks that it also reached
        // the server, addressed to B.
        assertTrue(rows(list).contains(hello));
        TestServer.waitFor(() -> !chat.messages.isEmpty());
        assertEquals(hello, chat.messages.get(0).text);
        assertEquals(b.uid, chat.messages.get(0).to);

        // Receive: B's message, as the push path hands it on.
        String answer = "在的 " + System.nanoTime();
        // A push payload with data_type "6" is handed to the open chat screen. The idle runs the
        // UI update it posts, after which the message is listed.
        PushUtil.pushMessageArrived("{\"title\":\"树洞聊天\",\"message\":\"" + answer + "\",\"icon\":\"\",\"data_type\":\"6\"}", chatA, "0");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rows(list).contains(answer));

        // The 180 s countdown (its thread ticks the screen's handler once a second).
        Field f = ChatDetailActivity.class.getDeclaredField("timeHandler");
        f.setAccessible(true);
        Handler ticks = (Handler) f.get(chatA);
        TextView time = chatA.findViewById(R.id.time_text);
        int toasts = ShadowToast.shownToastCount();
        for (int i = 0; i < 180 && !chatA.getString(R.string.chat_finish).equals(time.getText().toString()); i++) {
            ticks.sendEmptyMessage(1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(chatA.getString(R.string.chat_finish), time.getText().toString());
        // Exactly one toast came during the ticks, the near-end notice; it uses a custom view,
        // hence the non-null view.
        assertEquals(toasts + 1, ShadowToast.shownToastCount()); // the near-end notice at 10 s
        assertNotNull(ShadowToast.getLatestToast().getView());
        Dialog finish = ShadowDialog.getLatestDialog();
        assertTrue(finish instanceof FinishChatDialog && finish.isShowing());
        // This dialog button leaves the chat: the screen finishes, and the server records A as
        // left after the full 180 s.
        finish.findViewById(R.id.dialog_text2).performClick();
        assertTrue(chatA.isFinishing());
        detail.pause().stop().destroy();
        TestServer.waitFor(() -> chat.left.contains(a.uid));
        TestServer.waitFor(() -> Integer.valueOf(180).equals(chat.seconds.get(a.uid)));
    }

    @Test
    public void noPartnerWaitsAMinuteThenLeavesAndTheQuitDialogAsksFirst() throws Exception {
        final ServerData data = TestServer.get().data();
        chatHour(-10 * 60, 50 * 60);
        TestAccounts.login(phone('8'));

        // "201": the screen waits, closes itself after a minute and leaves the queue.
        ActivityController<MatchingChatActivity> waiting = Robolectric.buildActivity(MatchingChatActivity.class).setup();
        TestServer.waitFor(ChatTest::waitingForPartner);
        assertEquals(waiting.get().getString(R.string.chat_matching_start), text(waiting.get().getWindow().getDecorView(), R.id.matching_state));
        // Nothing is stored as a partner while waiting.
        assertEquals("", PreUtils.getString(waiting.get(), "chat_friend_bind_id", ""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(waiting.get().isFinishing());
        assertNull(shadowOf(waiting.get()).getNextStartedActivity());
        waiting.pause().stop().destroy();
        TestServer.waitFor(() -> !ShadowLog.getLogsForTag("hzj").isEmpty()); // the v1/chat/ending answer

        // An error answer is no match either (and an ending's error is only logged).
        TestServer.whileFailing("v1/chat/match", 500, () -> TestServer.whileFailing("v1/chat/ending", 500, () -> {
            ActivityController<MatchingChatActivity> failed = Robolectric.buildActivity(MatchingChatActivity.class).setup();
            TestServer.waitFor(ChatTest::waitingForPartner);
            failed.pause().stop().destroy();
            TestServer.waitFor(() -> ShadowLog.getLogsForTag("hzj").toString().contains("response=500"));
        }));
        // So the next account waits too instead of being matched with the one that left.
        TestAccounts.login(phone('8'));
        final MatchingChatActivity next = Robolectric.buildActivity(MatchingChatActivity.class).setup().get();
        TestServer.waitFor(ChatTest::waitingForPartner);
        assertFalse(next.isFinishing());

        // A screen cancelled before its answer stays cancelled.
        final ServerData.User c = data.user(TestAccounts.login(phone('8')));
        ActivityController<MatchingChatActivity> cancelled;
        // Holding the lock on data keeps the server from answering until the block ends, so the
        // cancel and teardown happen before the match answer arrives.
        synchronized (data) { // the server answers once the screen is gone
            cancelled = Robolectric.buildActivity(MatchingChatActivity.class).setup();
            cancelled.get().findViewById(R.id.matching_cancel).performClick();
            cancelled.pause().stop().destroy();
        }
        // The server still pairs c. settle lets that late answer reach the gone screen, which must
        // start nothing and leave the isExit flag set.
        TestServer.waitFor(() -> data.chatOf(c.uid) != null);
        TestServer.settle();
        assertNull(shadowOf(cancelled.get()).getNextStartedActivity());
        assertTrue(MatchingChatActivity.isExit);

        // Back in a chat asks first: "stay" keeps it, "leave" closes it.
        ActivityController<ChatDetailActivity> quitting = Robolectric.buildActivity(ChatDetailActivity.class).setup();
        ChatDetailActivity chat = quitting.get();
        chat.onBackPressed();
        Dialog quit = ShadowDialog.getLatestDialog();
        assertTrue(quit instanceof ChatQuitCheckDialog && quit.isShowing());
        // The right button stays and closes only the dialog; the second back shows the same dialog
        // again.
        quit.findViewById(R.id.dialog_btn_right).performClick();
        assertFalse(quit.isShowing());
        assertFalse(chat.isFinishing());
        chat.onBackPressed();
        assertTrue(quit.isShowing());
        // The left button leaves and finishes the chat screen.
        quit.findViewById(R.id.dialog_btn_left).performClick();
        assertTrue(chat.isFinishing());
        quitting.pause().stop().destroy();
    }

    @Test
    public void remindWhileLoggedOutLogsInFromTheChatTabAndThenSetsTheReminder() throws Exception {
        final ServerData data = TestServer.get().data();
        String phone = phone('8');
        final ServerData.User user = data.user(TestAccounts.login(phone));
        // The account is registered first and then signed out, so the screens below can sign it in
        // with the known password.
        AccountFactory.getJalmelioAccount().logout();
        // The hour opens in two hours, so the tab shows the "HH:MM - HH:MM" range instead of a
        // countdown.
        chatHour(2 * 60 * 60, 3 * 60 * 60);

        Activity home = StartTest.launch();
        final View tab = chatTab(home).getView();
        final Button remind = tab.findViewById(R.id.we_chat_remind);
        TestServer.waitFor(() -> home.getString(R.string.we_chat_time_remind_notice).equals(remind.getText().toString()));
        assertTrue(text(tab, R.id.we_chat_time).matches("\\d\\d:\\d\\d - \\d\\d:\\d\\d"));
        // Signed out, the remind button opens AccountActivity marked as coming from the chat tab,
        // and no reminder is sent.
        remind.performClick();
        Intent gate = shadowOf(home).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), gate.getComponent().getClassName());
        assertEquals("ChatTab", gate.getStringExtra("from"));
        assertTrue(user.reminds.isEmpty());

        // Each account screen is built by hand from the intent the previous one started.
        Activity account = Robolectric.buildActivity(AccountActivity.class, gate).setup().get();
        account.findViewById(R.id.mx_account_home_btn_login).performClick();
        Activity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(account).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.edt_name)).setText(phone);
        ((EditText) login.findViewById(R.id.edt_password)).setText("123456");
        login.findViewById(R.id.mx_account_login_btn_login).performClick();
        assertTrue(AccountFactory.getJalmelioAccount().isLogged());
        // After sign-in the reminder is set without another tap: the button disables itself and
        // the server holds one reminder.
        TestServer.waitFor(() -> !remind.isEnabled());
        assertEquals(home.getString(R.string.we_chat_time_remind_clicked), remind.getText().toString());
        assertEquals(1, user.reminds.size());
    }
}
