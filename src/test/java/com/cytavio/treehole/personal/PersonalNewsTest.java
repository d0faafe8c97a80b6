/*
 * Robolectric tests that drive the home screen's personal page and news tabs against the local
 * TestServer, whose ServerData is seeded directly or changed through form POSTs sent as other
 * accounts. Each test logs in with TestAccounts before StartTest.launch(), so the app starts under
 * that session. Each test then clicks bottom tabs (3 is news, 4 is the personal page). It finds
 * each page's RecyclerView through list(), polls with TestServer.waitFor until the asynchronous
 * loads land, and lays the list out in row() to look for rows by text. Started intents, dialogs
 * and toasts are read from Robolectric shadows, and started intents are consumed so that later
 * null checks see only new starts.
 */
package com.cytavio.treehole.personal;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.cytavio.treehole.HomeActivity;
import com.cytavio.treehole.News.NewsFragment;
import com.cytavio.treehole.R;
import com.cytavio.treehole.StartTest;
import com.cytavio.treehole.TestAccounts;
import com.cytavio.treehole.TestServer;
import com.cytavio.treehole.dialog.SystemNotifyDialog;
import com.cytavio.treehole.personal.main.PersonalNewFragment;
import com.cytavio.treehole.personal.main.publicInfo.PublicFragment;
import com.cytavio.treehole.personal.main.publicInfo.PucblicRecyclerAdapter;
import com.cytavio.treehole.personal.main.secrectInfo.SecrectDetailActivity;
import com.cytavio.treehole.personal.main.secrectInfo.SecrectFragment;
import com.cytavio.treehole.personal.main.secrectInfo.SecrectRecyclerAdapter;
import com.cytavio.treehole.personal.news.CommentNewsFragment;
import com.cytavio.treehole.personal.news.MeRuleActivity;
import com.cytavio.treehole.personal.news.NewsShowActivity;
import com.cytavio.treehole.personal.news.SystemInfoFragment;
import com.cytavio.treehole.server.ServerData;
import com.cytavio.treehole.utils.PreUtils;
import com.cytavio.treehole.wefragment.detail.DetailActivity;
import com.cytavio.treehole.wefragment.detail.WeDetailModel;
import com.cytavio.treehole.write.WriteHeartActivity;
import com.jalmelio.account.AccountFactory;
import com.cytavio.treehole.wefragment.bean.DetailInfoItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static com.cytavio.treehole.personal.Screens.clickTab;
import static com.cytavio.treehole.TestServer.settle;
import static com.cytavio.treehole.TestAccounts.phone;
import static com.cytavio.treehole.personal.Screens.texts;
import static com.cytavio.treehole.personal.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The personal page (my public and secret lists, secret detail, delete) and the news. */
@RunWith(RobolectricTestRunner.class)
public class PersonalNewsTest {

    /** The lists' first load is dropped within half a second of the last test's (real time). */
    @Before
    public void waitOutTheLastLoad() throws InterruptedException {
        // Thread.sleep passes real time, which the drop rule is measured in; idling the main
        // looper would only move Robolectric's clock.
        Thread.sleep(500);
    }

