/*
 * Report payload for one stored crash trace. Gson field names map it to the keys message,
 * timestamp, ver, vcode, net, ipaddr and androidsdk. The constructor fills in the app, device and
 * SDK details, and the caller sets the trace before report() sends it.
 */
package com.jalmelio.sdk.statistics.crash;

import android.os.Build;

import com.google.gson.annotations.SerializedName;
import com.jalmelio.sdk.statistics.AppInfo;
import com.jalmelio.sdk.statistics.DeviceInfo;
import com.jalmelio.sdk.statistics.model.Content;

/**
 * 崩溃信息上报内容
 */
@SuppressWarnings("unused")
class CrashContent extends Content {

    @SerializedName("message")
    private String stackTrace;
    @SerializedName("timestamp")
    private long timestamp;
    @SerializedName("ver")
    private String versionName;
    @SerializedName("vcode")
    private int versionCode;
    @SerializedName("net")
    private String network;
    @SerializedName("ipaddr")
    private String ipAddress;
    @SerializedName("androidsdk")
    private int sdk;

	/**
	 * Every field except the trace is read when the object is built. Because CrashHandler builds
	 * it while reporting, the timestamp and network state describe the report time, not the moment
	 * of the crash.
	 */
	CrashContent() {
		setAct("crash");
		setType("exc");
		this.timestamp = System.currentTimeMillis();
		AppInfo appInfo = new AppInfo();
		this.versionName = appInfo.getVersionName();
		// Throws NumberFormatException if AppInfo returns a version code that is not a plain
		// integer.
		this.versionCode = Integer.parseInt(appInfo.getVersionCode());
		DeviceInfo deviceInfo = new DeviceInfo();
		this.network = deviceInfo.getNetState().toString();
		this.ipAddress = deviceInfo.getIPAddress();
		this.sdk = Build.VERSION.SDK_INT;
	}

	/**
	 * Returns this so the call can be chained straight into report().
	 */
	CrashContent setStackTrace(String stackTrace) {
		this.stackTrace = stackTrace;
		return this;
	}

}
