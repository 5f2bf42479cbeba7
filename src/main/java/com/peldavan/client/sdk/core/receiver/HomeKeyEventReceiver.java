/*
 * Broadcast receiver that records in a static flag whether the last system-dialog close was caused
 * by the home key.
 */
package com.peldavan.client.sdk.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peldavan.client.sdk.core.util.LogUtil;

/**
 * 监听关闭系统对话框的广播，记录用户是否按了Home键离开（此时不做后台运行提示）
 */
public class HomeKeyEventReceiver extends BroadcastReceiver {

	private static final String TAG = "HomeKeyEventReceiver";

	/**
	 * 最近一次关闭系统对话框的原因是否为Home键
	 */
	public static boolean isHomeKey = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
			String reason = intent.getStringExtra("reason");
			LogUtil.d(TAG, "reason:" + reason);
			// Overwritten on every such broadcast: any other reason, or none, sets it back to
			// false.
			isHomeKey = "homekey".equals(reason);
		}
	}
}
