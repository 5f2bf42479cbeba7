/*
 * Guard checks a plugin runs before starting its flow; each logs an error under the caller's tag
 * when it fails.
 */
package com.peldavan.client.sdk.framework.util;

import android.app.Activity;

import com.peldavan.client.sdk.framework.entity.PluginEntity;
import com.peldavan.client.sdk.framework.intf.ActivityInterface;

/**
 * 插件参数校验
 */
public class PluginParamsVerify {

	/** entity或其activity为空时返回true */
	public static boolean isEntityNULL(String tag, PluginEntity entity) {
		if (entity == null || entity.getActivity() == null) {
			WebLog.e(tag, "PluginEntity或Activity为空，流程终止！");
			return true;
		}
		return false;
	}

	/** activity不为空且实现了ActivityInterface时返回true */
	public static boolean isActivityInterface(String tag, Activity activity) {
		// instanceof is false for null, so a null activity also fails this check and is logged.
		if (activity instanceof ActivityInterface)
			return true;
		WebLog.e(tag, "Activity为空或未实现ActivityInterface接口！");
		return false;
	}
}
