/*
 * Keeps the most recent log lines in memory, each with a timestamp, pid and thread name, so that
 * CrashHandler can attach them to a saved crash. Callers add lines through the shared instance
 * from getInstance; getLogTrace joins them under a header. The list is capped at MAX_LOG_COUNT by
 * dropping the oldest line.
 */
package com.jalmelio.sdk.statistics.crash;

import android.os.Process;

import com.jalmelio.sdk.statistics.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

/**
 * 记录日志，遇到异常崩溃时一并保存上报，调用CrashLogger.getInstance().addLog来添加自己的日志信息
 */
public class CrashLogger {

	private static final String TAG = CrashLogger.class.getName();
	/**
	 * Oldest entry first. It has no synchronisation of its own.
	 */
	private LinkedList<String> mLogs;
	private SimpleDateFormat mDateFormat;
	private static CrashLogger instance;

	/**
	 * 单例模式
	 * @return
	 */
	public static CrashLogger getInstance() {
		// Double-checked lock, so the lock is taken only while no instance exists yet.
		if (instance == null) {
			synchronized (CrashLogger.class) {
				if (instance == null) {
					instance = new CrashLogger();
				}
			}
		}
		return instance;
	}

	/**
	 * 保留最后100条log
	 */
	public static int MAX_LOG_COUNT = 100;

	public CrashLogger() {
		mLogs = new LinkedList<>();
		mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
	}

	/**
	 * 添加log
	 * @param log
	 */
	public void addLog(String log) {
		Logger.d(TAG, "addLog() log: " + log);
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("[");
		stringBuilder.append(getDateTime());
		stringBuilder.append(", ");
		stringBuilder.append(Process.myPid());
		stringBuilder.append(", ");
		stringBuilder.append(Thread.currentThread().getName());
		stringBuilder.append("] ");
		// A line looks like "[2000-01-01 12:00:00.000, 1234, main] text".
		stringBuilder.append(log);

		mLogs.add(stringBuilder.toString());
		// With 100 lines stored, adding the 101st removes the first, so the size goes back to 100.
		if (mLogs.size() > MAX_LOG_COUNT) {
			mLogs.remove(0);
		}
	}

	/**
	 * 获取log
	 * @return
	 */
	String getLogTrace() {
		String logTrace;
		// An empty log gives "", so the crash block then ends with only the newline CrashHandler
		// adds.
		if (mLogs.isEmpty()) {
			logTrace = "";
		} else {
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("==========log==========");
			for (String log : mLogs) {
				stringBuilder.append("\n");
				stringBuilder.append(log);
			}
			logTrace = stringBuilder.toString();
		}
		return logTrace;
	}


	private String getDateTime() {
		return mDateFormat.format(new Date(System.currentTimeMillis()));
	}

}
