/*
 * Static helpers that read device and app facts through a Context. They report whether an active
 * network is connected, the app's version code, and an MD5 of the installed package file returned
 * in a one-entry map. Failures fall back to false, 0 or an empty digest, and are logged.
 */
package com.peldavan.client.sdk.framework.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 设备及应用信息
 */
public class DeviceUtil {

	private static final String TAG = "DeviceUtil";

	/**
	 * 是否有已连接的网络
	 */
	public static boolean IsNetWork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 应用版本号
	 */
	public static int getVersionCode(Context context) {
		try {
			// Looks up this app's own package by name; a failed lookup is logged and yields 0.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			WebLog.e(TAG, e.toString());
			return 0;
		}
	}

	/**
	 * 安装包MD5，键APKMD5_FLAG；无法读取时为""
	 */
	public static Map<String, String> getAPKMD5Info(Context context) {
		Map<String, String> map = new HashMap<String, String>();
		String md5 = "";
		try {
			// Hashes the whole package file at the code path through MD5Util; on a read error the
			// map still gets the key, with an empty value.
			md5 = MD5Util.getFileMD5String(new File(context.getPackageCodePath()));
		} catch (IOException e) {
			WebLog.e(TAG, "安装包读取失败：" + e.getMessage());
		}
		map.put("APKMD5_FLAG", md5);
		return map;
	}
}
