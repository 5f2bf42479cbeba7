/*
 * Static logging front end over android.util.Log and System.out, with every call gated by the
 * IsDebug flag. The Context overloads use the context's class name as the tag.
 */
package com.peldavan.client.sdk.framework.util;

import android.content.Context;
import android.util.Log;

/**
 * 框架日志输出；IsDebug为false时不输出任何内容。
 */
public class WebLog {

	/** 是否输出日志 **/
	public static boolean IsDebug = false;

	public static void d(String tag, String msg) {
		// String.valueOf turns a null message into the text null before it reaches Log.
		if (IsDebug)
			Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (IsDebug)
			Log.e(tag, String.valueOf(msg));
	}

	public static void d(Context context, String msg) {
		// The tag is the runtime class name of the context, such as the concrete Activity
		// subclass.
		d(context.getClass().getName(), msg);
	}

	public static void e(Context context, String msg) {
		e(context.getClass().getName(), msg);
	}

	public static void i(Context context, String msg) {
		if (IsDebug)
			Log.i(context.getClass().getName(), String.valueOf(msg));
	}

	public static void v(Context context, String msg) {
		if (IsDebug)
			Log.v(context.getClass().getName(), String.valueOf(msg));
	}

	// 标准输出
	public static void out(String tag, String msg) {
		if (IsDebug)
			System.out.println(tag + ": " + msg);
	}

	public static void out(Context context, String msg) {
		out(context.getClass().getName(), msg);
	}
}
