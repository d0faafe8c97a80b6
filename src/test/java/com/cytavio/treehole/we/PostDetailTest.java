/*
 * Robolectric tests drive the post detail screen and the image viewer against the shared
 * TestServer's data. Each test seeds users, a post and comments in ServerData under a key built
 * from System.nanoTime(), so its card and floors can be told apart from what other tests leave on
 * the same server. A test opens the feed, clicks the card found by that key, follows the activity
 * it starts, and then checks both the views and the server's records. TestServer.waitFor waits for
 * asynchronous answers, and TestServer.whileFailing wraps the steps that must meet a failing
 * endpoint; readAll fetches served bytes to compare with a saved file.
 */
package com.cytavio.treehole.we;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytavio.treehole.R;
import com.cytavio.treehole.TestAccounts;
import com.cytavio.treehole.TestServer;
import com.cytavio.treehole.personal.account.ui.AccountActivity;
import com.cytavio.treehole.server.ServerData;
import com.cytavio.treehole.wefragment.detail.DetailActivity;
import com.cytavio.treehole.write.ImageFullScreenActivity;
import com.cytavio.treehole.write.utils.Commen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.cytavio.treehole.we.WeScreens.bound;
import static com.cytavio.treehole.we.WeScreens.card;
import static com.cytavio.treehole.we.WeScreens.feedList;
import static com.cytavio.treehole.we.WeScreens.follow;
import static com.cytavio.treehole.we.WeScreens.idle;
import static com.cytavio.treehole.we.WeScreens.launchToFeed;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Post detail and the image viewer. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailTest {

    /**
     * Throws a ClassCastException if the id names a view that is not a TextView, and a
     * NullPointerException if no view under root has that id.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A feed card opens its detail with the server's floors; a comment, a reply to a floor and likes reach the server and the screens. */
    @Test
    public void detailShowsFloorsAndSendsCommentsRepliesAndLikes() throws Exception {
        ServerData data = TestServer.get().data();
        // The trailing dash keeps suffixed contents such as key + "first" and key + "second"
        // distinct from the key itself.
        String key = "detail-" + System.nanoTime() + "-";
        ServerData.User poster = data.user("we-" + key + "p");
        ServerData.User other = data.user("we-" + key + "o");
        ServerData.Post post = data.addPost(poster.uid, key, "难过", 0, true);
        ServerData.Comment first = data.addComment(post.id, other.uid, key + "first", null);
        data.addComment(post.id, poster.uid, key + "second", null);
        // The logged-in account's uid, used below to check who wrote the new comment and who
        // liked.
        long me = data.user(TestAccounts.login(TestAccounts.phone('5'))).uid;
        Activity home = launchToFeed();
        View feedCard = card(feedList(home), key).itemView;
        feedCard.performClick();

        Activity detail = follow(home, DetailActivity.class);
        RecyclerView list = detail.findViewById(R.id.swipe_target);
        // Three items means the header plus the two seeded floors; views reaching 1 shows that
        // opening the detail counted a view on the server.
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 3 && post.views == 1);
        View header = bound(list, 0).itemView;
        assertEquals(key, text(header, R.id.we_detail_contents));
        assertEquals("2", text(header, R.id.we_detail_comment_count));
        assertEquals("1", text(header, R.id.we_detail_view_count));
        View floor1 = bound(list, 1).itemView;
        assertEquals(key + "first", text(floor1, R.id.we_detail_item_contents));
        assertEquals("1楼", text(floor1, R.id.we_detail_item_floor));
        // Floor 1 was written by the other user, so its poster label is hidden; floor 2, by the
        // post's author, shows 楼主.
        assertEquals(View.INVISIBLE, floor1.findViewById(R.id.we_detail_item_uid).getVisibility());
        View floor2 = bound(list, 2).itemView;
        assertEquals("2楼", text(floor2, R.id.we_detail_item_floor));
        assertEquals("楼主", text(floor2, R.id.we_detail_item_uid));

        EditText edit = detail.findViewById(R.id.we_detail_edt);
        edit.setText(key + "mine");
        detail.findViewById(R.id.we_detail_send).performClick();
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 4);
        // Seeded comments sit at indexes 0 and 1, so the one just sent is appended at index 2.
        ServerData.Comment mine = post.comments.get(2);
        assertEquals(key + "mine", mine.contents);
        assertEquals(me, mine.uid);
        assertNull(mine.target);
        // A successful send clears the input.
        assertEquals("", edit.getText().toString());
        assertEquals("3楼", text(bound(list, 3).itemView, R.id.we_detail_item_floor));
        assertEquals("3", text(bound(list, 0).itemView, R.id.we_detail_comment_count));

        // The connection drops while a comment goes out: the user is told and keeps the text.
        TestServer.whileFailing("v1/hole/cmt/publish", 0, () -> {
            edit.setText(key + "lost");
            idle(1000);
            detail.findViewById(R.id.we_detail_send).performClick();
            TestServer.waitFor(() -> "当前网络不佳，请稍后再试～".equals(ShadowToast.getTextOfLatestToast()));
        });
        // After the failed send the text is still in the input and the server still holds three
        // comments, not four.
        assertEquals(key + "lost", edit.getText().toString());
        assertEquals(3, post.comments.size());

        // Tapping floor 1 turns the input into a reply to it.
        floor1.findViewById(R.id.we_detail_item_contents).performClick();
        // The hint names the tapped floor, and the next send goes out as a reply to it.
        assertEquals("回复 1楼 :", edit.getHint().toString());
        edit.setText(key + "reply");
        idle(1000);
        detail.findViewById(R.id.we_detail_send).performClick();
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 5);
        // The reply is appended after the three comments, at index 3, and points to the very
        // Comment object of floor 1 with the same fid.
        ServerData.Comment reply = post.comments.get(3);
        assertEquals(key + "reply", reply.contents);
        assertSame(first, reply.target);
        assertEquals(first.fid, reply.fid);
        assertEquals("回复  1楼 :\n" + key + "reply", text(bound(list, 4).itemView, R.id.we_detail_item_contents));

        header = bound(list, 0).itemView;
        header.findViewById(R.id.we_detail_likeimg).performClick();
        // Waits on the server's like count before checking the liker and the header's text.
        TestServer.waitFor(() -> post.likes() == 1);
        assertTrue(post.likedBy.contains(me));
        assertEquals("1个😢", text(header, R.id.we_detail_liketxt));

        View liked = bound(list, 1).itemView;
        liked.findViewById(R.id.we_detail_item_like_img).performClick();
        // The floor's like count changes only after the server answers, so the wait is on the
        // shown text.
        TestServer.waitFor(() -> "1".equals(text(liked, R.id.we_detail_item_like_count)));
        assertTrue(first.likedBy.contains(me));

        // The feed card follows the detail.
        assertEquals("4", text(feedCard, R.id.we_info_comment_count));
        // The card shows four comments (three top-level plus the reply), the one post like and the
        // single view, without the feed being reloaded.
        assertEquals("1", text(feedCard, R.id.we_info_liketxt));
        assertEquals("1", text(feedCard, R.id.we_info_view_count));
    }

    /** A card's image opens the viewer on that image; its download button saves the picture the server serves. */
    @Test
    public void cardImageOpensTheViewerAndDownloadSavesIt() throws Exception {
        ServerData data = TestServer.get().data();
        String key = "viewer-" + System.nanoTime();
        String base = TestServer.get().baseUrl();
        // Both images are 48 by 48 PNGs that the test server serves from its static path.
        ServerData.Image happy = data.addImage(base + "static/mood/happy.png", 48, 48, "image/png");
        ServerData.Image sad = data.addImage(base + "static/mood/sad.png", 48, 48, "image/png");
        data.addPost(data.user("we-" + key).uid, key, null, 0, true, happy, sad);
        Activity home = launchToFeed();
        LinearLayout images = card(feedList(home), key).itemView.findViewById(R.id.we_info_img_layout);
        assertEquals(2, images.getChildCount());
        // Clicking the second image must open the viewer at index 1, shown as page "2/2".
        images.getChildAt(1).performClick();

        Activity viewer = follow(home, ImageFullScreenActivity.class);
        assertEquals("2/2", text(viewer.getWindow().getDecorView(), R.id.text_page_num));
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.image_pager)).getCurrentItem());
        File dir = new File(Commen.JALMELIO_FOLDER_SAVE);
        // dir.list() is null when the folder does not exist yet; keeping the names present before
        // the click lets the diff below isolate the one file this download saves, whatever earlier
        // runs left.
        List<String> before = dir.list() == null ? new ArrayList<>() : Arrays.asList(dir.list());
        viewer.findViewById(R.id.btn_download).performClick();
        TestServer.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        List<String> saved = new ArrayList<>(Arrays.asList(dir.list()));
        saved.removeAll(before);
        assertEquals(1, saved.size());
        assertTrue(saved.get(0).endsWith(".png"));
        // The saved file must match, byte for byte, what the server serves for the clicked
        // (second) image.
        assertArrayEquals(readAll(new URL(base + "static/mood/sad.png")), Files.readAllBytes(new File(dir, saved.get(0)).toPath()));

        // Back shrinks the image to its card and closes the viewer.
        viewer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back does not finish at once; the viewer only finishes after 400 ms of idling, once the
        // shrink to the card has run.
        assertFalse(viewer.isFinishing());
        idle(400);
        assertTrue(viewer.isFinishing());
    }

    /**
     * Reads the URL's whole body into memory; the loop ends when read returns -1 at the end of the
     * stream.
     */
    private static byte[] readAll(URL url) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = url.openStream()) {
            byte[] buf = new byte[4096];
            // With a non-empty buffer read blocks until at least one byte arrives, so it never
            // returns 0 here.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        return out.toByteArray();
    }

    /** Logged out: the keyboard opens the account screen; an empty comment is not sent; a refused comment like shows the server's message. */
    @Test
    public void loggedOutDetailGatesInputAndShowsRefusals() throws Exception {
        ServerData data = TestServer.get().data();
        String key = "detailLoggedOut-" + System.nanoTime() + "-";
        ServerData.User poster = data.user("we-" + key + "p");
        ServerData.Post post = data.addPost(poster.uid, key, "生气", 0, true);
        ServerData.Comment first = data.addComment(post.id, poster.uid, key + "first", null);
        data.addComment(post.id, poster.uid, key + "hot", null).likedBy.add(poster.uid);
        Activity home = launchToFeed();
        card(feedList(home), key).itemView.performClick();
        Activity detail = follow(home, DetailActivity.class);
        RecyclerView list = detail.findViewById(R.id.swipe_target);
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 3);
        // Logged out and with nothing typed, the send is refused locally with a toast.
        detail.findViewById(R.id.we_detail_send).performClick();
        assertEquals("请输入你要评论的内容", ShadowToast.getTextOfLatestToast());
        idle(500);
        // Even after idling, the server still has only the two seeded comments.
        assertEquals(2, post.comments.size());

        View floor1 = bound(list, 1).itemView;
        // A like that the server answers with an HTTP error (no body) changes nothing.
        TestServer.whileFailing("v1/hole/cmt/like", 500, () -> {
            bound(list, 0).itemView.findViewById(R.id.we_detail_item_like_img).performClick();
            floor1.findViewById(R.id.we_detail_item_like_img).performClick();
            TestServer.settle();
        });
        // A floor with no likes shows an empty count rather than "0".
        assertEquals("", text(floor1, R.id.we_detail_item_like_count));
        floor1.findViewById(R.id.we_detail_item_like_img).performClick();
        // Without the failure the request reaches the server, whose refusal text for a logged-out
        // user is shown in the toast.
        TestServer.waitFor(() -> "请先登录".equals(WeScreens.latestToast()));
        assertEquals("", text(floor1, R.id.we_detail_item_like_count));
        assertEquals(0, first.likedBy.size());

        // The soft keyboard comes up: the window's visible frame ends above the comment bar.
        bound(list, 0).itemView.findViewById(R.id.we_detail_comment_img).performClick();
        View root = detail.findViewById(R.id.relativelayout_bottom);
        // Halving the display height below the bar's height makes the window's visible frame end
        // above the comment bar, and dispatching a global layout lets the screen's listener see
        // the keyboard as open.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(root.getHeight() / 2);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        // Being logged out, the open keyboard sends the user to AccountActivity with "from" set to
        // "InputComment".
        Intent gate = shadowOf(detail).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), gate.getComponent().getClassName());
        assertEquals("InputComment", gate.getStringExtra("from"));
    }
}
