/*
 * Drives the We tab end to end under Robolectric against the in-process TestServer. Each test
 * seeds ServerData with posts, topics, pins, comments or users whose text carries a key unique to
 * that run, opens a screen, waits on the server or the list, and then checks bound cards, server
 * counters and started intents. Lists are read through WeScreens, which binds rows off screen and
 * finds fragments nested in the tab's pager. Its follow and start methods turn each intent the app
 * fires into the next activity. Several tests compare the observer counts of WeDetailModel and
 * TopicModel before and after screens are taken down, because both are reached through getInstance
 * and outlive each screen.
 */
package com.cytavio.treehole.we;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.cytavio.treehole.Bean.MoodInfo;
import com.cytavio.treehole.R;
import com.cytavio.treehole.StartTest;
import com.cytavio.treehole.TestAccounts;
import com.cytavio.treehole.TestServer;
import com.cytavio.treehole.personal.account.ui.AccountActivity;
import com.cytavio.treehole.server.ServerData;
import com.cytavio.treehole.wefragment.WeFragment;
import com.cytavio.treehole.wefragment.bean.DetailInfoItem;
import com.cytavio.treehole.wefragment.detail.DetailActivity;
import com.cytavio.treehole.wefragment.detail.WeDetailModel;
import com.cytavio.treehole.wefragment.hot.WeHotRecyclerAdapter;
import com.cytavio.treehole.wefragment.topic.TopicModel;
import com.cytavio.treehole.wefragment.topic.bean.WeTopicInfo;
import com.cytavio.treehole.wefragment.topic.ui.TopicFragment;
import com.cytavio.treehole.wefragment.topic.ui.TopicInfoActivity;
import com.cytavio.treehole.wefragment.ui.TagInfoActivity;
import com.cytavio.treehole.wefragment.ui.WeNewFragment;
import com.cytavio.treehole.write.WriteHeartActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static com.cytavio.treehole.we.WeScreens.card;
import static com.cytavio.treehole.we.WeScreens.feedList;
import static com.cytavio.treehole.we.WeScreens.follow;
import static com.cytavio.treehole.we.WeScreens.fragment;
import static com.cytavio.treehole.we.WeScreens.idle;
import static com.cytavio.treehole.we.WeScreens.launchToFeed;
import static com.cytavio.treehole.we.WeScreens.position;
import static com.cytavio.treehole.we.WeScreens.rows;
import static com.cytavio.treehole.we.WeScreens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The We tab: new feed, mood tag page, topics, likes from cards, and their rules. */
@RunWith(RobolectricTestRunner.class)
public class WeTabTest {

    /**
     * Unique per call through System.nanoTime, so the contents a test looks for cannot match posts
     * or topics that another test or an earlier run left in the server data.
     */
    private static String key(String prefix) {
        return prefix + "-" + System.nanoTime() + "-";
    }

