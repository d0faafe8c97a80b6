package com.cytavio.treehole.we;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cytavio.treehole.StartTest;
import com.cytavio.treehole.TestServer;
import com.cytavio.treehole.R;
import com.cytavio.treehole.wefragment.bean.DetailInfoItem;
import com.cytavio.treehole.wefragment.ui.WeNewFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Steps the We tab and post detail tests share. */
final class WeScreens {

    private WeScreens() {
    }

    /** Runs the main looper's tasks due within ms (the feed waits 3.2 s before its first load). */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts the app from its launcher and waits until the new feed has its first page. */
    static Activity launchToFeed() throws Exception {
        Activity home = StartTest.launch();
        idle(3300);
        RecyclerView feed = feedList(home);
        TestServer.waitFor(() -> feed.getAdapter().getItemCount() > 0);
        return home;
    }

    static RecyclerView feedList(Activity home) {
        return (RecyclerView) fragment(home, WeNewFragment.class).getView().findViewById(R.id.swipe_target);
    }

    /** The activity's fragment of that class, also one nested in another (the We tab's pages). */
    static <T extends Fragment> T fragment(Activity activity, Class<T> cls) {
        T found = fragment(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), cls);
        if (found == null) {
            throw new AssertionError("no " + cls.getSimpleName());
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(List<Fragment> fragments, Class<T> cls) {
        for (Fragment f : fragments) {
            if (cls.isInstance(f)) {
                return (T) f;
            }
            T child = f != null && f.isAdded() ? fragment(f.getChildFragmentManager().getFragments(), cls) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /**
     * Takes the activity the screen started, checks its class and brings it up with that intent,
     * its extras copied through a Parcel as on a device (not the sender's objects).
     */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        return start(from, cls).get();
    }

    /** As follow, giving the screen's controller (to take it down). */
    static <T extends Activity> ActivityController<T> start(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        Parcel parcel = Parcel.obtain();
        try {
            next.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            next = Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
        return Robolectric.buildActivity(cls, next).setup();
    }

    /** The text of the latest toast, also of the app's toasts with their own view. */
    static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || ShadowToast.getTextOfLatestToast() != null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return firstText(toast.getView());
    }

    private static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    /** The rows an adapter of these screens holds (its dataList). */
    static List<?> rows(RecyclerView list) {
        try {
            Field f = list.getAdapter().getClass().getDeclaredField("dataList");
            f.setAccessible(true);
            return (List<?>) f.get(list.getAdapter());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The adapter position of the post or floor with these contents (after a header row, if any), or -1. */
    static int position(RecyclerView list, String contents) {
        List<?> rows = rows(list);
        int header = list.getAdapter().getItemCount() - rows.size();
        for (int i = 0; i < rows.size(); i++) {
            if (contents.equals(((DetailInfoItem) rows.get(i)).getContents())) {
                return i + header;
            }
        }
        return -1;
    }

    /** A holder of the list's adapter bound to the position, as the list binds its rows. */
    @SuppressWarnings("unchecked")
    static RecyclerView.ViewHolder bound(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    /** The bound card of the post with these contents. */
    static RecyclerView.ViewHolder card(RecyclerView list, String contents) {
        int position = position(list, contents);
        if (position < 0) {
            throw new AssertionError("no card " + contents);
        }
        return bound(list, position);
    }
}
