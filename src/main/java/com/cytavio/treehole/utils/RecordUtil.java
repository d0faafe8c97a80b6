/*
 * Stores small app flags and dates in one private SharedPreferences file, opened once and cached
 * in a static field. Save and read methods are paired through shared string keys. Several of them
 * store the current day as a yyyy-MM-dd string and later compare it with today, so that flag holds
 * only for the calendar day it was written. Every write goes through Editor.apply(), so it reaches
 * memory at once and is written to disk in the background. refreshRecordInfo must have run before
 * isFirstInstall can return true.
 */
package com.cytavio.treehole.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cytavio.treehole.HomeActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordUtil {
	//默认文件名字
	private static final String DEFAULT_SPF_NAME = "default_spf.xml";
	public static final String SP_PAGE_SAVE = "mx_account_sp_page";
	/**
	 * Cached file handle, filled by the first getDefaultSpf call and returned to every later
	 * caller.
	 */
	private static SharedPreferences sDefSpf;
	/**
	 * The first caller's context opens the file; later calls return the cached instance whatever
	 * context they pass.
	 */
	public static SharedPreferences getDefaultSpf(Context context){
		if(sDefSpf == null){
			sDefSpf = context.getSharedPreferences(DEFAULT_SPF_NAME, Context.MODE_PRIVATE);
		}
		return sDefSpf;
	}
	/**
	 * 记录已经点击过我
	 */
	public static void saveToMe(Context context) {
		SharedPreferences spf = getDefaultSpf(context);
		SharedPreferences.Editor edit = spf.edit();
		// Any non-empty value marks the click, because isFirstClick only tests for the empty
		// default; the stored text itself is never read.
		edit.putString("first_click", "before");
		edit.apply();
	}
	
	/**
	 * Returns true until saveToMe has run, because a missing key reads back as the empty default.
	 */
	public static boolean isFirstClick(Context context) {
		SharedPreferences spf = getDefaultSpf(context);
		String string = spf.getString("first_click", "");
		return string.equals("");
	}
	
	/**
	 * 判断版本信息是否存在，不存在 说明这个是安装第一次启动 
	 * @param context
	 */
	public static void refreshRecordInfo(Context context){
		Date date = new Date();
		SimpleDateFormat Dateformat = new SimpleDateFormat("yyyy-MM-dd");
		SharedPreferences spf = getDefaultSpf(context);
		SharedPreferences.Editor edit = spf.edit();
		String FirstInfo = spf.getString("first_install", "");
		// Both keys below are built from this fixed version text, so the version check compares
		// against this literal.
		String curVerInfo = "221,2.2.1";//版本及版本号
		// Only a run with no first_install value writes it, so it keeps the version and date of
		// the first run, stored as "221,2.2.1," followed by that day's yyyy-MM-dd.
		if (FirstInfo.equals("")) {
			edit.putString("first_install", curVerInfo+","+Dateformat.format(date));
		}
		String verInfo = spf.getString("first_install_ver_info", "");
		// The stored value is exactly curVerInfo, so once it has been written the contains check
		// is true and nothing is rewritten; only a missing or different value is replaced.
		if (!verInfo.contains(curVerInfo)) {
			edit.putString("first_install_ver_info", curVerInfo);
		}
		// One apply commits both possible puts together; it is harmless when neither branch ran.
		edit.apply();
	}
	
	/**
	 * 是否是第一次安装应用
	 * @param context
	 */
	public static boolean isFirstInstall(Context context){
		SharedPreferences spf = getDefaultSpf(context);
		String FirstVersion = spf.getString("first_install", "");//安装日期，安装版本
		String NowVersion = spf.getString("first_install_ver_info", "");//当前版本及版本号
		Date date = new Date();
		SimpleDateFormat Dateformat = new SimpleDateFormat("yyyy-MM-dd");
		// Rebuilds "version info,today" and compares it with the stored install record. This is
		// true only on the install day while the version info still matches; the next day the date
		// part differs. Before refreshRecordInfo runs, "" never equals ",<today>", so it returns
		// false.
		return FirstVersion.equals(NowVersion+","+Dateformat.format(date));
	}
	/**
	 * 判断是否第一次进入应用
	 */
	public static boolean isFirstEnter(Context context){
		SharedPreferences spf = getDefaultSpf(context);
		// A missing key defaults to true, so this reports a first entry until saveFirstEnter has
		// run.
		return spf.getBoolean("first_enter", true);
	}
	public static void saveFirstEnter(Context context) {
		SharedPreferences spf = getDefaultSpf(context);
		SharedPreferences.Editor edit = spf.edit();
		edit.putBoolean("first_enter", false);
		edit.apply();
	}
	
	/**
	 * 今天是否保存过默认首页
	 * @param context
	 */
	public static boolean isSaveDefaultTab(Context context){
		SharedPreferences spf = getDefaultSpf(context);
		String saveTime = spf.getString("saveTabTime", "");
		Date date = new Date();
		SimpleDateFormat Dateformat = new SimpleDateFormat("yyyy-MM-dd");
		// An empty stored day never matches, so this returns false until saveDefaultTab runs, and
		// again on any later day.
		return saveTime.equals(Dateformat.format(date));
	}
	
	/**
	 * 保存默认首页
	 * @param context
	 */
	public static void saveDefaultTab(Context context,int tabPosition) {
		SimpleDateFormat Dateformat = new SimpleDateFormat("yyyy-MM-dd");
		SharedPreferences spf = getDefaultSpf(context);
		SharedPreferences.Editor edit = spf.edit();
		edit.putInt("defaultTab", tabPosition);
		// Saving the day with the tab lets isSaveDefaultTab tie the tab choice to the day it was
		// made.
		edit.putString("saveTabTime", Dateformat.format(new Date()));
		edit.apply();
	}
	
	public static int getDefaultTab(Context context){
		SharedPreferences spf = getDefaultSpf(context);
		// Falls back to tab position 1 when nothing has been saved.
		return spf.getInt("defaultTab", 1);
	}

	//是否第一次书写，查询后即记为已书写
	public static boolean isFirstToWrite(Context context) {
		boolean firstToWrite = false;
		SharedPreferences spf = getDefaultSpf(context);
		firstToWrite = spf.getBoolean("isFirstToWrite", true);
		// Only the first call ever returns true. A second call in the same flow already sees
		// false, so callers should read it once and keep the result.
		if (firstToWrite) {
			SharedPreferences.Editor edit = spf.edit();
			edit.putBoolean("isFirstToWrite", false);
			edit.apply();
		}
		return firstToWrite;
	}

	//保存已发送过秘密
	public static void saveSendSecret(Context context) {
		SharedPreferences spf = getDefaultSpf(context);
		SharedPreferences.Editor edit = spf.edit();
		edit.putBoolean("first_send", false);
		edit.apply();
	}
	//是否是第一次发送秘密
	public static boolean isFisrstSend(Context context){
		SharedPreferences spf = getDefaultSpf(context);
		// Defaults to true until saveSendSecret stores false.
		return spf.getBoolean("first_send", true);
	}
	//是否分享到微信
	public static boolean isSendToWe(Context context){
		SharedPreferences spf = getDefaultSpf(context);
		// Defaults to true when no choice has been saved.
		return spf.getBoolean("SendToWe", true);
	}
	//保存是否分享到微信
	public static void saveSendToWe(Context context,boolean isSendToWe) {
		SharedPreferences spf = getDefaultSpf(context);
		SharedPreferences.Editor edit = spf.edit();
		edit.putBoolean("SendToWe", isSendToWe);
		edit.apply();
	}
	//保存当天是否登录过
	public static void saveLoginStatus(Context context) {
		Date date = new Date();
		SimpleDateFormat Dateformat = new SimpleDateFormat("yyyy-MM-dd");
		SharedPreferences spf = getDefaultSpf(context);
		SharedPreferences.Editor edit = spf.edit();
		edit.putString("today_login", Dateformat.format(date));
		edit.apply();
	}
	//取出是否登录
	public static boolean getLoginStatus(Context context) {
		SharedPreferences spf = getDefaultSpf(context);
		String FirstLogin = spf.getString("today_login", "");
		Date date = new Date();
		SimpleDateFormat Dateformat = new SimpleDateFormat("yyyy-MM-dd");
		// True only if saveLoginStatus ran on the same calendar day; an empty value or an older
		// day gives false.
		return FirstLogin.equals(Dateformat.format(date));
	}
	//保存最后一次刷新的时间
	public static void saveLastTimeNews(Context context,long lasttimeNews) {
		SharedPreferences spf = getDefaultSpf(context);
		SharedPreferences.Editor edit = spf.edit();
		edit.putLong("lasttime_news", lasttimeNews);
		edit.apply();
	}
	//取出最后一次刷新的时间
	public static long getLastTimeNews(Context context) {
		SharedPreferences spf = getDefaultSpf(context);
		long lasttimeNews = 0;
		// The default applies only when nothing is saved. If HomeActivity.startTime is above 1000
		// it is divided by 1000 like the current-time branch; otherwise the current time in
		// seconds is used. A saved value is returned unchanged.
		if (HomeActivity.startTime > 1000) {
			lasttimeNews = spf.getLong("lasttime_news", HomeActivity.startTime/1000);
		}else{
			lasttimeNews = spf.getLong("lasttime_news", new Date().getTime()/1000);
		}
		return lasttimeNews;
	}
	
	//今天是否保存过启动图片
	public static boolean isSaveSplashString(Context context){
		SharedPreferences spf = getDefaultSpf(context);
		String saveTime = spf.getString("saveTime", "");
		Date date = new Date();
		SimpleDateFormat Dateformat = new SimpleDateFormat("yyyy-MM-dd");
		String splashString = spf.getString("splashString", "");
		// Needs both a save dated today and a non-empty string, so saving "" today still yields
		// false.
		return saveTime.equals(Dateformat.format(date)) && !splashString.equals("");
	}
	//保存启动图片
	public static void saveSplashString(Context context,String splashString) {
		SimpleDateFormat Dateformat = new SimpleDateFormat("yyyy-MM-dd");
		SharedPreferences spf = getDefaultSpf(context);
		SharedPreferences.Editor edit = spf.edit();
		edit.putString("splashString", splashString);
		edit.putString("saveTime", Dateformat.format(new Date()));
		edit.apply();
	}
	
	//取出启动图片
	public static String getSplashString(Context context){
		SharedPreferences spf = getDefaultSpf(context);
		return spf.getString("splashString", "");
	}
	
	//是否保存过该会话
	public static boolean IsCheckedChatId(Context context,String ChatStamp){
		SharedPreferences spf = getDefaultSpf(context);
		String chatStamp = spf.getString("ChatStamp", "");
		// Only one stamp is held, so only the most recently saved stamp matches; earlier ones are
		// forgotten.
		return chatStamp.equals(ChatStamp);
	}
	//保存忽略某一个会话的当前信息修改
	public static void CheckedChatId(Context context,String ChatStamp,String ChatId){
		SharedPreferences spf = getDefaultSpf(context);
		SharedPreferences.Editor edit = spf.edit();
		// The stamp and id are overwritten together, so getChatId always refers to the last stamp
		// saved.
		edit.putString("ChatStamp", ChatStamp);
		edit.putString("ChatId", ChatId);
		edit.apply();
	}
	
	//忽略的是哪一个会话
	public static String getChatId(Context context){
		SharedPreferences spf = getDefaultSpf(context);
		// Returns an empty string when no chat has been saved.
		return spf.getString("ChatId", "");
	}
}
