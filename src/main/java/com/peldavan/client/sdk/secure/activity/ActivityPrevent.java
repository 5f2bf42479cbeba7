package com.peldavan.client.sdk.secure.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 前后台判断：统计应用中已onStart而未onStop的Activity个数
 */
public class ActivityPrevent {

	public interface TaskStatusListener {
		void taskStatusChanged(boolean isBackground);
	}

	private static Application application;
	private static int startedCount = 0;

	/**
	 * 在应用上注册一次生命周期监听，须在Activity的onStart之前调用
	 */
	public static void watch(Activity activity) {
		Application app = activity.getApplication();
		if (app == application)
			return;
		application = app;
		startedCount = 0;
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityStarted(Activity activity) {
				startedCount++;
			}

			@Override
			public void onActivityStopped(Activity activity) {
				// 监听注册前已启动的Activity停止时不计
				if (startedCount > 0)
					startedCount--;
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	/**
	 * 应用是否有Activity处于前台
	 */
	public static boolean isForeground() {
		return startedCount > 0;
	}
}
