package com.cytavio.treehole;

import android.os.Looper;

import com.cytavio.treehole.server.TreeHoleServer;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The server stand-in for tests and the start command: one per JVM, and the settings that point
 * the app's Retrofit clients at it.
 */
public class TestServer {
    private static TreeHoleServer sServer;

    public static synchronized TreeHoleServer get() throws java.io.IOException {
        if (sServer == null) {
            sServer = new TreeHoleServer();
            sServer.start();
        }
        // Set on every call: a test in another Robolectric sandbox may have pointed them at its own.
        System.setProperty("treehole.base.url", sServer.baseUrl());
        System.setProperty("treehole.vote.base.url", sServer.baseUrl());
        return sServer;
    }

    /** Runs the steps while the path fails with that HTTP status (0: the connection cut mid-answer), then heals it. */
    public static void whileFailing(String path, int status, Steps steps) throws Exception {
        get().fail(path, status);
        try {
            steps.run();
        } finally {
            get().heal(path);
        }
    }

    /** Test steps, which may throw. */
    public interface Steps {
        void run() throws Exception;
    }

    /** Runs the main looper for a second: the answer of a call that fails, and shows nothing, has come by then. */
    public static void settle() throws Exception {
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Runs the main looper until the condition holds (Retrofit answers arrive there), or fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            Thread.sleep(20);
        }
    }
}
