package com.cytavio.treehole;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import com.cytavio.treehole.agent.CrashReportAgent;
import com.jalmelio.sdk.statistics.StatisticsConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void crashFileIsReportedAndRemovedAtTheNextStart() throws Exception {
        TreeHoleApplication app = (TreeHoleApplication) RuntimeEnvironment.getApplication();
        File dir = new File(Environment.getExternalStorageDirectory(), "treehole/crash");
        // The app's CrashReportAgent is the default handler since the start; the handler it chains
        // to belongs to the test runner and is left out here.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Field chained = handler.getClass().getSuperclass().getDeclaredField("mDefaultHandler");
        chained.setAccessible(true);
        chained.set(handler, null);
        // The crash comes before the statistics context and the crash path are set: a handler made
        // then chains to the previous one, which saves it.
        Context context = StatisticsConfig.getContext();
        StatisticsConfig.setContext(null);
        try {
            new CrashReportAgent().uncaughtException(Thread.currentThread(), new IllegalStateException("树洞 crash"));
            assertEquals(1, dir.list().length);

            app.onCreate();
            // The report waits for the context; other background tasks still run meanwhile.
            CountDownLatch ran = new CountDownLatch(1);
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    ran.countDown();
                    return null;
                }
            }.execute();
            assertTrue(ran.await(5, TimeUnit.SECONDS));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
            StatisticsConfig.setContext(context);
        }
        long end = System.currentTimeMillis() + 10000;
        while (dir.list().length > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(0, dir.list().length);
        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MxStatisticsAgent")) {
            reported |= item.msg.contains("树洞 crash");
        }
        assertTrue(reported);
    }
}
