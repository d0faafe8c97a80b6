package com.cytavio.treehole.topic;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cytavio.treehole.R;
import com.cytavio.treehole.TestServer;
import com.cytavio.treehole.activity.BannerActivity;
import com.cytavio.treehole.activity.BannerNewActivity;
import com.cytavio.treehole.adapter.PagerAdapter;
import com.cytavio.treehole.adapter.TopicRecycleAdapter;
import com.cytavio.treehole.configs.ConstantConfig;
import com.cytavio.treehole.record.RecordUtil;
import com.cytavio.treehole.server.ServerData;
import com.cytavio.treehole.server.ServerData.VoteComment;
import com.cytavio.treehole.server.ServerData.VoteTopic;
import com.cytavio.treehole.utils.CommUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older topic-vote screens, which nothing in the app opens (started by an explicit
 * intent): the topic pager with danmu (BannerNewActivity) and the list form (BannerActivity).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class TopicVoteTest {

    private static final Duration BARS = Duration.ofSeconds(1);

    /** The danmu switch is kept in preferences RecordUtil caches for the whole JVM: back to on. */
    @After
    public void danmuBackOn() {
        RecordUtil.saveDanmuInfo(RuntimeEnvironment.getApplication(), true);
    }

    /** Topics a test adds for a second page: taken away after it, as the pager tests want one page. */
    private final List<VoteTopic> more = new ArrayList<>();

    @After
    public void takeAwayMore() throws Exception {
        for (VoteTopic t : more) {
            TestServer.get().data().removeVoteTopic(t);
        }
    }

    /**
     * The pager opened by an explicit intent, once the server's topics and the first one's
     * comments are in (every topic of these tests has comments).
     */
    private static ActivityController<BannerNewActivity> openPager() throws Exception {
        ActivityController<BannerNewActivity> c = Robolectric.buildActivity(BannerNewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BannerNewActivity.class)).setup();
        ViewPager pager = c.get().findViewById(R.id.topic_cards);
        int count = TestServer.get().data().voteTopics().size();
        TestServer.waitFor(() -> pager.getAdapter().getCount() == count
                && c.get().getCommentList() != null && !c.get().getCommentList().isEmpty());
        return c;
    }

    /** Pages to the topic (the server's order, one page of topics) and returns its page's view. */
    private static View page(BannerNewActivity a, VoteTopic topic) throws Exception {
        ViewPager pager = a.findViewById(R.id.topic_cards);
        int index = TestServer.get().data().voteTopics().indexOf(topic);
        pager.setCurrentItem(index, false);
        View page = ((PagerAdapter) pager.getAdapter()).getItem(index).getView();
        assertEquals(topic.title + "(" + (index + 1) + "/" + pager.getAdapter().getCount() + ")",
                ((TextView) page.findViewById(R.id.vote_title)).getText().toString());
        return page;
    }

    private static final String OUTSIDE = "outside the page: ";

    /**
     * Records the texts of the danmu put on the page from now on (they leave when their animation
     * ends), marked {@link #OUTSIDE} when the bullet's lane lies below the page.
     */
    private static List<String> danmuOf(View page) {
        List<String> shown = new ArrayList<>();
        ViewGroup root = page.findViewById(R.id.danmu_root);
        for (int i = 0; i < root.getChildCount(); i++) {
            shown.add(((TextView) root.getChildAt(i).findViewById(R.id.danmu_txt)).getText().toString());
        }
        root.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                ViewGroup.MarginLayoutParams lane = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                boolean inside = parent.getTop() + lane.topMargin + lane.height <= page.getHeight();
                shown.add((inside ? "" : OUTSIDE) + ((TextView) child.findViewById(R.id.danmu_txt)).getText().toString());
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        return shown;
    }

    private static void publish(Activity a, String text) {
        a.findViewById(R.id.danmu_btn).performClick();
        a.findViewById(R.id.danmu_pinglun_btn).performClick();
        ((EditText) a.findViewById(R.id.vote_edt)).setText(text);
        a.findViewById(R.id.vote_send).performClick();
    }

    private static List<String> comments(VoteTopic topic) throws Exception {
        List<String> list = new ArrayList<>();
        synchronized (TestServer.get().data()) {
            for (VoteComment c : new ArrayList<>(topic.comments)) {
                list.add(c.contents);
            }
        }
        return list;
    }

    private static int heightDp(View v, int dp) {
        return CommUtils.dp2px(v.getContext(), dp);
    }

    /** Lays the list out with every row on screen. */
    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 30000);
    }

    /** The (last) row showing the title. */
    private static View row(RecyclerView list, String title) {
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.vote_title);
            if (t != null && t.getText().toString().equals(title)) {
                row = list.getChildAt(i);
            }
        }
        assertNotNull(title, row);
        return row;
    }

    @Test
    public void pagerShowsTopicsVotesAndPublishesComments() throws Exception {
        ServerData data = TestServer.get().data();
        String tag = "p" + System.nanoTime();
        VoteTopic prev = data.addVoteTopic("前一话题" + tag, null, null); // not the first page
        data.addVoteComment(prev, "一楼");
        VoteTopic topic = data.addVoteTopic("话题" + tag, null, null);
        data.addVoteComment(topic, "一楼" + tag);
        ActivityController<BannerNewActivity> c = openPager();
        BannerNewActivity a = c.get();
        View page = page(a, topic);
        List<String> danmu = danmuOf(page);
        TestServer.waitFor(() -> danmu.contains("一楼" + tag));
        assertEquals("0票", ((TextView) page.findViewById(R.id.vote_total)).getText().toString());

        // An error answer is a failed vote: nothing stored or shown, the user votes again.
        TestServer.whileFailing("v1/topic/vote", 500, () -> {
            page.findViewById(R.id.vote_publish_leftbutton).performClick();
            TestServer.waitFor(() -> "投票失败，您可以重新进行投票".equals(ShadowToast.getTextOfLatestToast()));
        });
        assertEquals(View.GONE, page.findViewById(R.id.vote_result).getVisibility());
        page.findViewById(R.id.vote_publish_leftbutton).performClick();
        TestServer.waitFor(() -> page.findViewById(R.id.vote_result).getVisibility() == View.VISIBLE);
        assertEquals(1, topic.agree);
        assertEquals(0, topic.disagree);
        shadowOf(Looper.getMainLooper()).idleFor(BARS);
        assertEquals("1票", ((TextView) page.findViewById(R.id.vote_total)).getText().toString());
        assertEquals(heightDp(page, 200), page.findViewById(R.id.vote_result_left).getLayoutParams().height);
        assertEquals(0, page.findViewById(R.id.vote_result_right).getLayoutParams().height);
        assertEquals(View.VISIBLE, page.findViewById(R.id.greenleaf_left).getVisibility());

        publish(a, "二楼" + tag);
        TestServer.waitFor(() -> comments(topic).contains("二楼" + tag) && danmu.toString().contains("二楼" + tag));
        // With the result shown, the bullets still lie inside the page.
        assertTrue(danmu.toString(), danmu.contains("二楼" + tag) && !danmu.toString().contains(OUTSIDE));

        // A comment that fails is told and keeps its text.
        Thread.sleep(ConstantConfig.MIN_CLICK_DELAY_TIME);
        TestServer.whileFailing("v1/topic/cmt/publish", 0, () -> {
            publish(a, "三楼" + tag);
            TestServer.waitFor(() -> "评论失败，请稍后再试～".equals(ShadowToast.getTextOfLatestToast()));
        });
        assertEquals("三楼" + tag, ((EditText) a.findViewById(R.id.vote_edt)).getText().toString());
        assertFalse(comments(topic).contains("三楼" + tag));

        // The previous topic's comments, answered after paging on, are not played on this page.
        page(a, prev);
        Thread.sleep(1000);
        TestServer.whileFailing("v1/topic/cmt/list", 0, () -> {
            page(a, topic);
            TestServer.settle();
        });
        assertTrue(a.getCommentList().toString(), a.getCommentList().isEmpty());

        // Recreated (as on a rotation), the screen builds its pages again.
        c.recreate();
        ViewPager pager = c.get().findViewById(R.id.topic_cards);
        TestServer.waitFor(() -> pager.getAdapter().getCount() == data.voteTopics().size());
        page(c.get(), topic);
        c.pause().stop().destroy();
    }

    @Test
    public void storedVoteShownAgainDanmuOffShowsNoneEmptyCommentRefused() throws Exception {
        ServerData data = TestServer.get().data();
        String tag = "r" + System.nanoTime();
        VoteTopic topic = data.addVoteTopic("话题" + tag, null, null);
        data.addVoteComment(topic, "一楼" + tag);

        // First visit: vote disagree, an empty comment is refused, switch danmu off.
        ActivityController<BannerNewActivity> c = openPager();
        page(c.get(), topic).findViewById(R.id.vote_publish_rightbutton).performClick();
        TestServer.waitFor(() -> topic.disagree == 1);
        publish(c.get(), "");
        assertEquals("请输入你要评论的内容", ShadowToast.getTextOfLatestToast());
        assertEquals(1, comments(topic).size());
        c.get().findViewById(R.id.danmu_btn).performClick();
        CheckBox onOff = c.get().findViewById(R.id.danmu_onoff_parent);
        assertTrue(onOff.isChecked());
        onOff.performClick();
        c.pause().stop().destroy();

        // Second visit: the stored vote is shown instead of voting again; the switch stayed off.
        c = openPager();
        BannerNewActivity a = c.get();
        assertFalse(((CheckBox) a.findViewById(R.id.danmu_onoff_parent)).isChecked());
        View page = page(a, topic);
        List<String> danmu = danmuOf(page);
        TestServer.waitFor(() -> a.getCommentList().size() == 1
                && a.getCommentList().get(0).getContents().equals("一楼" + tag));
        page.findViewById(R.id.vote_publish_leftbutton).performClick();
        assertEquals("您已经投过票了", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, page.findViewById(R.id.vote_result).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(BARS);
        assertEquals(View.VISIBLE, page.findViewById(R.id.greenleaf_right).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.greenleaf_left).getVisibility());
        assertEquals(0, topic.agree);
        assertEquals(1, topic.disagree);

        publish(a, "二楼" + tag);
        TestServer.waitFor(() -> comments(topic).size() == 2);
        assertEquals("二楼" + tag, comments(topic).get(1));
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(danmu.toString(), danmu.isEmpty());
        c.pause().stop().destroy();
    }

    @Test
    public void listFormVotes() throws Exception {
        ServerData data = TestServer.get().data();
        String tag = "l" + System.nanoTime();
        VoteTopic topic = data.addVoteTopic("话题" + tag, null, null);
        VoteTopic next = data.addVoteTopic("另一话题" + tag, null, null);
        data.addVoteComment(topic, "一楼" + tag); // the pager tests' first topic may be one of these
        data.addVoteComment(next, "一楼" + tag);
        // A second page of topics.
        while (data.voteTopics().size() <= 10) {
            more.add(data.addVoteTopic("更多" + tag, null, null));
        }
        VoteTopic voted = data.addVoteTopic("有票" + tag, null, null); // on page 2
        voted.agree = 2;
        more.add(voted);
        ActivityController<BannerActivity> c = Robolectric.buildActivity(BannerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BannerActivity.class)).setup();
        RecyclerView list = c.get().findViewById(R.id.topic_lists);
        TestServer.waitFor(() -> list.getAdapter().getItemCount() > data.voteTopics().indexOf(next));
        layOut(list);
        View r = row(list, topic.title);
        r.findViewById(R.id.vote_publish_rightbutton).performClick();
        // Another row bound before the answer: the vote stays with the clicked row's topic.
        list.getAdapter().notifyItemChanged(data.voteTopics().indexOf(next));
        layOut(list);
        TestServer.waitFor(() -> r.findViewById(R.id.vote_result).getVisibility() == View.VISIBLE);
        assertEquals(1, topic.disagree);
        assertEquals(0, topic.agree);
        assertEquals(0, next.agree + next.disagree);
        assertEquals("disagree", RecordUtil.getVotePosition(c.get(), String.valueOf(topic.id)));
        assertEquals("", RecordUtil.getVotePosition(c.get(), String.valueOf(next.id)));
        shadowOf(Looper.getMainLooper()).idleFor(BARS);
        assertEquals("1票", ((TextView) r.findViewById(R.id.vote_total)).getText().toString());
        assertEquals(heightDp(r, 100), r.findViewById(R.id.vote_result_right).getLayoutParams().height);
        assertEquals(View.VISIBLE, r.findViewById(R.id.greenleaf_right).getVisibility());
        // Its holder used for another topic (as the list does on scrolling) shows no result.
        RecyclerView.ViewHolder h = list.getChildViewHolder(r);
        list.getAdapter().bindViewHolder(h, data.voteTopics().indexOf(next));
        assertEquals(View.GONE, r.findViewById(R.id.vote_result).getVisibility());
        assertEquals(View.INVISIBLE, r.findViewById(R.id.greenleaf_right).getVisibility());
        list.getAdapter().bindViewHolder(h, data.voteTopics().indexOf(topic));
        layOut(list);
        row(list, topic.title).findViewById(R.id.vote_publish_leftbutton).performClick();
        assertEquals("您已经投过票了", ShadowToast.getTextOfLatestToast());

        // An error answer is a failed vote.
        View n = row(list, next.title);
        TestServer.whileFailing("v1/topic/vote", 500, () -> {
            n.findViewById(R.id.vote_publish_leftbutton).performClick();
            TestServer.waitFor(() -> "投票失败，您可以重新进行投票".equals(ShadowToast.getTextOfLatestToast()));
        });
        assertEquals(View.GONE, n.findViewById(R.id.vote_result).getVisibility());
        assertEquals("", RecordUtil.getVotePosition(c.get(), String.valueOf(next.id)));

        // The bar's comment goes to the first row's topic; one that fails keeps its text.
        VoteTopic first = data.voteTopics().get(0);
        publish(c.get(), "二楼" + tag);
        TestServer.waitFor(() -> comments(first).contains("二楼" + tag));
        Thread.sleep(ConstantConfig.MIN_CLICK_DELAY_TIME);
        TestServer.whileFailing("v1/topic/cmt/publish", 0, () -> {
            publish(c.get(), "三楼" + tag);
            TestServer.waitFor(() -> "评论失败，请稍后再试～".equals(ShadowToast.getTextOfLatestToast()));
        });
        assertEquals("三楼" + tag, ((EditText) c.get().findViewById(R.id.vote_edt)).getText().toString());

        // At the list's end a cut connection loses no page; page 2 then comes after page 1.
        int all = data.voteTopics().size();
        BannerActivity.OnRecyclerScrollListener end = c.get().new OnRecyclerScrollListener();
        end.lastVisibleItem = list.getAdapter().getItemCount() - 1;
        View loading = ((TopicRecycleAdapter) list.getAdapter()).getFooterHolder().itemView
                .findViewById(R.id.pb_item_footer_loading);
        TestServer.whileFailing("v1/topic/list", 0, () -> {
            end.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
            TestServer.waitFor(() -> loading.getVisibility() == View.GONE);
        });
        end.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == all + 1);
        layOut(list);
        assertEquals("2票", ((TextView) row(list, voted.title).findViewById(R.id.vote_total)).getText().toString());

        // A pull to refresh loads page 1 again and stops its spinner.
        SwipeRefreshLayout swipe = c.get().findViewById(R.id.gank_swipe_refresh_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        TestServer.waitFor(() -> !swipe.isRefreshing());
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals(0, new TopicRecycleAdapter(c.get(), new ArrayList<>(), null).getItemCount());
        c.pause().stop().destroy();
    }
}
