/*
 * Loading screen that shows a centred text, asks ActionControl to start initialising once its
 * activity exists, and closes its activity when the loading-finished notice comes back, answering
 * that notice's callback.
 */
package com.action.loading;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldavan.client.sdk.core.base.BaseActivity;
import com.peldavan.client.sdk.core.base.BaseFragment;
import com.peldavan.client.sdk.core.callback.ObserverCallback;
import com.peldavan.client.sdk.core.control.Controller;
import com.peldavan.client.sdk.core.util.Constant;
import com.peldavan.client.sdk.core.util.LogUtil;

/**
 * 加载页（Loading_SplashScreen）：显示后通知ActionControl初始化，收到Loading|Finish后关闭并回调。
 */
public class SplashScreenFragment extends BaseFragment {
	private static final String TAG = "SplashScreenFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView text = new TextView(getActivity());
		text.setGravity(Gravity.CENTER);
		text.setText("正在加载...");
		return text;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtil.d(TAG, "加载页就绪，开始初始化");
		// Empty parameter and no callback; the only reply this screen acts on is
		// NOTICE_LOADING_FINISH in noticeReceiver.
		Controller.sendNotification(activity, Constant.NOTICE_CONTROL_INIT, "", null);
	}

	@Override
	public void noticeReceiver(BaseActivity ctx, String cmd, String param, ObserverCallback callback) {
		// Any other notice is ignored; the callback, if given, gets an empty result only after the
		// finish was requested.
		if (Constant.NOTICE_LOADING_FINISH.equals(cmd)) {
			LogUtil.d(TAG, "初始化完成，关闭加载页");
			activity.FinishActivity();
			if (callback != null)
				callback.setResult("");
		}
	}
}
