/*
 * Static list of created activities in creation order; callers add and remove them, and
 * getTopActivity picks the newest one that is not finishing.
 */
package com.peldavan.client.sdk.core.util;

import android.app.Activity;

import com.peldavan.client.sdk.secure.activity.ActivityPrevent;

import java.util.ArrayList;

/**
 * 已创建的Activity列表（按创建顺序）
 */
public class ActivityUtil {

	private static final ArrayList<Activity> activities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		activities.add(activity);
		// 在Activity的onStart之前开始统计前后台
		ActivityPrevent.watch(activity);
	}

	public static void delActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 最新创建且未结束的Activity，没有时返回null
	 */
	public static Activity getTopActivity() {
		for (int i = activities.size() - 1; i >= 0; i--) {
			// Finishing ones are skipped even though they stay in the list until delActivity
			// removes them.
			if (!activities.get(i).isFinishing())
				return activities.get(i);
		}
		return null;
	}
}
