/*
 * Static scheduler that wraps BaseTask callbacks in Bolts tasks and sends them to one of three
 * private thread pools, to the shared Bolts background executor, or to the UI thread. Delayed
 * variants start with Task.delay and attach the callback with continueWith, so it runs after the
 * wait on the chosen executor. The combined methods chain a background step to a UI step, either
 * always or only on success, and one passes the background result into the UI callback. No method
 * returns its Task, so callers cannot wait on or inspect completion.
 */
package com.cytavio.treehole.task;

import bolts.Continuation;
import bolts.Task;

import com.sina.weibo.sdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TreeHoleTasksManager {
    /**
     * Cached pool adds a thread per concurrent task with no upper bound, so higher tasks never
     * queue behind each other.
     */
    private static ExecutorService mHigherPriorityExecutorService = Executors.newCachedThreadPool();
    /**
     * Five fixed threads; a sixth concurrent high task waits in the queue.
     */
    private static ExecutorService mHighPriorityExecutorService = Executors.newFixedThreadPool(5);
    /**
     * Two fixed threads, so low tasks run at most two at a time.
     */
    private static ExecutorService mLowPriorityExecutorService = Executors.newFixedThreadPool(2);

    /**
     * Exposes the five-thread pool so callers can pass it to either addBackgroudTask overload.
     */
    public static ExecutorService getHighPriorityExecutorService() {
        return mHighPriorityExecutorService;
    }

    /**
     * 分发高级任务
     * @param backgroundRun
     */
    public static void addBackgroudHigherTask(final BaseTask backgroundRun){
        // Exceptions thrown inside run are captured by Bolts into the returned Task rather than
        // propagating to this catch.
        try {
            Task.call(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    // A null task is still scheduled and does nothing when it runs.
                    if (backgroundRun != null) {
                        LogUtil.i("bolts tasks higher", "");
                        backgroundRun.run();
                    }
                    return null;
                }
            }, mHigherPriorityExecutorService);
        } catch (Throwable t) {
        }
    }

    /**
     * 分发高级任务
     * @param backgroundRun
     */
    public static void addBackgroudHighTask(final BaseTask backgroundRun){
        // Same pattern as the higher variant but without the surrounding catch, queued on the
        // five-thread pool.
        Task.call(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                if (backgroundRun != null) {
                    LogUtil.i("bolts tasks high", "High : " + String.valueOf(backgroundRun));
                    backgroundRun.run();
                }
                return null;
            }
        }, mHighPriorityExecutorService);
    }

    /**
     * 分发低级任务
     * @param backgroundRun
     */
    public static void addBackgroudLowTask(final BaseTask backgroundRun){
        Task.call(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                if (backgroundRun != null) {
                    LogUtil.i("bolts tasks low", "Low : " + String.valueOf(backgroundRun));
                    backgroundRun.run();
                }
                return null;
            }
        }, mLowPriorityExecutorService);
    }

    /**
     * 指定线程运行
     *
     * @param backgroundRun
     * @param executorService
     */
    public static void addBackgroudTask(final BaseTask backgroundRun, ExecutorService executorService) {
        // Runs on whatever executor the caller supplies, for example
        // getHighPriorityExecutorService().
        Task.call(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                if (backgroundRun != null) {
                    LogUtil.i("bolts tasks executor", "ExecutorService : " + String.valueOf(backgroundRun));
                    backgroundRun.run();
                }
                return null;
            }
        }, executorService);
    }

    /**
     * 指定线程施行
     * @param backgroundRun
     * @param executorService
     */
    public static void addBackgroudTask(final BaseTask backgroundRun, ExecutorService executorService, long mms) {
        // Task.delay completes after mms milliseconds and continueWith then runs the callback on
        // executorService; mms = 500 runs it about half a second after the call.
        Task.delay(mms).continueWith(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) throws Exception {
                if (backgroundRun != null) {
                    LogUtil.i("bolts tasks executor", "ExecutorService : " + String.valueOf(backgroundRun));
                    backgroundRun.run();
                }
                return null;
            }
        }, executorService);
    }

    /**
     * 分发高级线程,带延时
     * @param backgroundRun
     * @param mms
     */
    public static void addBackgroudHighTask(final BaseTask backgroundRun, long mms) {
        // Same delay chain onto the five-thread pool; unlike the undelayed overload it writes no
        // log line.
        Task.delay(mms).continueWith(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) throws Exception {
                if (backgroundRun != null) {
                    backgroundRun.run();
                }
                return null;
            }
        }, mHighPriorityExecutorService);
    }

    /**
     * 分发低级线程,带延时
     * @param backgroundRun
     * @param mms
     */
    public static void addBackgroudLowTask(final BaseTask backgroundRun, long mms) {
        // Delayed counterpart on the two-thread pool, also without logging.
        Task.delay(mms).continueWith(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) throws Exception {
                if (backgroundRun != null) {
                    backgroundRun.run();
                }
                return null;
            }
        }, mLowPriorityExecutorService);
    }

    /**
     * 放到UI线程运行
     *
     * @param uiRun
     */
    public static void addUITask(final BaseTask uiRun) {
        // Task.UI_THREAD_EXECUTOR posts to the main thread, so uiRun may touch views; called from
        // the main thread it still runs later, not inline.
        Task.call(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                if (uiRun != null) {
                    LogUtil.i("bolts tasks ui", "uiTask : " + String.valueOf(uiRun));
                    uiRun.run();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 放到UI线程运行
     *
     * @param uiRun
     */
    public static void addUITask(final BaseTask uiRun, long mms) {
        // The wait happens off the main thread, so the UI is not blocked during the mms
        // milliseconds before uiRun runs.
        Task.delay(mms).continueWith(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) throws Exception {
                if (uiRun != null) {
                    uiRun.run();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 先在背景线程运行，runback完成后自动调回UI线程
     *
     * @param backgroudRun
     * @param uiRun
     */
    public static void addBackgroudUITask(final BaseTask backgroudRun, final BaseTask uiRun) {
        // The background step uses the shared Bolts background executor, not this class's pools.
        Task.call(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                if(backgroudRun != null) {
                    backgroudRun.run();
                }
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) throws Exception {
                // continueWith runs this even when the background step threw, so uiRun must not
                // assume backgroudRun finished its work.
                if(uiRun != null){
                    uiRun.run();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Waits mms milliseconds, calls backgroudRun.runReturn() on the background executor, then
     * passes its value to uiRun.run(Object) on the UI thread; a subclass whose runReturn builds a
     * list hands that list to the UI callback.
     */
    public static void addBackgroudReturnUITask(final BaseTask backgroudRun, final BaseTask uiRun, long mms) {


        Task.delay(mms).continueWith(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) throws Exception {
                if(backgroudRun != null){
                    // With the base runReturn, or a null backgroudRun, the UI callback receives
                    // null.
                    return backgroudRun.runReturn();
                }
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) throws Exception {
                if(uiRun != null){
                    // Uses run(Object), not run(), so uiRun must override that overload for the
                    // value to be used.
                    uiRun.run(task.getResult());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 先在背景线程运行，runback完成后自动调回UI线程
     */
    public static void addBackgroudSuccessUITask(final BaseTask backgroudRun, final BaseTask uiRun) {
        // Same chain as addBackgroudUITask but joined with onSuccess instead of continueWith.
        Task.call(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                if(backgroudRun != null) {
                    backgroudRun.run();
                }
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR).onSuccess(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) throws Exception {
                // onSuccess skips this when the background step threw or was cancelled, so uiRun
                // runs only after backgroudRun returned normally.
                if(uiRun != null){
                    uiRun.run();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 可以让几个子线程之间形成传递，如当第一个线程完成后，会有返回，可放入下个线程的run中
     * 第一个成功后再运行第二个，失败则不执行第二个
     *
     * @param firstBackgroudRun
     * @param secondBackgroudRun
     */
    public static void addMultBackgroudTask(final Callable<Object> firstBackgroudRun, final Continuation<Object, Object> secondBackgroudRun) {
        // Both steps run on the Bolts background executor; the continuation receives the first
        // Task and can read its value with task.getResult().
        Task.call(firstBackgroudRun, Task.BACKGROUND_EXECUTOR).onSuccess(secondBackgroudRun, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Runs both callables in parallel rather than in sequence, with no ordering between them.
     */
    public static void addMultBackgroundTask(final Callable<Object> firstBackgroudRun, final Callable<Object> secondBackgroudRun) {
        Task.call(new Callable<List<Task<Object>>>() {
            @Override
            public List<Task<Object>> call() throws Exception {
                List<Task<Object>> tasks = new ArrayList<Task<Object>>();
                // Both inner tasks start before any waiting, so they may overlap.
                Task<Object> taskOne = Task.call(firstBackgroudRun, Task.BACKGROUND_EXECUTOR);
                Task<Object> taskTwo = Task.call(secondBackgroudRun, Task.BACKGROUND_EXECUTOR);
                tasks.add(taskOne);
                tasks.add(taskTwo);
                // Blocks this outer background thread until both inner tasks finish, successfully
                // or not.
                Task.whenAll(tasks).waitForCompletion();
                // The list becomes the outer task's result, which nothing reads because the outer
                // Task is not kept.
                return tasks;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }
}
