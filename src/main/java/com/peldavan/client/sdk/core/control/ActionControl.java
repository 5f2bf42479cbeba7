/*
 * Drives app start-up. onCreate registers a receiver for ACTION_CLOSE_SYSTEM_DIALOGS, finishes a
 * duplicate launcher start, opens the loading page through Controller, clears the image cache and
 * calls the static ActivityMethod hook, which also receives onResume, onPause, onStop and
 * onDestroy. A "Control|Init" notification starts initialisation: debug mode succeeds after one
 * second, and otherwise init checks for an update and, unless the build is debug or native,
 * fetches menu data. Success seeds first-run favourites and opens the plugin UI once
 * "Loading|Finish" is acknowledged. "Control|Exit" and an "EXIT" from the update check finish the
 * activity and kill the process. Other failures show a dialog whose positive button does the same.
 */
package com.peldavan.client.sdk.core.control;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import com.peldavan.client.sdk.core.base.BaseActivity;
import com.peldavan.client.sdk.core.callback.ObserverCallback;
import com.peldavan.client.sdk.core.entity.ActionItem;
import com.peldavan.client.sdk.core.receiver.HomeKeyEventReceiver;
import com.peldavan.client.sdk.core.update.UpdateUtil;
import com.peldavan.client.sdk.core.util.ActivityUtil;
import com.peldavan.client.sdk.core.util.AlertUtil;
import com.peldavan.client.sdk.core.util.Constant;
import com.peldavan.client.sdk.core.util.MenuDataUtil;
import com.peldavan.client.sdk.core.util.NetWorkUtil;
import com.peldavan.client.sdk.framework.util.PhotoUtil;

import java.util.List;

public class ActionControl extends BaseActivity {
	public interface ActivityMethod{
		public void onCreate(Bundle savedInstanceState);
		public void onResume();
		public void onPause();
		public void onStop();
		public void onDestroy();
	}
	private HomeKeyEventReceiver receiver = new HomeKeyEventReceiver();
	/**
	 * A single hook shared by all instances and kept across them; null turns forwarding off.
	 */
	private static ActivityMethod activityMethod;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before the early returns, so unregisterReceiver in onDestroy always has a
		// matching registration.
		registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		if (isFinishing())
			return;
		//初始化
		if (!isTaskRoot()) {
            // When this activity is not the task root, a launcher start means a task already
            // exists, so this extra copy finishes instead of starting up again.
            Intent mainIntent = getIntent();
            String action = mainIntent.getAction();
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {

                finish();
                return;
            }
        }
		Controller.startAction(this,"F",Constant.ACTION_LOADING_START,"", null);//启动加载页
		PhotoUtil.getInstance().clearImageCache(this); //清除图片缓存
		if (activityMethod != null)
			activityMethod.onCreate(savedInstanceState);
	}

	public void init() {
		// Checks the app version against the server using the top activity; this runs after
		// "Control|Init" outside debug mode.
		UpdateUtil.getInstance().checkAppUpdate(ActivityUtil.getTopActivity(), Constant.Ip + "ClientVersionQry.do", new UpdateUtil.CheckUpdateCallBack() {
			@Override
			public void onSuccess(String s) {
				if (Constant.isDebug) {
					initSuccess();
				}  else if(Constant.isNative)
				{
					initSuccess();
				} else {
				//需要更新菜单数据
				NetWorkUtil.getInstance(baseAt).requestPost(Constant.Ip + "GetMenuData.do", 110, Constant.menuDataParams, new NetWorkUtil.ResultCallBack() {
					@Override
					public void onSuccess(Object result) {
						// Menu data is stored through MenuDataUtil before initSuccess; a null
						// result or a network error leads to initFailure with a message.
						if (result != null) {
							String strData = result.toString();

							MenuDataUtil.getInstance().setMenuData(strData);
							initSuccess();
						} else {
							initFailure("数据加载失败！");
						}
					}

					@Override
					public void onError(Object o) {
						initFailure("网络异常，请检查网络！");
					}
				});
				}
			}

			@Override
			public void onFaild(String message) {
				// "EXIT" from the update check closes the loading page first and kills the process
				// only when that page's receiver answers; any other message shows the failure
				// dialog.
				if ("EXIT".equals(message)) {
					Controller.sendNotification(ActionControl.this, "Loading|Finish", "", new ObserverCallback() {
						@Override
						public void setResult(Object obj) {
							FinishActivity();
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					});
				} else {
					initFailure(message);
				}
			}
		});
	}

	public void initSuccess() {
		// Runs only while the "is_not_first_start" flag is unset. Each first favourite gets a flag
		// and the next position: with "index" at 0 and favourites A and B, A_index becomes 1,
		// B_index becomes 2 and "index" becomes 2.
		if (!sharedPreUtil.getState("is_not_first_start")) {
			sharedPreUtil.setState("is_not_first_start", true);
			List<ActionItem> actionItems = MenuDataUtil.getInstance().getFirstFavoriteList(baseAt);
			for (ActionItem item : actionItems) {
				sharedPreUtil.setState(item.getMenuId(), true);
				int index = sharedPreUtil.getInt("index");
				sharedPreUtil.setInt(item.getMenuId() + "_index", index + 1);
				sharedPreUtil.setInt("index", index + 1);
			}
		}

		// The plugin UI starts only after the loading page's receiver calls back.
		Controller.sendNotification(this, "Loading|Finish", "", new ObserverCallback() {
			@Override
			public void setResult(Object obj) {
				Controller.startAction(baseAt,"F",Constant.PLUGIN_UI_START,"",null);
			}
		});
	}

	public void initFailure(final String message) {
		// Only the positive button exits, through the same acknowledged "Loading|Finish" path; the
		// negative button does nothing.
		AlertUtil.ShowHintDialog(ActivityUtil.getTopActivity(), "退出", "提示", message, new AlertUtil.AlertCallBack() {
			@Override
			public void onPositive() {
				Controller.sendNotification(ActionControl.this, "Loading|Finish", "", new ObserverCallback() {
					@Override
					public void setResult(Object obj) {
						FinishActivity();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				});
			}

			@Override
			public void onNegative() {
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		if (activityMethod != null)
			activityMethod.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (activityMethod != null){
			activityMethod.onResume();
		}
	}
	@Override
	public void noticeReceiver(BaseActivity ctx, String cmd, String param,
			ObserverCallback callback) {
		if ("Control|Exit".equals(cmd)) {
            FinishActivity();
            android.os.Process.killProcess(android.os.Process.myPid());
        } else if ("Control|Init".equals(cmd)) {
            if (Constant.isDebug) {
                // Debug builds skip the network and succeed after 1000 ms, posted on the calling
                // thread's Looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initSuccess();
                    }
                }, 1000);
            } else {
                init();
            }
        }
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (activityMethod != null)
			activityMethod.onPause();
	}
	@Override
	protected void onStop() {
		super.onStop();
		if (activityMethod != null)
			activityMethod.onStop();
	}

	/**
	 * Replaces any earlier hook; because the field is static, the hook also applies to later
	 * instances.
	 */
	public static void setActivityMethod(ActivityMethod activityMethod){
		ActionControl.activityMethod = activityMethod;
	}
}
