// Stand-in for the maker's statistics SDK: keeps crash texts as files (crash_<time>.log) in one directory.
package com.jalmelio.sdk.statistics.crash;

import com.jalmelio.sdk.statistics.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class CrashFileStorage {

    private static final String TAG = CrashFileStorage.class.getName();

    private final File mDir;
    /** Files returned by the last getCrashStackTraces(); deleteCrashStackTraces() removes these. */
    private final List<File> mReadFiles = new ArrayList<>();

    CrashFileStorage(String path) {
        mDir = new File(path);
    }

    synchronized void saveCrashStackTrace(String text) {
        if (!mDir.isDirectory() && !mDir.mkdirs()) {
            Logger.d(TAG, "saveCrashStackTrace() cannot create " + mDir);
            return;
        }
        String base = "crash_" + System.currentTimeMillis();
        File file = new File(mDir, base + ".log");
        for (int n = 1; file.exists(); n++) {
            file = new File(mDir, base + "_" + n + ".log");
        }
        try {
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.d(TAG, "saveCrashStackTrace() " + e);
        }
    }

    /** The stored texts, oldest first; an empty list when there are none. */
    synchronized List<String> getCrashStackTraces() {
        mReadFiles.clear();
        List<String> traces = new ArrayList<>();
        File[] files = mDir.listFiles((dir, name) -> name.startsWith("crash_") && name.endsWith(".log"));
        if (files == null) {
            return traces;
        }
        Arrays.sort(files);
        for (File file : files) {
            try {
                traces.add(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                mReadFiles.add(file);
            } catch (IOException e) {
                Logger.d(TAG, "getCrashStackTraces() " + e);
            }
        }
        return traces;
    }

    synchronized void deleteCrashStackTraces() {
        for (File file : mReadFiles) {
            if (!file.delete()) {
                Logger.d(TAG, "deleteCrashStackTraces() cannot delete " + file);
            }
        }
        mReadFiles.clear();
    }
}
