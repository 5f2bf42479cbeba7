package com.peldavan.client.sdk.secure;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.widget.Toast;

import com.peldavan.client.sdk.core.receiver.HomeKeyEventReceiver;
import com.peldavan.client.sdk.core.util.Constant;
import com.peldavan.client.sdk.core.util.LogUtil;
import com.peldavan.client.sdk.secure.activity.ActivityPrevent;

/**
 * 安全检测：防截屏、模拟器检测、防后台运行
 */
public class SecureManager {

	private static final String TAG = "SecureManager";
	/** Activity停止后再判断前后台的延时 **/
	private static final long MONITOR_DELAY = 500;

	/**
	 * 防截屏
	 */
	public static void preventScreenShot(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
	}

	/**
	 * 根据设备信息和运营商判断是否模拟器
	 */
	public static boolean isEmulator(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operatorName = tm == null ? null : tm.getNetworkOperatorName();
		boolean isEmulator = Build.FINGERPRINT.startsWith("generic")
				|| Build.FINGERPRINT.startsWith("unknown")
				|| Build.MODEL.contains("google_sdk")
				|| Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for")
				|| Build.MANUFACTURER.contains("Genymotion")
				|| (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
				|| "google_sdk".equals(Build.PRODUCT)
				|| "sdk".equals(Build.PRODUCT)
				|| "Android".equals(operatorName);
		LogUtil.d(TAG, "isEmulator:" + isEmulator);
		return isEmulator;
	}

	/**
	 * Activity停止后检查应用是否已进入后台；进入后台时通知监听，并在需要时提示（按Home键离开的不提示）
	 */
	public static void monitorRunningTask(final Activity activity, final boolean needAlarm, final ActivityPrevent.TaskStatusListener listener) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (ActivityPrevent.isForeground())
					return;
				LogUtil.d(TAG, "应用进入后台运行");
				listener.taskStatusChanged(true);
				if (needAlarm && Constant.IsBackgroundHint && !HomeKeyEventReceiver.isHomeKey) {
					Toast.makeText(activity.getApplicationContext(), Constant.ALarmText, Toast.LENGTH_LONG).show();
				}
				HomeKeyEventReceiver.isHomeKey = false;
			}
		}, MONITOR_DELAY);
	}
}
