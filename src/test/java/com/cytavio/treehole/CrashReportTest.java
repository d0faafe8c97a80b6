package com.cytavio.treehole;

import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;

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
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("树洞 crash"));
        assertEquals(1, dir.list().length);

        app.onCreate();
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
