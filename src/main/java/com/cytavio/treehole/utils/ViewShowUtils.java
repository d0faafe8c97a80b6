/*
 * Formats view counts, writing counts above 10000 as whole tens of thousands followed by "w+".
 */
package com.cytavio.treehole.utils;

import android.util.DisplayMetrics;

/**
 * 浏览数显示工具
 */
public class ViewShowUtils {
	private static DisplayMetrics sDisplayMetrics;

	private static long lastClickTime;//上一次点击的时间
	/**
	 * 超过一万时转换成 x w+
	 * @param viewCount
	 */
	public static String getViewCount(String viewCount ) {
		long count = Long.parseLong(viewCount);
		// The comparison is strict, so 10000 stays "10000", while 25999 becomes "2w+" through
		// integer division.
		if (count > 10000) {
			viewCount = count/10000 +"w+";
		}
		return viewCount;
	}

	/**
	 * 超过一万时转换成 x w+
	 * @param viewCount
	 */
	public static String getViewCount(long viewCount ) {
		String countText = "";
		if (viewCount > 10000) {
			countText = viewCount/10000 +"w+";
		}else{
			countText = ""+ viewCount;
		}
		return countText;
	}
}
