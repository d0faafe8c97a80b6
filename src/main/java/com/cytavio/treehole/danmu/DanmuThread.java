/*
 * Runs a background loop that, while the danmu setting is on, a display handler is set and the
 * list is non-empty, sends each list index to the display handler 2200 ms apart. After the batch
 * it clears the list and asks the main handler to load the next one. Everything except flag and
 * loopThread is static, so the static add, remove and handler calls reach whichever instance is
 * looping. Order of use: construct, then setHandler, then threadStart; stopThread ends the loop.
 */
package com.cytavio.treehole.danmu;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.cytavio.treehole.Bean.CommentItem;
import com.cytavio.treehole.record.RecordUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Background loop that posts one danmu index to mhanlder every 2200 ms, then asks mianHandler for
 * the next batch. All state except flag and loopThread is static, so every instance shares it.
 */
public class DanmuThread {

    private static final int REMOVE_DANMU = 4;
    private static final int DANMU_TO_SHOW = 1;
    private static final int DANMU_TO_LOAD = 2;
    private static final int SINGLE_DANMU_TO_SHOW = 5;
    private boolean flag = true;
    /**
     * Receives DANMU_TO_SHOW with the list index in arg1, SINGLE_DANMU_TO_SHOW with the text in
     * obj, and REMOVE_DANMU.
     */
    private static Handler mhanlder;
    /**
     * Receives DANMU_TO_LOAD when a batch finishes.
     */
    private static Handler mianHandler;

    private Thread loopThread;
    private static Context mContext;

    /**
     * When false, the loop breaks out of its current batch and skips the load request.
     */
    private static boolean isShow = true;
    private static List<CommentItem> mCommentList;

    public DanmuThread(Context context, Handler handler) {
        // These are static fields, so each new instance replaces the context, the main handler and
        // the list for all callers.
        this.mContext = context;
        this.mianHandler = handler;
        mCommentList = new ArrayList<CommentItem>();
    }

    public static void setHandler(Handler handler) {
        // Only the first handler is kept; a different one takes effect only after setHandlerNull.
        if (mhanlder == null) {
            Log.i("hzj", "DanmuThread  setHandler" + "   successful");
            mhanlder = handler;
        }
    }

    public static void addTask(List<CommentItem> commentItemList) {
        isShow = true;
        // The list is swapped by reference, and the loop rereads its size on every step.
        mCommentList = commentItemList;
    }

    public static void addSingleTask(CommentItem item) {

        // Shows immediately, outside the 2200 ms cadence, passing the text rather than an index.
        if (RecordUtil.getDanmuInfo(mContext)) {
            isShow = true;
            if (mhanlder != null) {
                Message message = new Message();
                message.what = SINGLE_DANMU_TO_SHOW;
                message.obj = item.getContents();
                mhanlder.sendMessage(message);
            }
        }
    }


    public static void removeTask() {
        isShow = false;
        if (mhanlder != null) {
            mhanlder.sendEmptyMessage(REMOVE_DANMU);
            // Pending show messages are dropped, so no queued index outlives the cleared list.
            mhanlder.removeMessages(DANMU_TO_SHOW);
        }
        if (mianHandler != null) {
            mianHandler.removeMessages(DANMU_TO_LOAD);
            // Passing null clears every pending callback and message on the main handler, not only
            // load requests.
            mianHandler.removeCallbacksAndMessages(null);
        }
        mCommentList = new ArrayList<CommentItem>();
    }

    public static void setHandlerNull() {
        Log.i("hzj", "DanmuThread  setHandlerNull");
        mhanlder = null;

    }

    public void threadStart() {
        loopThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (flag) {

                    try {
                        if (RecordUtil.getDanmuInfo(mContext) && (mhanlder != null) && (mCommentList.size() != 0)) {
                            for (int i = 0; i < mCommentList.size() && !Thread.currentThread().isInterrupted(); i++) {
                                if (!isShow) {
                                    break;
                                }
                                Message m = new Message();
                                m.what = DANMU_TO_SHOW;
                                m.arg1 = i;
                                mhanlder.sendMessage(m);
                                // SystemClock.sleep ignores interrupts but leaves the interrupted
                                // flag set, so the isInterrupted check ends the batch at the next
                                // step.
                                SystemClock.sleep(2200);
                            }
                            // 当前批次播完后清空列表并通知主线程加载下一批
                            if (isShow) {
                                mCommentList = new ArrayList<>();
                                if (mianHandler != null) {
                                    mianHandler.sendEmptyMessage(DANMU_TO_LOAD);
                                }
                            }
                            // Pause between batches.
                            SystemClock.sleep(2200);
                        } else {
                            // Nothing to show: wait a little instead of spinning.
                            SystemClock.sleep(200);
                        }
                    } catch (Exception e) {
                        // Failures are only printed, and the loop keeps running.
                        e.printStackTrace();
                    }

                }
            }
        });
        loopThread.start();
    }

    public void stopThread() {
        // Lets the current pass finish; removeTask sets isShow to false so a running batch breaks
        // early.
        flag = false;
        removeTask();
        setHandlerNull();
        loopThread.interrupt();
        Log.i("hzj", "-------------------stopThread");
    }

    public void reStartThread() {
        Log.i("hzj", "-------------------reStartThread");
        // Only resets the flag; if the loop has already exited, threadStart must be called to run
        // it again.
        flag = true;
    }


}