    /** The list of the fragment of that class (a tab's page, kept by the tab's fragment), once its view exists. */
    private static RecyclerView list(Activity home, Class<? extends Fragment> cls) throws Exception {
        // A one-element array lets the lambda store its result, since a lambda can only capture
        // effectively final locals.
        final RecyclerView[] found = new RecyclerView[1];
        // The condition passed to waitFor searches again on each call and returns true once some
        // matching fragment has a view.
        TestServer.waitFor(() -> {
            // Pages are child fragments of the tab fragments, so each top-level fragment's child
            // manager is searched. The cast is needed because the parameter is a plain Activity.
            for (Fragment tab : ((android.support.v4.app.FragmentActivity) home).getSupportFragmentManager().getFragments()) {
                for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                    // Fragments whose view is not yet created are skipped. If several fragments
                    // match, the last one visited wins.
                    if (cls.isInstance(f) && f.getView() != null) {
                        // swipe_target is the id of the list inside the page's SwipeToLoadLayout.
                        found[0] = f.getView().findViewById(R.id.swipe_target);
                    }
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Clicks the news screen's own tab (fragment_we.xml's bar has the same id); its page shows. */
    private static void clickNewsTab(Activity home, int i) {
        // findFirst().get() throws if no NewsFragment has been added, so the news tab must have
        // been opened first.
        View news = ((android.support.v4.app.FragmentActivity) home).getSupportFragmentManager().getFragments().stream()
                .filter(NewsFragment.class::isInstance).findFirst().get().getView();
        clickTab((TabLayout) news.findViewById(R.id.top_navigation), i);
        // Checks that the tab click actually moved the news ViewPager to page i.
        assertEquals(i, ((ViewPager) news.findViewById(R.id.news_info_vp)).getCurrentItem());
    }

    /** The list's row whose text contains text (after laying the list out), or null. */
    private static View row(RecyclerView list, String text) {
        // The list is measured at an exact 1080x4000 size so the RecyclerView creates children for
        // the rows that fit. Rows below 4000 px have no child view, so row() returns null for
        // them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // Returns the first laid-out child whose collected texts contain the search string.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** A finger held on the view for a second, then lifted. */
    private static void longPress(View v) {
        // Both events share this down time, so they form one gesture.
        long t = SystemClock.uptimeMillis();
        // The touch lands at (1,1), inside the view's bounds.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Advancing the main looper's clock by a second lets the long-press timeout fire before
        // the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        // Runs any work the release posted, such as a click or dialog callback.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Calls the server as another account would (form POST). */
    private static void call(String path, String... params) throws Exception {
        // params are name/value pairs; an odd count throws at params[i + 1]. For example ("a","x
        // y","b","1") gives "a=x+y&b=1", since URLEncoder turns a space into '+'.
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        // path is appended to the server's base URL as given.
        HttpURLConnection c = (HttpURLConnection) new URL(TestServer.get().baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Writing the body makes the connection send a POST.
        c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        // Any status other than 200 fails the test, and this call is what sends the request and
        // waits for the answer.
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void commentNoticeOpensThePostAtItsFloorAndSystemNoticesEndWithTheRule() throws Exception {
        // The token identifies the logged-in account, which owns the post below.
        String token = TestAccounts.login(phone('7'));
        ServerData data = TestServer.get().data();
        // The nanoTime suffix keeps the text unique, because server data can outlive a single
        // test.
        String contents = "有人会来评论吗 " + System.nanoTime();
        // The last argument true makes the post public, as in the other tests.
        ServerData.Post post = data.addPost(data.user(token).uid, contents, null, 0, true);
        String other = "other-" + System.nanoTime();
        // This seeded comment takes the first floor, so the published one below is floor 2, which
        // the detail intent's resid checks.
        data.addComment(post.id, data.user(other).uid, "先占一楼", null);
        // Published over HTTP as the other account, the way a client would, so it shows up among
        // the owner's comment notices.
        call("v1/hole/cmt/publish", "topicId", String.valueOf(post.id), "contents", "抱抱你", "token", other);
        // The like is what produces the "有人抱了抱你的心情" system notice checked below.
        call("v1/hole/like", "targetId", String.valueOf(post.id), "token", other);

        Activity home = StartTest.launch();
        clickTab((TabLayout) home.findViewById(R.id.bottom_navigation), 3);
        final RecyclerView comments = list(home, CommentNewsFragment.class);
        // The notices load asynchronously, so the test polls until the row exists.
        TestServer.waitFor(() -> row(comments, "抱抱你") != null);
        assertTrue(texts(row(comments, "抱抱你")).contains(contents));
        row(comments, "抱抱你").performClick();
        // The click may start the detail screen only after its own load, so the test waits for the
        // start.
        TestServer.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent, so the null check after the failing block
        // sees only new starts.
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(String.valueOf(post.id), ((DetailInfoItem) detail.getSerializableExtra("WeInfoItem")).getId());
        // The intent carries the target floor: "2", because of the seeded first comment.
        assertEquals("2", ((DetailInfoItem) detail.getSerializableExtra("resid")).getResid());

        clickNewsTab(home, 1);
        final RecyclerView notices = list(home, SystemInfoFragment.class);
        // The rule item is added by the app, not by the server.
        final String rule = home.getString(R.string.personal_sysetm_info_rule_title);
        TestServer.waitFor(() -> row(notices, rule) != null);
        // One row per server notice plus one for the rule item. For example, one like notice gives
        // 2 rows.
        assertEquals(data.notices(data.user(token).uid).size() + 1, notices.getAdapter().getItemCount());
        String shown = texts(notices);
        // Both indexOf results are checked: the like notice must exist and come before the rule
        // text.
        assertTrue(shown.indexOf("有人抱了抱你的心情") >= 0 && shown.indexOf("有人抱了抱你的心情") < shown.indexOf(rule));
        // The post's detail answering an error status: neither notice opens anything, nothing breaks.
        TestServer.whileFailing("v1/hole/detail", 500, () -> {
            row(notices, "有人抱了抱你的心情").performClick();
            row(comments, "抱抱你").performClick();
            settle();
        });
        // Neither click in the failing block started anything.
        assertNull(shadowOf(home).getNextStartedActivity());
        // The rule row starts its screen without waiting on the server.
        row(notices, rule).performClick();
        Intent ruleIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(MeRuleActivity.class.getName(), ruleIntent.getComponent().getClassName());
        // The rule screen is built from the captured intent to check it shows some contents.
        Activity rulePage = Robolectric.buildActivity(MeRuleActivity.class, ruleIntent).setup().get();
        assertTrue(text(rulePage, R.id.system_info_detail_contents).length() > 0);

        // The news tab's view made again: its two pages, and its refresh reaches the comment page.
        android.support.v4.app.FragmentManager fm = ((android.support.v4.app.FragmentActivity) home).getSupportFragmentManager();
        NewsFragment news = (NewsFragment) fm.getFragments().stream().filter(NewsFragment.class::isInstance).findFirst().get();
        // Detaching and then attaching destroys and rebuilds only the fragment's view; commitNow
        // applies each change synchronously.
        fm.beginTransaction().detach(news).commitNow();
        fm.beginTransaction().attach(news).commitNow();
        // Two ViewPager children means both pages' views were created again.
        assertEquals(2, ((ViewGroup) news.getView().findViewById(R.id.news_info_vp)).getChildCount());
        // The earlier comments reference belongs to the old view, so the list is looked up again.
        RecyclerView again = list(home, CommentNewsFragment.class);
        call("v1/hole/cmt/publish", "topicId", String.valueOf(post.id), "contents", "再抱一下", "token", other);
        // refush(0) is called on page 0, the comment notices, and the new comment must appear
        // there.
        news.refush(0);
        TestServer.waitFor(() -> row(again, "再抱一下") != null);
    }

    @Test
    public void myPublicAndSecretListsShowThePostsAndLongPressDeletes() throws Exception {
        String token = TestAccounts.login(phone('7'));
        ServerData data = TestServer.get().data();
        long uid = data.user(token).uid;
        String pub = "公开心情 " + System.nanoTime();
        String sec = "秘密心情 " + System.nanoTime();
        // The mood "开心" is given, and true marks the post as public.
        final ServerData.Post pubPost = data.addPost(uid, pub, "开心", 0, true);
        // false makes this a secret post.
        data.addPost(uid, sec, null, 0, false);

        final Activity home = StartTest.launch();
        TabLayout tabs = home.findViewById(R.id.bottom_navigation);
        clickTab(tabs, 4);
        final RecyclerView publicList = list(home, PublicFragment.class);
        final String pubText = pub;
        TestServer.waitFor(() -> row(publicList, pubText) != null);
        // A secret post must not leak into the public list.
        assertNull(row(publicList, sec));
        // The header count is the formatted string with 1 public post.
        assertEquals(home.getString(R.string.personal_public_publicCount, 1), text(home, R.id.sweet_notice_two_txt2));

        TabLayout personalTabs = home.findViewById(R.id.personal_tab);
        clickTab(personalTabs, 1);
        final RecyclerView secretList = list(home, SecrectFragment.class);
        final String secText = sec;
        TestServer.waitFor(() -> row(secretList, secText) != null);
        assertNull(row(secretList, pub));
        assertEquals(home.getString(R.string.personal_secrect_list_count, 1), text(home, R.id.sweet_notice_three_txt3));
        // Opening a secret happens without a server wait, so the intent can be read at once.
        row(secretList, sec).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(SecrectDetailActivity.class.getName(), detail.getComponent().getClassName());
        Activity secretDetail = Robolectric.buildActivity(SecrectDetailActivity.class, detail).setup().get();
        assertEquals(sec, ((TextView) secretDetail.findViewById(R.id.me_secrect_detail_contents)).getText().toString());

        // Both pages' lists stay alive across tab switches, so the earlier references still work.
        clickTab(personalTabs, 0);
        row(publicList, pub).performLongClick();
        // The long click should have opened a confirmation dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The right button confirms the delete.
        dialog.findViewById(R.id.dialog_btn_right).performClick();
        TestServer.waitFor(() -> row(publicList, pubText) == null);
        // The post is gone from the server too, not just from the list.
        assertNull(data.post(pubPost.id));
    }

    @Test
    public void emptyListsLeadOnAndOnlyThePosterDeletesAndRefusalsAreShown() throws Exception {
        TestAccounts.login(phone('7'));
        ServerData data = TestServer.get().data();
        // The cast is needed for refushMessage, used later.
        HomeActivity home = (HomeActivity) StartTest.launch();
        TabLayout tabs = home.findViewById(R.id.bottom_navigation);
        clickTab(tabs, 4);

        // No public post: the list's button leads to the We tab.
        RecyclerView publicList = list(home, PublicFragment.class);
        // With no posts, the list shows a default row that contains this text and a button.
        String none = home.getString(R.string.personal_nolist_bt_public);
        TestServer.waitFor(() -> row(publicList, none) != null);
        row(publicList, none).findViewById(R.id.personal_puclic_default_btn).performClick();
        // Tab 0 is the We tab.
        assertEquals(0, tabs.getSelectedTabPosition());

        // No secret: the button opens the write screen for a secret; its result 101 reloads the list.
        clickTab(tabs, 4);
        clickTab((TabLayout) home.findViewById(R.id.personal_tab), 1);
        RecyclerView secretList = list(home, SecrectFragment.class);
        String noSecret = home.getString(R.string.personal_nolist_bt_secrect);
        TestServer.waitFor(() -> row(secretList, noSecret) != null);
        row(secretList, noSecret).findViewById(R.id.personal_puclic_default_btn).performClick();
        // The button starts the write screen for a result, with request code 101.
        ShadowActivity.IntentForResult write = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(WriteHeartActivity.class.getName(), write.intent.getComponent().getClassName());
        assertEquals(101, write.requestCode);
        // The extra's default is true, so false proves it was sent as false.
        assertFalse(write.intent.getBooleanExtra("isSendtoWe", true));
        // Also consumed from the plain start list, so the check at the end of this test sees only
        // new starts.
        shadowOf(home).getNextStartedActivity(); // the same start, in the list of all starts
        String sec = "刚写的秘密 " + System.nanoTime();
        // The post goes to the account of the current session, read from AccountFactory.
        ServerData.Post secret = data.addPost(data.user(AccountFactory.getJalmelioAccount().getToken()).uid, sec, null, 0, false);
        // receiveResult looks up the request by its intent and delivers result code 101, which
        // reloads the secret list.
        shadowOf(home).receiveResult(write.intent, 101, null);
        TestServer.waitFor(() -> row(secretList, sec) != null);

        // A public post deleted elsewhere: the next reload of the public list (after a public post) drops it.
        String owner = AccountFactory.getJalmelioAccount().getToken();
        ServerData.Post gone = data.addPost(data.user(owner).uid, "别处删掉的 " + System.nanoTime(), null, 0, true);
        // Without this wait, the next reload would come within half a second of the secret list's
        // and be dropped.
        Thread.sleep(500); // past the secret list's reload
        // Result code 100 reloads the public list.
        shadowOf(home).receiveResult(write.intent, 100, null);
        TestServer.waitFor(() -> row(publicList, gone.contents) != null);
        // Deleted on the server by its owner, behind the app's back.
        call("v1/hole/del", "topicId", String.valueOf(gone.id), "token", owner);
        Thread.sleep(500); // a reload within half a second of the last is dropped (real time)
        shadowOf(home).receiveResult(write.intent, 100, null);
        // After the reload the public list is back to its empty default row.
        TestServer.waitFor(() -> row(publicList, none) != null);

        // Another account cannot delete it: the session changes before the delete is confirmed.
        row(secretList, sec).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Logging in again gives another token, so the confirmed delete is sent for an account
        // that does not own the secret.
        String other = TestAccounts.login(phone('7'));
        dialog.findViewById(R.id.dialog_btn_right).performClick();
        // The refusal shows as the delete-fail toast, and the row and server post both stay.
        TestServer.waitFor(() -> home.getString(R.string.personal_nolist_delete_fail).equals(toast()));
        assertNotNull(data.post(secret.id));
        assertNotNull(row(secretList, sec));

        // News of an account without any: no comment notice, and only the rule item.
        clickTab(tabs, 3);
        RecyclerView comments = list(home, CommentNewsFragment.class);
        // The empty view sits two levels up: list, then SwipeToLoadLayout, then their container.
        View empty = ((View) comments.getParent().getParent()).findViewById(R.id.defalut_layout);
        TestServer.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.no_more_info), texts(empty).trim());
        clickNewsTab(home, 1);
        RecyclerView notices = list(home, SystemInfoFragment.class);
        String rule = home.getString(R.string.personal_sysetm_info_rule_title);
        TestServer.waitFor(() -> row(notices, rule) != null);
        // An account with no notices still gets the one rule item.
        assertEquals(1, notices.getAdapter().getItemCount());

        // A comment notice whose post was deleted meanwhile: the server's refusal is shown.
        ServerData.Post post = data.addPost(data.user(other).uid, "会被删掉的心情", null, 0, true);
        call("v1/hole/cmt/publish", "topicId", String.valueOf(post.id), "contents", "路过抱抱", "token", "other-" + System.nanoTime());
        // refushMessage with this key reloads the comment notices.
        home.refushMessage("treehole.comment.tab");
        TestServer.waitFor(() -> row(comments, "路过抱抱") != null);
        // The post is deleted after its notice is already listed.
        call("v1/hole/del", "topicId", String.valueOf(post.id), "token", other);
        row(comments, "路过抱抱").performClick();
        // The server's own refusal message is shown as a toast.
        TestServer.waitFor(() -> "内容不存在或已被删除".equals(toast()));
        // Nothing started, because the detail request was refused.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void failedLoadMoreKeepsTheListAndItsPageRowsShowOnlyTheirOwnAndScreensLetGo() throws Exception {
        String token = TestAccounts.login(phone('7'));
        ServerData data = TestServer.get().data();
        long uid = data.user(token).uid;
        // 51 posts of each kind; only the last secret, "秘密 50", has a mood.
        for (int i = 0; i < 51; i++) {
            data.addPost(uid, "公开 " + i, null, 0, true);
            data.addPost(uid, "秘密 " + i, i == 50 ? "难过" : null, 0, false);
        }
        // A 52nd public post, with the mood "开心".
        ServerData.Post post = data.addPost(uid, "等评论", "开心", 0, true);
        // 11 comment notices: the first page shows 10 and page 2 the 11th.
        for (int i = 0; i < 11; i++) {
            call("v1/hole/cmt/publish", "topicId", String.valueOf(post.id), "contents", "评论 " + i, "token", "other-" + System.nanoTime());
        }
        Activity home = StartTest.launch();
        clickTab((TabLayout) home.findViewById(R.id.bottom_navigation), 4);
        RecyclerView publicList = list(home, PublicFragment.class);
        RecyclerView secretList = list(home, SecrectFragment.class);
        PucblicRecyclerAdapter publicAdapter = (PucblicRecyclerAdapter) publicList.getAdapter();
        SecrectRecyclerAdapter secretAdapter = (SecrectRecyclerAdapter) secretList.getAdapter();
        // 51 items means 50 posts plus one extra row. After page 2 the public list holds 52 posts
        // plus 1 (53), and the secret list 51 plus 1 (52).
        TestServer.waitFor(() -> publicAdapter.getItemCount() == 51);
        TestServer.waitFor(() -> secretAdapter.getItemCount() == 51);

        // Page 2 fails on the network: the 50 posts stay, and the next load-more asks for page 2 again.
        TestServer.whileFailing("v1/hole/mine", 0, () -> {
            publicAdapter.moreClick();
            secretAdapter.moreClick();
            // settle lets the failed requests finish before the counts are checked.
            settle();
        });
        assertEquals(51, publicAdapter.getItemCount());
        assertEquals(51, secretAdapter.getItemCount());
        publicAdapter.moreClick();
        secretAdapter.moreClick();
        TestServer.waitFor(() -> publicAdapter.getItemCount() == 53);
        TestServer.waitFor(() -> secretAdapter.getItemCount() == 52);

        // A long press opens the delete dialog only, not the post as well.
        longPress(row(publicList, "公开 50"));
        // The left button cancels, so nothing is deleted.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_left).performClick();
        clickTab((TabLayout) home.findViewById(R.id.personal_tab), 1);
        longPress(row(secretList, "秘密 49"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_left).performClick();
        // Neither long press opened a detail screen.
        assertNull(shadowOf(home).getNextStartedActivity());

        // A row bound again to a post without a mood no longer shows the mood of the one before.
        View secretMood = row(secretList, "#难过");
        // bindViewHolder is called directly, reusing the existing holder the way recycling does.
        secretAdapter.bindViewHolder(secretList.getChildViewHolder(secretMood), secretList.getChildAdapterPosition(row(secretList, "秘密 49")));
        assertFalse(texts(secretMood).contains("#难过"));
        clickTab((TabLayout) home.findViewById(R.id.personal_tab), 0);
        View publicMood = row(publicList, "#开心");
        publicAdapter.bindViewHolder(publicList.getChildViewHolder(publicMood), publicList.getChildAdapterPosition(row(publicList, "公开 50")));
        assertFalse(texts(publicMood).contains("#开心"));

        // The comment notices: page 2 fails on the network, the next load-more brings it.
        clickTab((TabLayout) home.findViewById(R.id.bottom_navigation), 3);
        RecyclerView comments = list(home, CommentNewsFragment.class);
        // The list's parent is the SwipeToLoadLayout that drives refresh and load-more.
        SwipeToLoadLayout swipe = (SwipeToLoadLayout) comments.getParent();
        // Waiting until the refresh ends keeps load-more from overlapping it.
        TestServer.waitFor(() -> comments.getAdapter().getItemCount() == 10 && !swipe.isRefreshing());
        TestServer.whileFailing("v1/notify/cmt", 0, () -> {
            // setLoadingMore(true) runs the load-more, and the test waits for it to finish.
            swipe.setLoadingMore(true);
            TestServer.waitFor(() -> !swipe.isLoadingMore());
        });
        swipe.setLoadingMore(true);
        TestServer.waitFor(() -> comments.getAdapter().getItemCount() == 11);

        // The personal page's push dot, set before the page has a view, is kept.
        PreUtils.setBoolean(home, "push_news_red_dot_shown", false);
        // The fragment is created but never attached, so it has no view.
        PersonalNewFragment.newInstance().showPushDot();
        assertTrue(PreUtils.getBoolean(home, "push_news_red_dot_shown", false));

        // The personal page gone: its public list no longer listens to WeDetailModel.
        Fragment personal = ((android.support.v4.app.FragmentActivity) home).getSupportFragmentManager().getFragments().stream()
                .filter(PersonalNewFragment.class::isInstance).findFirst().get();
        ((android.support.v4.app.FragmentActivity) home).getSupportFragmentManager().beginTransaction().remove(personal).commitNow();
        int observers = WeDetailModel.getInstance().countObservers();
        WeDetailModel.getInstance().deleteObserver(publicAdapter);
        // deleteObserver on an observer that is not registered changes nothing, so an unchanged
        // count shows the adapter had already been removed.
        assertEquals(observers, WeDetailModel.getInstance().countObservers());

        // The news screen's notification dialog: not shown once the screen is gone, shown after a stay.
        shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        // The number of dialogs shown so far, as a baseline.
        int dialogs = ShadowDialog.getShownDialogs().size();
        ActivityController<NewsShowActivity> gone = Robolectric.buildActivity(NewsShowActivity.class).setup();
        // The screen is destroyed before its delayed dialog can be shown.
        gone.pause().stop().destroy();
        // Four seconds of looper time passes the dialog's delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        Robolectric.buildActivity(NewsShowActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // A screen that stays open does show the dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof SystemNotifyDialog && ShadowDialog.getLatestDialog().isShowing());
    }
}