    /** Scrolls the list down and back while the network is gone. */
    private static void scrollOffline(RecyclerView list, int dy) {
        // Keeps the active network so that the finally block can restore exactly it; while it is
        // set to null, the shadow reports no connection.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            // Scrolling down and back makes the list bind and lay out rows while offline; the test
            // only passes if nothing on that path throws without a network.
            list.scrollBy(0, dy);
            list.scrollBy(0, -dy);
        } finally {
            shadowOf(cm).setActiveNetworkInfo(net);
        }
    }

    /** The feed pages through the server's posts, refreshes from the tab, and a recommended tag opens its mood's page. */
    @Test
    public void feedPagesRefreshesAndOpensATagPage() throws Exception {
        // The server data is shared, so every name below is built from this test's key.
        ServerData data = TestServer.get().data();
        String key = key("feed");
        long uid = data.user("we-" + key).uid;
        // Thirty-five posts under one user. Only post 34 carries the mood 感动, so it alone should
        // turn up on that mood's tag page later; the others use 开心.
        for (int i = 0; i < 35; i++) {
            data.addPost(uid, key + i, i == 34 ? "感动" : "开心", 0, true);
        }
        Activity home = launchToFeed();
        RecyclerView list = feedList(home);
        // The first page is expected to run from post 34 down to post 5 and leave posts 4 to 0 for
        // the next page, which is thirty of the thirty-five.
        assertTrue(position(list, key + 34) >= 0);
        assertTrue(position(list, key + 5) >= 0);
        assertEquals(-1, position(list, key + 4));
        // The card is bound as the list would bind it, so this checks what the row really shows,
        // not only the adapter's data.
        assertEquals(key + 34, ((TextView) card(list, key + 34).itemView.findViewById(R.id.we_info_contents)).getText().toString());

        View feed = fragment(home, WeNewFragment.class).getView();
        ((SwipeToLoadLayout) feed.findViewById(R.id.swipeToLoadLayout)).setLoadingMore(true);
        TestServer.waitFor(() -> position(list, key + 0) >= 0);
        assertTrue(position(list, key + 34) >= 0);
        // The network drops: the rows shown stay countable until the feed empties them.
        scrollOffline(list, 3000);

        // Tab 0 selected again: the feed reloads with the icon turning until the answer.
        data.addPost(uid, key + "new", "开心", 0, true);
        // Reselecting bottom tab 0 starts the reload. The tab's icon holds a running
        // AnimationDrawable while the request is in flight and is given a drawable of another type
        // once the answer comes.
        TabLayout tabs = home.findViewById(R.id.bottom_navigation);
        ImageView icon = tabs.getTabAt(0).getCustomView().findViewById(R.id.tab_content_image);
        tabs.getTabAt(0).select();
        assertTrue(((AnimationDrawable) icon.getDrawable()).isRunning());
        idle(1600);
        TestServer.waitFor(() -> position(list, key + "new") >= 0);
        assertFalse(icon.getDrawable() instanceof AnimationDrawable);
        // After the reload only the first page is held again. With post new added, the first
        // thirty run from new down to post 6, so post 0 from the earlier load-more is gone: the
        // refresh replaced the rows instead of adding to them.
        assertEquals(-1, position(list, key + 0));

        LinearLayout tags = feed.findViewById(R.id.tags_linear_layout);
        // The recommended tags load separately, so the count is only checked once more than one
        // child exists.
        TestServer.waitFor(() -> tags.getChildCount() > 1);
        View moved = null;
        // Walks all children and keeps the last one whose tag_item_txt reads #感动; children without
        // that view are skipped.
        for (int i = 0; i < tags.getChildCount(); i++) {
            TextView t = tags.getChildAt(i).findViewById(R.id.tag_item_txt);
            if (t != null && "#感动".equals(t.getText().toString())) {
                moved = tags.getChildAt(i);
            }
        }
        // One child more than the server has moods.
        assertEquals(data.moods().size() + 1, tags.getChildCount());
        moved.performClick();
        // follow first checks that the tap started TagInfoActivity, then builds the activity from
        // the parcelled intent.
        Activity tagPage = follow(home, TagInfoActivity.class);
        RecyclerView tagList = tagPage.findViewById(R.id.swipe_target);
        TestServer.waitFor(() -> tagList.getAdapter().getItemCount() > 0);
        // Post 34 is this key's only 感动 post, and every row on the page must carry that mood.
        assertTrue(position(tagList, key + 34) >= 0);
        for (Object row : rows(tagList)) {
            assertEquals("感动", ((DetailInfoItem) row).getMood().getTxt());
        }

        // The tab's view made again: its two pages and tabs, no adapter of the old views still
        // observing, and the tab's refresh reaches the page shown.
        WeFragment we = fragment(home, WeFragment.class);
        // The counts are taken before the detach, so equal counts after the attach mean the
        // recreated view's adapters replaced the old ones instead of adding to them.
        int observers = WeDetailModel.getInstance().countObservers();
        int topicObservers = TopicModel.getInstance().countObservers();
        FragmentManager fm = ((FragmentActivity) home).getSupportFragmentManager();
        // Detaching and then attaching destroys the fragment's view and creates it again;
        // commitNow applies each step at once, so the assertions below see the new view.
        fm.beginTransaction().detach(we).commitNow();
        fm.beginTransaction().attach(we).commitNow();
        // Two top tabs and two pager children: making the view again must not duplicate pages.
        assertEquals(2, ((TabLayout) we.getView().findViewById(R.id.top_navigation)).getTabCount());
        assertEquals(2, ((ViewGroup) we.getView().findViewById(R.id.we_fragment_viewpager)).getChildCount());
        assertEquals(observers, WeDetailModel.getInstance().countObservers());
        assertEquals(topicObservers, TopicModel.getInstance().countObservers());
        // The recreated feed waits out its start delay again before its first load.
        idle(3300);
        // feedList(home) is looked up again inside each wait because the list held in list belongs
        // to the destroyed view.
        TestServer.waitFor(() -> feedList(home).getAdapter().getItemCount() > 0);
        data.addPost(uid, key + "again", "开心", 0, true);
        tabs.getTabAt(0).select();
        idle(1600);
        TestServer.waitFor(() -> position(feedList(home), key + "again") >= 0);
    }

    /**
     * A topic row opens its topic page, which counts the view, lists the topic's posts and asks
     * for a login before writing; pinned posts head the feed (置顶) and their topic's page.
     */
    @Test
    public void topicRowOpensTheTopicPage() throws Exception {
        // Twenty-five filler topics make the topic list need a second page. The topic under test
        // is added after them, and its description, 说说 plus the key, is what the page header must
        // show.
        ServerData data = TestServer.get().data();
        String key = key("topic");
        for (int i = 0; i < 25; i++) {
            data.addTopic(key + "f" + i, "");
        }
        ServerData.Topic topic = data.addTopic("话题" + key, "说说" + key);
        long uid = data.user("we-" + key).uid;
        // other lies outside the topic and is pinned with a label; b is in the topic and pinned
        // with an empty label. a has the mood 孤独 and one comment liked once, which the topic page
        // shows as its hot comment.
        ServerData.Post other = data.addPost(uid, key + "other", null, 0, true);
        ServerData.Post a = data.addPost(uid, key + "a", "孤独", topic.id, true);
        ServerData.Post b = data.addPost(uid, key + "b", null, topic.id, true);
        data.addComment(a.id, uid, key + "hot", null).likedBy.add(uid);
        data.pin(other.id, "置顶" + key);
        data.pin(b.id, "");
        Activity home = launchToFeed();
        // Row 0 of the feed is bound directly: the pinned post other must come first, with its
        // we_info_top marker visible.
        View pinned = WeScreens.bound(feedList(home), 0).itemView;
        assertEquals(key + "other", ((TextView) pinned.findViewById(R.id.we_info_contents)).getText().toString());
        assertEquals(View.VISIBLE, pinned.findViewById(R.id.we_info_top).getVisibility());
        ((TabLayout) fragment(home, WeFragment.class).getView()
                .findViewById(R.id.top_navigation)).getTabAt(1).select();
        // Selecting top tab 1 shows the TopicFragment, which fragment finds through the pager's
        // child fragment manager.
        RecyclerView topics = fragment(home, TopicFragment.class).getView().findViewById(R.id.swipe_target);
        TestServer.waitFor(() -> topics.getAdapter().getItemCount() > 0);
        // A next page that fails is asked for again; a refused refresh ("500") ends the refresh
        // and the turning of the tab's icon.
        SwipeToLoadLayout topicSwipe = fragment(home, TopicFragment.class).getView().findViewById(R.id.swipeToLoadLayout);
        // shown is the number of rows before the next page is asked for.
        int shown = rows(topics).size();
        // Filler tags end in their number, so dropping the key and f leaves it. For example, if
        // the last row shown is f5, the retried page must start at f4, which the next assertion
        // checks: nothing is skipped or repeated.
        int last = Integer.parseInt(((WeTopicInfo) rows(topics).get(shown - 1)).getTag().substring((key + "f").length()));
        nextPageAfterAFailure(topicSwipe, "v1/hole/topic/list");
        assertEquals(key + "f" + (last - 1), ((WeTopicInfo) rows(topics).get(shown)).getTag());
        TabLayout bottom = home.findViewById(R.id.bottom_navigation);
        // While topic/list answers 500, reselecting bottom tab 0 refreshes the page shown. The
        // wait only ends if the layout leaves its refreshing state despite the refusal.
        TestServer.whileFailing("v1/hole/topic/list", 500, () -> {
            bottom.getTabAt(0).select();
            TestServer.waitFor(() -> !topicSwipe.isRefreshing());
        });
        assertFalse(((ImageView) bottom.getTabAt(0).getCustomView().findViewById(R.id.tab_content_image)).getDrawable() instanceof AnimationDrawable);
        // Scans every row and keeps the index of the last row whose tag equals the topic's.
        int row = -1;
        List<?> rows = rows(topics);
        for (int i = 0; i < rows.size(); i++) {
            if (topic.tag.equals(((WeTopicInfo) rows.get(i)).getTag())) {
                row = i;
            }
        }
        RecyclerView.ViewHolder holder = WeScreens.bound(topics, row);
        assertEquals("#" + topic.tag, ((TextView) holder.itemView.findViewById(R.id.me_zhan_topic_title)).getText().toString());
        // The topic has no views before its page opens, so the row reads zero.
        assertEquals("0人正在讨论", ((TextView) holder.itemView.findViewById(R.id.topic_info_count)).getText().toString());
        holder.itemView.performClick();

        Activity page = follow(home, TopicInfoActivity.class);
        RecyclerView list = page.findViewById(R.id.swipe_target);
        // Three items are expected: the header plus the topic's two posts, b and a. topic.views
        // reaching 1 shows that opening the page counted one view on the server.
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 3 && topic.views == 1);
        assertEquals("#" + topic.tag, ((TextView) page.findViewById(R.id.topic_info_toolbar_title)).getText().toString());
        // The header is at 0, the pinned b at 1 with its top marker, and a at 2; other has no
        // topic and must be absent.
        assertEquals(1, position(list, key + "b"));
        assertEquals(View.VISIBLE, card(list, key + "b").itemView.findViewById(R.id.we_info_top).getVisibility());
        assertEquals(2, position(list, key + "a"));
        assertEquals(-1, position(list, key + "other"));
        View cardA = card(list, key + "a").itemView;
        // a's liked comment fills the hot comment line of its card.
        assertEquals(View.VISIBLE, cardA.findViewById(R.id.we_info_hotcmt_layout).getVisibility());
        assertEquals(key + "hot", ((TextView) cardA.findViewById(R.id.we_info_hotcmt)).getText().toString());
        View header = WeScreens.bound(list, 0).itemView;
        // The header counts the topic's two posts.
        assertEquals("2条心事", ((TextView) header.findViewById(R.id.me_zhan_topic_header_count)).getText().toString());
        assertEquals("说说" + key, ((TextView) header.findViewById(R.id.me_zhan_topic_header_contents)).getText().toString());
        // The topic list's row takes the view count the page shows.
        String views = ((TextView) header.findViewById(R.id.me_zhan_topic_header_view)).getText().toString();
        assertEquals(views + "人正在讨论", ((TextView) holder.itemView.findViewById(R.id.topic_info_count)).getText().toString());
        // The network drops: the rows shown stay countable until the page empties them.
        scrollOffline(list, 300);

        // No account is logged in here, so the write button starts AccountActivity marked
        // LabelFeed instead of the writer.
        page.findViewById(R.id.topic_info_to_write).performClick();
        Intent gate = shadowOf(page).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), gate.getComponent().getClassName());
        assertEquals("LabelFeed", gate.getStringExtra("from"));

        // A post without a mood: in its detail the tag opens nothing and the mood icon a tag page
        // with no tag; both screens, taken down, leave no observer behind.
        int observers = WeDetailModel.getInstance().countObservers();
        // start is used instead of follow so the controller is kept and the screen can be
        // destroyed at the end.
        card(list, key + "b").itemView.performClick();
        ActivityController<DetailActivity> detail = start(page, DetailActivity.class);
        View detailHeader = WeScreens.bound((RecyclerView) detail.get().findViewById(R.id.swipe_target), 0).itemView;
        // b has no mood, so tapping we_detail_mood must start nothing.
        detailHeader.findViewById(R.id.we_detail_mood).performClick();
        assertNull(shadowOf(detail.get()).getNextStartedActivity());
        detailHeader.findViewById(R.id.we_info_mood).performClick();
        // The mood icon of a post without a mood still opens a tag page, and that page still fills
        // with rows.
        ActivityController<TagInfoActivity> noTag = start(detail.get(), TagInfoActivity.class);
        RecyclerView noTagList = noTag.get().findViewById(R.id.swipe_target);
        TestServer.waitFor(() -> noTagList.getAdapter().getItemCount() > 0);
        // Both screens are destroyed, newest first. The WeDetailModel count then has to match the
        // one taken before the detail opened.
        noTag.pause().stop().destroy();
        detail.pause().stop().destroy();
        assertEquals(observers, WeDetailModel.getInstance().countObservers());

        // The hot list's card, bound to a post with a mood and then to b: no tag left, a tap opens nothing.
        WeHotRecyclerAdapter hot = new WeHotRecyclerAdapter(page);
        hot.replaceAll((List<DetailInfoItem>) rows(list));
        RecyclerView.ViewHolder hotCard = hot.createViewHolder(list, 1);
        hot.bindViewHolder(hotCard, position(list, key + "a"));
        hot.bindViewHolder(hotCard, position(list, key + "b"));
        assertEquals("", ((TextView) hotCard.itemView.findViewById(R.id.we_info_tags)).getText().toString());
        hotCard.itemView.findViewById(R.id.we_info_tags).performClick();
        assertNull(shadowOf(page).getNextStartedActivity());
        // The hand-built adapter is removed from WeDetailModel here so that it does not remain
        // among the shared model's observers.
        WeDetailModel.getInstance().deleteObserver(hot);
    }

    /** A like on a feed, tag page or topic page card raises the post's likes on the server and on the card, once. */
    @Test
    public void likeFromCardsReachesTheServer() throws Exception {
        ServerData data = TestServer.get().data();
        String key = key("like");
        ServerData.Topic topic = data.addTopic("话题" + key, "");
        long uid = data.user("we-" + key).uid;
        ServerData.Post feedPost = data.addPost(uid, key + "feed", "开心", 0, true);
        ServerData.Post tagPost = data.addPost(uid, key + "tag", "焦虑", 0, true);
        ServerData.Post topicPost = data.addPost(uid, key + "topic", null, topic.id, true);
        // Logs an account in on the device. Its token maps to the server user whose like is
        // checked below.
        String token = TestAccounts.login(TestAccounts.phone('3'));
        Activity home = launchToFeed();
        RecyclerView list = feedList(home);

        View feedCard = card(list, key + "feed").itemView;
        feedCard.findViewById(R.id.sendlike_relativeLayout).performClick();
        // The server's like count and likedBy set must both show the logged-in user, and the
        // card's counter must read 1.
        TestServer.waitFor(() -> feedPost.likes() == 1);
        assertTrue(feedPost.likedBy.contains(data.user(token).uid));
        assertEquals("1", ((TextView) feedCard.findViewById(R.id.we_info_liketxt)).getText().toString());
        // A second tap on the same card, followed by half a second of looper time, leaves the
        // counter at 1: a card counts a like only once.
        feedCard.findViewById(R.id.sendlike_relativeLayout).performClick();
        idle(500);
        assertEquals("1", ((TextView) feedCard.findViewById(R.id.we_info_liketxt)).getText().toString());

        // The mood icon on a feed card opens that mood's tag page, where the same post is liked
        // again.
        card(list, key + "tag").itemView.findViewById(R.id.we_info_mood).performClick();
        Activity tagPage = follow(home, TagInfoActivity.class);
        RecyclerView tagList = tagPage.findViewById(R.id.swipe_target);
        TestServer.waitFor(() -> position(tagList, key + "tag") >= 0);
        View tagCard = card(tagList, key + "tag").itemView;
        tagCard.findViewById(R.id.sendlike_relativeLayout).performClick();
        TestServer.waitFor(() -> tagPost.likes() == 1);
        assertEquals("1", ((TextView) tagCard.findViewById(R.id.we_info_liketxt)).getText().toString());

        TextView text = card(list, key + "topic").itemView.findViewById(R.id.we_info_contents);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        Activity topicPage = follow(home, TopicInfoActivity.class);
        RecyclerView topicList = topicPage.findViewById(R.id.swipe_target);
        // The check is greater than 0 because position 0 on the topic page is the header.
        TestServer.waitFor(() -> position(topicList, key + "topic") > 0);
        View topicCard = card(topicList, key + "topic").itemView;
        topicCard.findViewById(R.id.sendlike_relativeLayout).performClick();
        TestServer.waitFor(() -> topicPost.likes() == 1);
        assertEquals("1", ((TextView) topicCard.findViewById(R.id.we_info_liketxt)).getText().toString());
    }

    /** Logged out, a card's like counts once for the device (mobileInfo's androidId), tells the author and stays after a refresh. */
    @Test
    public void loggedOutLikeCountsForTheDevice() throws Exception {
        ServerData data = TestServer.get().data();
        String key = key("likeLoggedOut");
        long uid = data.user("we-" + key).uid;
        ServerData.Post post = data.addPost(uid, key + "feed", "开心", 0, true);
        // A fresh ANDROID_ID each run, so the server sees a device that has not liked this post
        // yet.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-" + key);
        Activity home = launchToFeed();
        RecyclerView list = feedList(home);
        card(list, key + "feed").itemView.findViewById(R.id.sendlike_relativeLayout).performClick();
        TestServer.waitFor(() -> post.likes() == 1);
        // The author's first notice must be this like.
        assertEquals("like", data.notices(uid).get(0).type);

        data.addPost(uid, key + "new", "开心", 0, true);
        ((SwipeToLoadLayout) fragment(home, WeNewFragment.class).getView().findViewById(R.id.swipeToLoadLayout)).setRefreshing(true);
        idle(1600);
        TestServer.waitFor(() -> position(list, key + "new") >= 0);
        assertEquals("1", ((TextView) card(list, key + "feed").itemView.findViewById(R.id.we_info_liketxt)).getText().toString());
    }

    /** A tag or a topic page whose next page fails asks for that page again; taken down, it leaves no observer. */
    @Test
    public void failedNextPageIsAskedForAgain() throws Exception {
        ServerData data = TestServer.get().data();
        String key = key("nextPage");
        long uid = data.user("we-" + key).uid;
        ServerData.Topic topic = data.addTopic("话题" + key, "");
        // Thirty-one posts in one topic, all with the mood 难过, so both the tag page and the topic
        // page list them.
        for (int i = 0; i < 31; i++) {
            data.addPost(uid, key + i, "难过", topic.id, true);
        }
        // Taken before either page is built, so the count at the end shows what the two pages left
        // behind.
        int observers = WeDetailModel.getInstance().countObservers();
        // A MoodInfo with only txt set, read from JSON, is enough for the tag page's Tag extra.
        MoodInfo sad = new Gson().fromJson("{\"txt\":\"难过\"}", MoodInfo.class);
        ActivityController<TagInfoActivity> tagPage = Robolectric.buildActivity(TagInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TagInfoActivity.class).putExtra("Tag", sad)).setup();
        nextPageAfterAFailure(tagPage.get().findViewById(R.id.swipeToLoadLayout), "v1/hole/list");
        // Post 0 is the oldest of the thirty-one, so it is expected only once the retried next
        // page has arrived.
        assertTrue(position((RecyclerView) tagPage.get().findViewById(R.id.swipe_target), key + 0) >= 0);

        // Carries the server topic's id and tag as the WeTopicBean extra that the topic page
        // reads.
        WeTopicInfo info = new WeTopicInfo();
        info.setId(String.valueOf(topic.id));
        info.setTag(topic.tag);
        ActivityController<TopicInfoActivity> topicPage = Robolectric.buildActivity(TopicInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopicInfoActivity.class).putExtra("WeTopicBean", info)).setup();
        nextPageAfterAFailure(topicPage.get().findViewById(R.id.swipeToLoadLayout), "v1/hole/topic/detail");
        assertTrue(position((RecyclerView) topicPage.get().findViewById(R.id.swipe_target), key + 0) >= 0);
        // Both pages are taken down through their controllers before the observer count is
        // compared.
        tagPage.pause().stop().destroy();
        topicPage.pause().stop().destroy();
        assertEquals(observers, WeDetailModel.getInstance().countObservers());
    }

    /** Asks for the next page of the layout's list while the list's path fails, then once more. */
    private static void nextPageAfterAFailure(SwipeToLoadLayout swipe, String path) throws Exception {
        // The list sits inside the swipe layout, so the lookup starts from it.
        RecyclerView list = swipe.findViewById(R.id.swipe_target);
        // The first page has to be in before a next page is asked for.
        TestServer.waitFor(() -> list.getAdapter().getItemCount() > 0);
        // While the path fails with code 0, loading more has to end without hanging; the same
        // request is then made again while the server answers, and the caller checks the rows it
        // brought.
        TestServer.whileFailing(path, 0, () -> {
            swipe.setLoadingMore(true);
            TestServer.waitFor(() -> !swipe.isLoadingMore());
        });
        swipe.setLoadingMore(true);
        TestServer.waitFor(() -> !swipe.isLoadingMore());
    }

    /** Offline the feed and the topic list show the no-network layout and no rows. */
    @Test
    public void offlineFeedAndTopicsShowTheDefaultLayout() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is removed before the launch, so the first loads of both pages already see
        // no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity home = StartTest.launch();
        idle(3300);
        String offline = home.getString(R.string.l_check_download_no_network);
        // The feed and the topic list must each show the no-network message in their default
        // layout and hold no rows.
        for (View page : new View[] {fragment(home, WeNewFragment.class).getView(), fragment(home, TopicFragment.class).getView()}) {
            assertEquals(View.VISIBLE, page.findViewById(R.id.defalut_layout).getVisibility());
            assertEquals(offline, ((TextView) page.findViewById(R.id.default_layout_message)).getText().toString());
            assertEquals(0, ((RecyclerView) page.findViewById(R.id.swipe_target)).getAdapter().getItemCount());
        }
    }

    /** A refused answer ("404") shows the server's message: a tag the server lacks, a topic it deleted (no writing, no retry). */
    @Test
    public void refusedAnswersShowTheServersMessage() throws Exception {
        TestServer.get();
        MoodInfo unknown = new Gson().fromJson("{\"txt\":\"不存在的心情\"}", MoodInfo.class);
        Intent tagIntent = new Intent(RuntimeEnvironment.getApplication(), TagInfoActivity.class).putExtra("Tag", unknown);
        Activity tagPage = Robolectric.buildActivity(TagInfoActivity.class, tagIntent).setup().get();
        TextView tagMessage = tagPage.findViewById(R.id.default_layout_message);
        // The message comes from the server's refusal and is waited for because the request runs
        // off the main thread.
        TestServer.waitFor(() -> "没有这个心情标签".equals(tagMessage.getText().toString()));
        assertEquals(View.VISIBLE, tagPage.findViewById(R.id.defalut_layout).getVisibility());

        WeTopicInfo gone = new WeTopicInfo();
        gone.setId("987654321");
        gone.setTag("没有的话题");
        Intent topicIntent = new Intent(RuntimeEnvironment.getApplication(), TopicInfoActivity.class).putExtra("WeTopicBean", gone);
        Activity topicPage = Robolectric.buildActivity(TopicInfoActivity.class, topicIntent).setup().get();
        TextView topicMessage = topicPage.findViewById(R.id.default_layout_message);
        TestServer.waitFor(() -> "该话题不存在或已被删除".equals(topicMessage.getText().toString()));
        // A deleted topic hides the write button. Tapping the default layout afterwards must leave
        // the message as it was.
        assertEquals(View.GONE, topicPage.findViewById(R.id.topic_info_to_write).getVisibility());
        topicPage.findViewById(R.id.defalut_layout).performClick();
        assertEquals("该话题不存在或已被删除", topicMessage.getText().toString());
    }

    /** The tag page's write button: logged out it opens the account screen, logged in the write screen with the tag chosen. */
    @Test
    public void tagPageWriteButtonAsksForALoginFirst() throws Exception {
        TestServer.get();
        MoodInfo sad = new Gson().fromJson("{\"txt\":\"难过\"}", MoodInfo.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagInfoActivity.class).putExtra("Tag", sad);
        Activity page = Robolectric.buildActivity(TagInfoActivity.class, intent).setup().get();
        // Logged out, the tag page's write button goes to the account screen, marked LabelFeed.
        page.findViewById(R.id.tag_info_to_write).performClick();
        Intent gate = shadowOf(page).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), gate.getComponent().getClassName());
        assertEquals("LabelFeed", gate.getStringExtra("from"));

        // After the login, the same button opens the writer with the page's mood passed as
        // selectMood.
        TestAccounts.login(TestAccounts.phone('3'));
        page.findViewById(R.id.tag_info_to_write).performClick();
        Intent write = shadowOf(page).getNextStartedActivity();
        assertEquals(WriteHeartActivity.class.getName(), write.getComponent().getClassName());
        assertEquals("难过", ((MoodInfo) write.getSerializableExtra("selectMood")).getTxt());
        // Each tap started exactly one activity; nothing else is queued.
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
