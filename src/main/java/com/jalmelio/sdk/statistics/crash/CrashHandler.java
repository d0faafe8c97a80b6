/*
 * Process-wide uncaught-exception handler that saves crash details to storage and sends stored
 * crashes later. The constructor installs it as the default handler and keeps the previous one. On
 * a crash, handleException builds one text block (stack trace, key/value context lines, recent
 * CrashLogger entries) and saves it through CrashFileStorage; the previous handler then runs.
 * setCrashFileStoragePath must come before reportCrash and before any crash that should be saved.
 * reportCrash then sends each stored block as a CrashContent on a background thread and deletes
 * the stored blocks.
 */
package com.jalmelio.sdk.statistics.crash;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Process;
import android.os.SystemClock;

import com.jalmelio.sdk.statistics.Logger;
import com.jalmelio.sdk.statistics.StatisticsConfig;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 捕获程序崩溃异常模块
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = CrashHandler.class.getName();

	/**
	 * Insertion-ordered, so context lines appear in the order their keys were first put. A
	 * repeated key replaces the value but keeps its first position. Entries are never cleared.
	 */
	private Map<String, String> mContextContent = new LinkedHashMap<>();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private CrashFileStorage mCrashFileStorage;

	/**
	 * Each new instance replaces the global default handler and chains to whichever handler was
	 * installed before it.
	 */
	public CrashHandler() {
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		Logger.d(TAG, "uncaughtException()");
		handleException(thread, throwable);
		// Runs after the crash has been saved, so the trace is written before the earlier handler,
		// such as the platform one, takes over.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, throwable);
		}
	}

	/**
	 * 设置存放崩溃堆栈信息的文件存储路径
	 * 
	 * @param crashFileStoragePath
	 */
	public void setCrashFileStoragePath(String crashFileStoragePath) {
		Logger.d(TAG, "setCrashFileStoragePath() path: " + crashFileStoragePath);
		// Must be called before reportCrash, which uses mCrashFileStorage. A crash before it is not
		// saved.
		mCrashFileStorage = new CrashFileStorage(crashFileStoragePath);
	}

	/**
	 * 上报崩溃信息
	 */
	public void reportCrash() {
		Logger.d(TAG, "reportCrash()");
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// This dereferences mCrashFileStorage, so setCrashFileStoragePath must already
				// have run.
				List<String> crashStackTraceList = mCrashFileStorage.getCrashStackTraces();
				if (!crashStackTraceList.isEmpty()) {
					// Waits in 100 ms steps with no timeout until setContext is called. Nothing is
					// reported before then. The task runs on the thread pool, so no serial task waits
					// behind it.
					while (StatisticsConfig.getContext() == null) {
						SystemClock.sleep(100);
					}
					try {
						Logger.d(TAG, "reportCrash() size: " + crashStackTraceList.size());
						for (String crashStackTrace : crashStackTraceList) {
							// Each stored trace becomes its own report, so three saved crashes
							// give three CrashContent uploads.
							new CrashContent().setStackTrace(crashStackTrace).report();
						}
						// Runs only after every trace has been reported. If NoClassDefFoundError
						// is thrown part way through, the files are kept.
						mCrashFileStorage.deleteCrashStackTraces();
					} catch (NoClassDefFoundError e) {
						e.printStackTrace();
					}
				}
				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * children Class收集错误信息, 便于子类添加用户信息
	 * 
	 * @param context
	 */
	protected void collectContextContent(Context context) {

		Logger.d(TAG, "collectContextContent()");
	}

	/**
	 * children Class可以调用的接口，自动填充用户信息, 优先覆盖系统采集的信息
	 * 
	 * @param key
	 * @param value
	 */
	protected void putContextContent(String key, String value) {
		Logger.d(TAG, "putContextContent() key: " + key + "\tvalue: " + value);
		// Put overwrites any earlier value for the key.
		mContextContent.put(key, value);
	}

	private void handleException(Thread thread, Throwable throwable) {
		Logger.d(TAG, "handleException()");
		String stackTrace = getStackTrace(throwable);
		// System values are put before collectContextContent runs, so a subclass that puts the
		// same key replaces them.
		putContextContent("thread", thread.getName());
		putContextContent("process", getProcessName());
		putContextContent("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date()));
		collectContextContent(StatisticsConfig.getContext());
		String contextContent = generateContextContent();
		String logTrace = CrashLogger.getInstance().getLogTrace();
		// If no storage path was set before the crash, nothing is saved.
		if (mCrashFileStorage != null) {
			// For example, a trace "E", context {thread=main} and empty logs are saved as
			// "E\nthread: main\n".
			mCrashFileStorage.saveCrashStackTrace(stackTrace + contextContent + "\n" + logTrace);
		}
	}

	/**
	 * Prints the throwable's full trace, then follows getCause until null and prints each cause's
	 * own trace, all into one string.
	 */
	private String getStackTrace(Throwable throwable) {
		Logger.d(TAG, "getStackTrace()");
		Writer stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		throwable.printStackTrace(printWriter);
		Throwable cause = throwable.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		// Closing flushes the PrintWriter so that the StringWriter holds the whole text before it
		// is read.
		printWriter.close();
		String stackTrace = stringWriter.toString();
		Logger.d(TAG, "getStackTrace() stackTrace: " + stackTrace);
		return stackTrace;
	}

	/**
	 * For example, {thread=main, process=app} becomes "\nthread: main\nprocess: app"; an empty map
	 * gives "".
	 */
	private String generateContextContent() {
		Logger.d(TAG, "generateContextContent()");
		StringBuilder stringBuilder = new StringBuilder();
		Iterator<Map.Entry<String, String>> iterator = mContextContent.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			stringBuilder.append("\n");
			stringBuilder.append(entry.getKey());
			stringBuilder.append(": ");
			stringBuilder.append(entry.getValue());
		}
		String contextContent = stringBuilder.toString();
		Logger.d(TAG, "generateContextContent() contextContent: " + contextContent);
		return contextContent;
	}

	/**
	 * Matches by this process's pid and returns an empty string when no entry matches or the
	 * statistics context is not set yet.
	 */
	private String getProcessName() {
		Logger.d(TAG, "getProcessName()");
		String processName = "";
		if (StatisticsConfig.getContext() == null) {
			return processName;
		}
		ActivityManager am = (ActivityManager) StatisticsConfig.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		Iterator<ActivityManager.RunningAppProcessInfo> iterator = processes.iterator();
		ActivityManager.RunningAppProcessInfo info;
		while (iterator.hasNext()) {
			info = iterator.next();
			if (info.pid == Process.myPid()) {
				processName = info.processName;
				break;
			}
		}
		Logger.d(TAG, "getProcessName() process： " + processName);
		return processName;
	}
}
