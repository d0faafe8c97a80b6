/*
 * Exercises the heart writer end to end against TestServer. The tests open WriteHeartActivity
 * through the launcher's publish dialog, fill in text, mood and pictures, and check what reaches
 * ServerData, which toasts show and which result the launcher gets back. pick drives the storage
 * permission request and PhotoPickerActivity by hand and hands the picker's result back to the
 * writer. commit waits out the submit button's fast-click guard before every tap. Real PNG files
 * are written to external storage so that upload and compression run on actual bytes; the crop
 * screen is tested on its own through an explicit intent.
 */
package com.cytavio.treehole.write;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.cytavio.treehole.R;
import com.cytavio.treehole.StartTest;
import com.cytavio.treehole.TestAccounts;
import com.cytavio.treehole.TestServer;
import com.cytavio.treehole.dialog.GiveupWriteDialog;
import com.cytavio.treehole.personal.account.ui.AccountActivity;
import com.cytavio.treehole.server.ServerData;
import com.cytavio.treehole.write.adapter.PublishConentAdapter;
import com.cytavio.treehole.write.bean.PublishImageBean;
import com.cytavio.treehole.write.dialog.SecrectLoginDialog;
import com.dravotro.android.DravoTro;
import com.jalmelio.account.AccountFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics mode makes Bitmap encode and decode real pixels, which the file sizes, the JPEG
 * bytes and the crop's 800x450 result depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WriteHeartTest {

    @Test
    public void publicPostWithTwoPicturesReachesTheFeedAndASecretOnlyThePoster() throws Exception {
        // The token identifies the server user who must end up as the author of both posts.
        String phone = TestAccounts.phone('8');
        TestAccounts.login(phone);
        String token = AccountFactory.getJalmelioAccount().getToken();
        File dcim = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
        // small and third are small and one flat colour. large is 500x500 of seeded noise that PNG
        // cannot shrink, and the assertion keeps it above 100 KB. Later the large file is expected
        // to arrive as JPEG and the small one as PNG.
        String small = writePng(new File(dcim, "small.png"), 40, false);
        String large = writePng(new File(dcim, "large.png"), 500, true);
        String third = writePng(new File(dcim, "third.png"), 30, false);
        assertTrue(new File(large).length() > 100 * 1024);

        String earlier = "早些时候 " + phone;
        // An older post by the same user; seeing it in the feed shows the feed has loaded before
        // the writer is opened.
        TestServer.get().data().addPost(TestServer.get().data().user(token).uid, earlier, null, 0, true);

        Activity home = StartTest.launch();
        idle(Duration.ofSeconds(4));
        TestServer.waitFor(() -> hasText(home.findViewById(R.id.swipe_target), earlier));
        ShadowActivity.IntentForResult toWrite = openWriter(home, R.id.dialog_to_we);
        // 100 is the request code the launcher uses for the writer, and it comes back as the
        // public result code.
        assertEquals(100, toWrite.requestCode);
        Activity write = Robolectric.buildActivity(WriteHeartActivity.class, toWrite.intent).setup().get();

        // the mood gallery, filled from v1/hole/type; a tap on the first mood chooses it
        final DravoTro gallery = write.findViewById(R.id.dravotro);
        // Waits until the gallery holds more than one mood, then runs the tasks already due before
        // the child's bounds are read. The tap goes to the centre of the first child as a real
        // down and up pair.
        TestServer.waitFor(() -> gallery.getChildCount() > 1);
        idle(Duration.ZERO);
        View first = gallery.getChildAt(0);
        tap(gallery, first.getLeft() + first.getWidth() / 2f, first.getTop() + first.getHeight() / 2f);
        // The chosen mood's text is compared later with the mood stored on the server post.
        String mood = ((TextView) first.findViewById(R.id.gallery_txt)).getText().toString();

        String contents = "今天的树洞 " + phone;
        ((EditText) write.findViewById(R.id.write_heart_edit)).setText(contents);

        // the add card asks for storage; the user grants what is asked, then picks in the picker
        RecyclerView images = write.findViewById(R.id.image_list);
        pick(write, images, small, large);

        // compressed (the large one) and uploaded: both cards get the server's picture
        final PublishConentAdapter adapter = (PublishConentAdapter) images.getAdapter();
        // Two cards count as uploaded once each has the server's id and a non-empty url.
        TestServer.waitFor(() -> uploaded(adapter).size() == 2);

        // a third picture deleted while it uploads is not sent
        pick(write, images, third);
        // third lands at index 2, after small and large. It is deleted at once and the test waits
        // until its upload has finished anyway, yet the stored post must still have only two
        // pictures.
        final PublishImageBean dropped = (PublishImageBean) adapter.getData().get(2);
        ((WriteHeartActivity) write).deleteImage(dropped);
        TestServer.waitFor(() -> dropped.id != null);

        // a publish answered with an error status fails as a cut connection does; the retry keeps the pictures
        TestServer.whileFailing("v1/hole/publish", 500, () -> {
            // Clearing old toasts lets the wait see only the one this commit raises. The writer
            // must stay open so that the retry can reuse its pictures.
            ShadowToast.reset();
            commit(write.findViewById(R.id.write_heart_commit));
            TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
            assertToast(write.getString(R.string.network_request_fail));
            assertFalse(write.isFinishing());
        });
        commit(write.findViewById(R.id.write_heart_commit));
        // Finishing is the sign that the publish succeeded.
        TestServer.waitFor(write::isFinishing);
        assertToast(write.getString(R.string.write_heart_success));

        ServerData data = TestServer.get().data();
        // Looks the post up by its unique contents and checks visibility, author, mood and picture
        // count.
        ServerData.Post post = findPost(contents);
        assertTrue(post.isPublic);
        assertEquals(data.user(token).uid, post.uid);
        assertEquals(mood, post.mood);
        assertEquals(2, post.pictures.size());
        // the small PNG went as it is, the large one as Luban's JPEG in the compress folder
        List<String> mimes = new ArrayList<>();
        // Keeps the bytes of a JPEG picture; if there were several, the last one is kept.
        byte[] jpeg = null;
        for (ServerData.Image picture : post.pictures) {
            mimes.add(picture.mime);
            if (picture.mime.equals("image/jpeg")) {
                jpeg = picture.bytes();
            }
        }
        assertTrue(mimes.contains("image/png"));
        assertTrue(mimes.contains("image/jpeg"));
        boolean fromFolder = false;
        // fromFolder turns true if any file in the compress folder has exactly the uploaded JPEG's
        // bytes, which ties the upload to the compressed file.
        for (File file : new File(Environment.getExternalStorageDirectory(), "treehole/compressimage/image/").listFiles()) {
            fromFolder |= Arrays.equals(jpeg, Files.readAllBytes(file.toPath()));
        }
        assertTrue(fromFolder);

        // HomeActivity hands the result to the feed, which refreshes and shows the post
        assertEquals(100, shadowOf(write).getResultCode());
        // The launcher gets the writer's result as it would on a device, with the request it
        // started.
        shadowOf(home).receiveResult(toWrite.intent, shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
        idle(Duration.ofSeconds(4));
        TestServer.waitFor(() -> hasText(home.findViewById(R.id.swipe_target), contents));

        // a secret: stored for the poster only, and the personal secret list refreshes to show it
        TabLayout tabs = home.findViewById(R.id.bottom_navigation);
        ((View) tabs.getTabAt(4).view).performClick();
        idle(Duration.ofSeconds(1));
        ShadowActivity.IntentForResult toSecret = openWriter(home, R.id.dialog_to_secrect);
        Activity secret = Robolectric.buildActivity(WriteHeartActivity.class, toSecret.intent).setup().get();
        String secretText = "只给自己看 " + phone;
        ((EditText) secret.findViewById(R.id.write_heart_edit)).setText(secretText);
        commit(secret.findViewById(R.id.write_heart_commit));
        TestServer.waitFor(secret::isFinishing);
        // A secret returns 101, while the public post returned 100.
        assertEquals(101, shadowOf(secret).getResultCode());
        assertToast(secret.getString(R.string.write_heart_tome));
        ServerData.Post secretPost = findPost(secretText);
        // A secret is stored as not public and under the same user.
        assertFalse(secretPost.isPublic);
        assertEquals(data.user(token).uid, secretPost.uid);
        shadowOf(home).receiveResult(toSecret.intent, shadowOf(secret).getResultCode(), shadowOf(secret).getResultIntent());
        // The whole window is searched because the secret list is not the feed's swipe_target.
        TestServer.waitFor(() -> hasText(home.getWindow().getDecorView(), secretText));
        // back on the feed, a tap on its tab refreshes it: the public post, not the secret
        ((View) tabs.getTabAt(0).view).performClick();
        ((View) tabs.getTabAt(0).view).performClick();
        final SwipeToLoadLayout feed = home.findViewById(R.id.swipeToLoadLayout);
        assertTrue(feed.isRefreshing());
        idle(Duration.ofSeconds(2));
        TestServer.waitFor(() -> !feed.isRefreshing());
        // After the refresh the feed holds the public post and not the secret.
        assertTrue(hasText(home.findViewById(R.id.swipe_target), contents));
        assertFalse(hasText(home.findViewById(R.id.swipe_target), secretText));
    }

    @Test
    public void writerRefusesEmptyTextOfflineAndLoggedOutPublicAndAsksBeforeGivingUp() throws Exception {
        // The account is logged out after the launch, so the writer opens without a login.
        Activity home = StartTest.launch();
        AccountFactory.getJalmelioAccount().logout();
        ShadowActivity.IntentForResult toWrite = openWriter(home, R.id.dialog_to_secrect);
        Activity write = Robolectric.buildActivity(WriteHeartActivity.class, toWrite.intent).setup().get();
        View commit = write.findViewById(R.id.write_heart_commit);
        EditText edit = write.findViewById(R.id.write_heart_edit);

        // a picture the server refuses: the card goes again, with the code's toast
        File broken = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/broken.png");
        // A file named .png whose bytes are plain text.
        broken.getParentFile().mkdirs();
        Files.write(broken.toPath(), "not an image".getBytes("UTF-8"));
        RecyclerView images = write.findViewById(R.id.image_list);
        PublishConentAdapter adapter = (PublishConentAdapter) images.getAdapter();
        // a cancelled storage request asks no more; read granted alone opens the picker
        images.getChildAt(0).findViewById(R.id.add_image).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(write).getLastRequestedPermission();
        shadowOf(write).getNextStartedActivityForResult();
        write.onRequestPermissionsResult(asked.requestCode, new String[0], new int[0]);
        assertSame(asked, shadowOf(write).getLastRequestedPermission());
        assertNull(shadowOf(write).getNextStartedActivityForResult());
        // Only read is granted. new int[1] holds one 0, which is PERMISSION_GRANTED. No new
        // request follows, and the picker opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        write.onRequestPermissionsResult(asked.requestCode, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[1]);
        assertSame(asked, shadowOf(write).getLastRequestedPermission());
        assertEquals(PhotoPickerActivity.class.getName(), shadowOf(write).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // While the broken file uploads there are two items, its card and the add card. Once the
        // server refuses it, only the add card is left.
        pick(write, images, broken.getAbsolutePath());
        assertEquals(2, adapter.getItemCount());
        TestServer.waitFor(adapter::isOnlyAddImage);
        assertEquals("图片上传失败", ShadowToast.getTextOfLatestToast());

        // three images fill the adapter: neither overload adds a fourth; items other than images still lay out
        PublishConentAdapter three = new PublishConentAdapter(write, images);
        // The list overload is given four images over two calls and the single-item overload a
        // fifth; the adapter keeps three.
        three.addData(Arrays.asList(new PublishImageBean("1"), new PublishImageBean("2"), new PublishImageBean("3")), PublishConentAdapter.TYPE_IMAGE);
        three.addData(Arrays.asList(new PublishImageBean("4")), PublishConentAdapter.TYPE_IMAGE);
        assertEquals(3, three.getItemCount());
        three.addData(new PublishImageBean("5"));
        assertEquals(3, three.getItemCount());
        // A vote adapter on its own list, measured and laid out at 300x300, must produce one child
        // per option, which makes two.
        RecyclerView other = new RecyclerView(write);
        other.setLayoutManager(new LinearLayoutManager(write));
        PublishConentAdapter votes = new PublishConentAdapter(write, other);
        other.setAdapter(votes);
        votes.addData(Arrays.asList("是", "否"), PublishConentAdapter.TYPE_VOTE);
        other.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        other.layout(0, 0, 300, 300);
        assertEquals(2, other.getChildCount());

        // Text of spaces only counts as empty.
        edit.setText("   ");
        commit(commit);
        assertToast(write.getString(R.string.write_heart_nocontents));

        String text = "没有发出去的 " + System.nanoTime();
        edit.setText(text);
        // The network is cut only around this commit and restored right after it.
        ConnectivityManager cm = (ConnectivityManager) write.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        commit(commit);
        assertToast(write.getString(R.string.l_check_download_no_network));
        shadowOf(cm).setActiveNetworkInfo(online);

        // logged out: a first secret asks to log in, a public post opens the account screen
        commit(commit);
        // The writer was opened for a secret, so the first commit while logged out shows the login
        // dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof SecrectLoginDialog);
        ShadowDialog.getLatestDialog().dismiss();
        // we_heart_select switches the writer to a public post, which sends the user to the
        // account screen marked SendToWorld.
        write.findViewById(R.id.we_heart_select).performClick();
        commit(commit);
        Intent account = shadowOf(write).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), account.getComponent().getClassName());
        assertEquals("SendToWorld", account.getStringExtra("from"));
        TestServer.waitFor(() -> true);
        // No server post carries this text, so none of the refused commits sent it.
        for (ServerData.Post p : TestServer.get().data().posts()) {
            assertFalse(text.equals(p.contents));
        }

        // back with text asks first; 放弃 closes the writer
        write.onBackPressed();
        Dialog giveUp = ShadowDialog.getLatestDialog();
        assertTrue(giveUp instanceof GiveupWriteDialog);
        assertTrue(giveUp.isShowing());
        assertFalse(write.isFinishing());
        ((GiveupWriteDialog) giveUp).leftBtn.performClick();
        assertTrue(write.isFinishing());
    }

    /** The crop screen (nothing opens it; explicit intent) cuts an 800x600 picture to 16:9 and saves it. */
    @Test
    public void cropScreenSavesASixteenByNineCut() throws Exception {
        // An 800x600 PNG in the cache directory is the picture to crop.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class)
                .putExtra("bmp_path", png.getPath()).putExtra("bmp_width", 16).putExtra("bmp_height", 9);
        Activity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        idle(Duration.ZERO);
        crop.findViewById(R.id.save).performClick();
        idle(Duration.ZERO);
        // -1 is RESULT_OK.
        assertEquals(-1, shadowOf(crop).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getStringExtra("photo_path"));
        // Cutting 16:9 from 800x600 keeps the full width: 800 times 9 over 16 gives 450, which
        // fits inside 600.
        assertEquals(800, saved.getWidth());
        assertEquals(450, saved.getHeight());
    }

    /** Taps the add card, grants the storage permissions it asks for, picks the files in the picker and hands its result back. */
    private static void pick(Activity write, RecyclerView images, String... paths) {
        // The add card is the last child, after any pictures already chosen.
        images.getChildAt(images.getChildCount() - 1).findViewById(R.id.add_image).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(write).getLastRequestedPermission();
        // Grants every permission that was asked for. new int[n] is all zeros, which means
        // PERMISSION_GRANTED for each.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        write.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        ShadowActivity.IntentForResult toPicker = shadowOf(write).getNextStartedActivityForResult();
        assertEquals(PhotoPickerActivity.class.getName(), toPicker.intent.getComponent().getClassName());

        // The picker is built from the intent the writer started, so it sees the same extras.
        Activity picker = Robolectric.buildActivity(PhotoPickerActivity.class, toPicker.intent).setup().get();
        GridView grid = picker.findViewById(R.id.photo_picker_grid);
        // Runs the tasks already due so the grid is filled before its items are read.
        idle(Duration.ZERO);
        // Clicks each grid item whose path was passed. The child index subtracts the first visible
        // position because the grid's children are only the cells shown.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (Arrays.asList(paths).contains(grid.getAdapter().getItem(i))) {
                grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, i);
            }
        }
        // Done must finish the picker, and its result goes back to the writer.
        picker.findViewById(R.id.photo_picker_done).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(write).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Tab 2 of the launcher, then one of SelectPublishDialog's buttons: the writer it starts. */
    private static ShadowActivity.IntentForResult openWriter(Activity home, int button) {
        // Tab 2 opens the publish dialog rather than a page.
        TabLayout tabs = home.findViewById(R.id.bottom_navigation);
        ((View) tabs.getTabAt(2).view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        // The writer is started for a result, so the request code and intent can be handed back
        // later with receiveResult.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(WriteHeartActivity.class.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    /** The app's toasts (T_StaticMethod) show their text in a view of their own. */
    private static void assertToast(String text) {
        // The text is looked for inside the toast's own view, since these toasts carry their own
        // view.
        assertTrue(text, hasText(ShadowToast.getLatestToast().getView(), text));
    }

    /** Submit taps closer than 500 ms (real time, CommUtils.isNotFastClick) are dropped. */
    private static void commit(View button) throws InterruptedException {
        // Waiting 520 ms real time keeps each tap 20 ms past the 500 ms guard.
        Thread.sleep(520);
        button.performClick();
    }

    /**
     * Runs the main looper's tasks that come due within the given duration.
     */
    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Writes a square PNG of the given size and returns its absolute path.
     */
    private static String writePng(File file, int size, boolean noise) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // Seeded with the size, so every run writes the same noise.
        Random random = new Random(size);
        int[] pixels = new int[size * size];
        for (int i = 0; i < pixels.length; i++) {
            // The alpha byte is always set, so every pixel is opaque; without noise all pixels
            // share one colour.
            pixels[i] = 0xFF000000 | (noise ? random.nextInt(0xFFFFFF) : 0x6A5ACD);
        }
        bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, so the view sees a tap and not a drag.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
    }

    /**
     * Skips the add card and beans that lack an id or a non-empty url, leaving only pictures the
     * server has accepted.
     */
    private static List<PublishImageBean> uploaded(PublishConentAdapter adapter) {
        List<PublishImageBean> list = new ArrayList<>();
        for (Object item : adapter.getData()) {
            PublishImageBean bean = (PublishImageBean) item;
            if (bean != adapter.mAddImageBean && bean.id != null && bean.url != null && !bean.url.isEmpty()) {
                list.add(bean);
            }
        }
        return list;
    }

    /**
     * Returns the first server post with exactly these contents, or fails the test.
     */
    private static ServerData.Post findPost(String contents) throws Exception {
        for (ServerData.Post p : TestServer.get().data().posts()) {
            if (contents.equals(p.contents)) {
                return p;
            }
        }
        throw new AssertionError("no post " + contents);
    }

    /**
     * Depth-first search: true as soon as any TextView in the tree contains the text, so partial
     * matches count.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
