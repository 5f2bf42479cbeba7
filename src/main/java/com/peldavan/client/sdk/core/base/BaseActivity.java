/*
 * Base class for the SDK's screens that connects each activity to the Controller notification bus:
 * onCreate registers an observer that forwards every delivered command to the subclass's
 * noticeReceiver, and onDestroy unregisters it. onCreate may also apply screen-capture prevention
 * and run an emulator check. It then passes the activity to ActivityUtil and builds a loading
 * dialog with a timeout. onStop and onResume share isBack and backTime, so returning from the
 * background sends "Global|Awake" with the elapsed time. The remaining helpers start activities
 * with result callbacks, interpret server reply codes, log out and look up resource ids by name.
 */
package com.peldavan.client.sdk.core.base;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.peldavan.client.sdk.core.callback.IntentCallBack;
import com.peldavan.client.sdk.core.callback.ObserverCallback;
import com.peldavan.client.sdk.core.control.Controller;
import com.peldavan.client.sdk.core.interf.ControlObserver;
import com.peldavan.client.sdk.core.interf.OnTimeOutListener;
import com.peldavan.client.sdk.core.util.ActivityUtil;
import com.peldavan.client.sdk.core.util.AlertUtil;
import com.peldavan.client.sdk.core.util.Constant;
import com.peldavan.client.sdk.core.util.ImageUtil;
import com.peldavan.client.sdk.core.util.LogUtil;
import com.peldavan.client.sdk.core.util.NetWorkUtil;
import com.peldavan.client.sdk.core.util.SharedPreUtil;
import com.peldavan.client.sdk.core.view.AlertDialog;
import com.peldavan.client.sdk.framework.callback.CallBackIntent;
import com.peldavan.client.sdk.framework.permission.PermissionManager;
import com.peldavan.client.sdk.framework.web.CSIIActivity;
import com.peldavan.client.sdk.secure.SecureManager;
import com.peldavan.client.sdk.secure.activity.ActivityPrevent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends CSIIActivity {

	private static final String TAG = "BaseActivity";
	/**
	 * This activity as seen by the helpers and anonymous callbacks; it is assigned first in
	 * onCreate and set to null in onDestroy.
	 */
	public BaseActivity baseAt;
	public SharedPreUtil sharedPreUtil;
	/**
	 * Loading dialog built in onCreate and installed through setMaskDialog; onDestroy hides it.
	 */
	public AlertDialog dialog = null;
	/**
	 * Target of the dialog's timeout. The dialog's own listener reads this field when the timeout
	 * fires, so it may be set after onCreate, and null means timeouts are ignored.
	 */
	private OnTimeOutListener onTimeOutListener;

	public View view;
	/**
	 * Receives each command that Controller delivers to this activity's observer, together with
	 * its parameter and an optional reply callback.
	 */
	public abstract void noticeReceiver(BaseActivity ctx, String cmd, String param, ObserverCallback callback);
	/**
	 * Set by the background monitor registered in onStop; onResume uses it once to send
	 * "Global|Awake" and then clears it.
	 */
	private boolean isBack = false;
	private long backTime = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseAt = this;

		// An intent that only brought an existing instance to the front ends this instance before
		// any registration, so subclasses see isFinishing() true after super.onCreate.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
			return;
		}

		if (Constant.IsPreventScreenShot) {//防截屏
			SecureManager.preventScreenShot(this);
		}
		if(Constant.IsEmulatorCheck){//模拟器检测
			// The emulator test runs only once READ_PHONE_STATE is granted; a denial skips it
			// without any notice.
			checkPermission(new String[]{Manifest.permission.READ_PHONE_STATE}, new PermissionManager.AsynMethodListener() {
				@Override
				public void executeMethod(Object... params) {
					//当前手机是否是模拟器
					boolean isEmulator = SecureManager.isEmulator(baseAt);
					if(isEmulator)
						Controller.sendNotification(baseAt,"Secure|IsEmulator","",null);
				}

				@Override
				public void onDenied(ArrayList<String> permissions) {

				}
			});

		}

		ActivityUtil.addActivity(baseAt);
		sharedPreUtil = new SharedPreUtil(baseAt);
		AlertDialog.setRoundSource(Constant.AlertImgRoundId, Constant.AlertImgBgId);
		// When the dialog times out after Constant.timeout, the event goes to whatever
		// onTimeOutListener holds at that moment.
		dialog = AlertDialog.createAlertDialog(baseAt, "正在加载中...", Constant.timeout, new OnTimeOutListener() {
			@Override
			public void onTimeOut(Dialog dialog) {
				if (onTimeOutListener != null)
					onTimeOutListener.onTimeOut(dialog);
			}
		});
		setMaskDialog(dialog);

		// Root of the content set by setContentView, which is the android.R.id.content frame.
		view = getWindow().getDecorView().findViewById(android.R.id.content);

		// Pairs with unregisterObserver in onDestroy; from here on, noticeReceiver gets Controller
		// notifications.
		Controller.registerObserver(observer);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(isBack)
		{
			// Sends the time spent in the background, in milliseconds, as a string; leaving at
			// 10000 ms and resuming at 25000 ms sends "15000".
			Controller.sendNotification(baseAt,"Global|Awake",(System.currentTimeMillis()-backTime)+"",null);
			isBack = false;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (Constant.IsTaskBackgrounderCheck){//判断当前应用程序处于前台还是后台
			// The listener records every status change with its time, not only moves to the
			// background, but only the background case sends "Secure|TaskBackgrounder".
			SecureManager.monitorRunningTask(this, Constant.needAlarm, new ActivityPrevent.TaskStatusListener() {
				@Override
				public void taskStatusChanged(boolean isBackground) {
					isBack=isBackground;
					backTime =System.currentTimeMillis();
					if (isBackground)
						Controller.sendNotification(baseAt,"Secure|TaskBackgrounder","",null);
				}
			});
		}
	}

	public void setOnTimeOutListener(OnTimeOutListener onTimeOutListener) {
		this.onTimeOutListener = onTimeOutListener;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the dialog and undoes the observer and ActivityUtil registrations from onCreate
		// before dropping baseAt.
		hideMaskDialog();
		Controller.unregisterObserver(observer);
		ActivityUtil.delActivity(baseAt);
		baseAt = null;
	}

	public void StartActivity(Class<?> clazz, Bundle bundle) {
		Intent intent = new Intent(baseAt, clazz);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	/**
	 * Uses the callback form of startActivityForResult from CSIIActivity; with a null callBack the
	 * result is dropped.
	 */
	public void startAcForResult(Intent intent, final IntentCallBack callBack) {
		startActivityForResult(intent, new CallBackIntent() {

			@Override
			public void onResult(Intent data) {
				if (callBack != null) {
					callBack.onIntent(data);
				}
			}
		});
	}

	public void startAcForResult(Class<?> clazz, Bundle bundle,
								 IntentCallBack callBack) {
		Intent intent = new Intent(baseAt, clazz);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startAcForResult(intent, callBack);
	}

	/**
	 * Hands the result intent to setActivityResultCallback, putting an empty intent in place of
	 * null so a non-null intent is always passed on.
	 */
	public void forResult(Intent intent) {
		if (intent == null) {
			intent = new Intent();
		}
		setActivityResultCallback(intent);
	}

	public void FinishActivity() {
		finish();
	}

	//检查回调报文
	public boolean checkResponse(JSONObject jsonData) throws JSONException {
		if (jsonData == null) {
			return false;
		}
		// Returns true only when "_RejCode" is "000000". "999999" shows a hint dialog, "888888"
		// shows a toast and logs out, and any other code shows a generic toast and logs an error;
		// all three return false. A missing "_RejCode" throws JSONException instead.
		String RejCode = jsonData.getString("_RejCode");
		if ("000000".equals(RejCode)) {
			return true;
		} else if ("999999".equals(RejCode)) {
			String errorMsg = "交易失败！";
			// getJSONArray throws if "jsonError" is absent. The message comes from the first
			// element's "_exceptionMessage" when that is non-empty; otherwise the default text
			// stays.
			JSONArray jsonError = jsonData.getJSONArray("jsonError");
			if (jsonError != null && jsonError.length() > 0) {
				JSONObject jobj = jsonError.getJSONObject(0);
				if (jobj != null) {
					if (!"".equals(jobj.getString("_exceptionMessage"))) {
						errorMsg = jobj.getString("_exceptionMessage");
					}
				}
			}
			AlertUtil.ShowHintDialog(baseAt, errorMsg, null);
			return false;
		} else if ("888888".equals(RejCode)) {
			String errorMsg = "交易失败！";
			JSONArray jsonError = jsonData.getJSONArray("jsonError");
			if (jsonError != null && jsonError.length() > 0) {
				JSONObject jobj = jsonError.getJSONObject(0);
				if (jobj != null) {
					if (!"".equals(jobj.getString("_exceptionMessage"))) {
						errorMsg = jobj.getString("_exceptionMessage");
					}
				}
			}
			Toast.makeText(baseAt, errorMsg + ",请从新登录！", Toast.LENGTH_LONG).show();
			// The toast adds a prompt to log in again, then logout clears the session state.
			logout();
			return false;
		} else {
			Toast.makeText(baseAt, "服务器返回报文出错!", Toast.LENGTH_LONG).show();
			LogUtil.e(TAG, "报文解析失败，报文格式不正确！");
			return false;
		}
	}

	public void logout() {
		// Clears the login flag and the network cookies, then broadcasts "Global|Logout" to the
		// registered observers.
		Constant.isLogin = false;
		NetWorkUtil.getInstance(baseAt).clearCookies();
		Controller.sendNotification(baseAt, "Global|Logout", "", null);
	}

	public void setControlBg(View view) {
		// Only bitmap backgrounds are replaced, with a state-list drawable from ImageUtil; any
		// other background is left as it is.
		if (view.getBackground() != null
				&& view.getBackground() instanceof BitmapDrawable) {
			view.setBackgroundDrawable(ImageUtil.getInstance()
					.getStateListDrawable(view.getBackground()));
		}
	}

	public int getDrawableId(String drawableName) {
		// These lookups resolve a resource by name in this app's package; getIdentifier returns 0
		// when no resource of that name and type exists.
		return baseAt.getResources().getIdentifier(drawableName, "drawable", baseAt.getPackageName());
	}

	public int getId(String idString) {
		return baseAt.getResources().getIdentifier(idString, "id", baseAt.getPackageName());
	}

	public int getLayoutId(String layoutName) {
		return baseAt.getResources().getIdentifier(layoutName, "layout", baseAt.getPackageName());
	}

	public int getAnimId(String animName) {
		return baseAt.getResources().getIdentifier(animName, "anim", baseAt.getPackageName());
	}

	public int getResourcesId(Context ctx, String valueName, String type) {
		// The same lookup for any resource type, made against the given context's package.
		return ctx.getResources().getIdentifier(valueName, type, ctx.getPackageName());
	}

	/**
	 * 系统回调监听
	 */
	private ControlObserver observer = new ControlObserver() {
		// Forwards every notification to noticeReceiver.
		@Override
		public void execute(BaseActivity ctx, String cmd, String param,
				ObserverCallback callback) {
			noticeReceiver(ctx, cmd, param, callback);
		}
	};
}
