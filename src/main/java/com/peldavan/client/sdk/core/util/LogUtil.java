/*
 * Routes every log call to WebLog, keyed either by a Context or by a tag string. isDebug sets the
 * debug switch of both OkLog and WebLog at once, so network logging and general logging turn on or
 * off together.
 */
package com.peldavan.client.sdk.core.util;

import android.content.Context;

import com.peldavan.client.sdk.framework.util.WebLog;
import com.peldavan.client.sdk.network.okhttp.OkLog;

/**
 * 日志输出工具；
 *
 */
public class LogUtil {

	/** 设置是否输出日志 **/
	public static void isDebug(final boolean isDebug) {
		// Both flags are static fields, so this change applies process-wide to every later log
		// call.
		OkLog.IsDebug = isDebug;
		WebLog.IsDebug = isDebug;
	}

	// 错误日志
	public static void e(Context context, String text) {
		com.peldavan.client.sdk.framework.util.WebLog.e(context,text);
	}

	public static void e(String tag, String text) {
		com.peldavan.client.sdk.framework.util.WebLog.e(tag,text);
	}

	public static void i(Context context, String text) {
		com.peldavan.client.sdk.framework.util.WebLog.i(context,text);
	}

	public static void v(Context context, String text) {
		com.peldavan.client.sdk.framework.util.WebLog.v(context,text);
	}

	public static void d(Context context, String text) {
		com.peldavan.client.sdk.framework.util.WebLog.d(context,text);
	}

	public static void d(String tag, String text) {
		com.peldavan.client.sdk.framework.util.WebLog.d(tag,text);
	}

	// 输出日志
	public static void out(Context context, String msg) {
		com.peldavan.client.sdk.framework.util.WebLog.out(context,msg);
	}

	private static void out(String tag, String msg) {
		com.peldavan.client.sdk.framework.util.WebLog.out(tag,msg);
	}

}
