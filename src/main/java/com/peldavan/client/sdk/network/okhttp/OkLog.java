/*
 * Sends debug and error logs to Log.d and Log.e only while the static IsDebug flag is true; the
 * flag is false unless other code sets it. String.valueOf turns a null message into "null".
 */
package com.peldavan.client.sdk.network.okhttp;

import android.util.Log;

/**
 * 网络日志输出；IsDebug为false时不输出任何内容。
 */
public class OkLog {

	/** 是否输出日志 **/
	public static boolean IsDebug = false;

	public static void d(String tag, String msg) {
		if (IsDebug)
			Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (IsDebug)
			Log.e(tag, String.valueOf(msg));
	}
}
