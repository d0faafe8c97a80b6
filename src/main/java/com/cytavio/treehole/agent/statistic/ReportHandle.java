/*
 * Lazily created singleton that owns one background HandlerThread started at priority 3, below the
 * normal thread priority. Tasks given to postData queue on that thread's looper and run one at a
 * time in posting order.
 */
package com.cytavio.treehole.agent.statistic;

import android.os.Handler;
import android.os.HandlerThread;

public class ReportHandle {
    private HandlerThread mReportThread;
    private Handler mHandler;
    private static ReportHandle instance;

    private ReportHandle() {
        mReportThread = new HandlerThread("report-thread");
        mReportThread.setPriority(3);
        mReportThread.start();
        mHandler = new Handler(mReportThread.getLooper());
    }

    public static ReportHandle getInstance() {
        if (instance == null) {
            synchronized (ReportHandle.class) {
                if (instance == null) {
                    instance = new ReportHandle();
                }
            }
        }
        return instance;
    }

    public void postData(Runnable task) {
        mHandler.post(task);
    }
}
