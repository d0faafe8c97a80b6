/*
 * Converts second or millisecond timestamps into labels relative to now: a today or yesterday
 * prefix with HH:mm, MM-dd HH:mm for earlier this year, and a full date for other years.
 */
package com.cytavio.treehole.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

	private static final String Today = "今天";
	private static final String Yesterday = "昨天";
	private static final String BeforeYesterday = "前天";


	public static String getShowTime(String cTime) {
		long timeStamp;
		// A 10-character string is treated as seconds and turned into milliseconds by appending
		// "000", e.g. "1234567890" becomes 1234567890000.
		if(cTime.length() == 10){
			timeStamp = Long.parseLong(cTime + "000");
		}else{
			timeStamp = Long.parseLong(cTime);
		}
		return format(timeStamp);
	}

	public static String format(long timeStamp) {
		String strTime;
		long todayStartMillis = System.currentTimeMillis();//当前时间
		Date showTime = new Date(timeStamp);
		int showYear = showTime.getYear();
		Date nowTime = new Date();
		int nowYear = nowTime.getYear();
		// The year is checked first, so a stamp from the previous year gets the full date even if
		// it is only hours old.
		if(showYear == nowYear){
			// Subtracts the seconds elapsed today to get today's midnight.
			todayStartMillis = todayStartMillis-((nowTime.getHours()*60*60+nowTime.getMinutes()*60+nowTime.getSeconds())*1000);//今天零点的时间
			if(timeStamp >=todayStartMillis){//今天的显示时分
				SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
				String format = formatter.format(showTime);
				strTime = Today+" "+format;
			}else{
				int oneDay = 1*24*60*60*1000;
				// Moves the threshold back 24 hours to yesterday's midnight.
				todayStartMillis = todayStartMillis-oneDay;
				if(timeStamp>=todayStartMillis){//昨天的显示：昨天时分
					SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
					String format = formatter.format(showTime);
					strTime = Yesterday+" "+format;
				}else{//今年更早的：月-日 时分
					SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
					strTime = formatter.format(showTime);
				}
			}
		}else{//往年的显示：年-月-日 时分
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			strTime = formatter.format(showTime);
		}
		return strTime;
	}
}
