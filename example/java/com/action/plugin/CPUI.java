/*
 * Plugin whose StartUI opens the Main_Home screen on the index page of the cached main package,
 * under the current Constant.Ip.
 */
package com.action.plugin;

import com.peldavan.client.sdk.core.base.BaseActivity;
import com.peldavan.client.sdk.core.control.Controller;
import com.peldavan.client.sdk.core.util.Constant;
import com.peldavan.client.sdk.framework.entity.PluginEntity;
import com.peldavan.client.sdk.framework.util.WebLog;
import com.peldavan.client.sdk.framework.web.CSIIPlugin;

/**
 * 界面插件：StartUI打开主界面，首页为缓存包main的index.html。
 */
public class CPUI extends CSIIPlugin {
	private final static String TAG = "CPUI";
	public static final String START_PAGE = "main/index.html";

	public void StartUI(PluginEntity entity) {
		WebLog.d(TAG, "StartUI");
		Controller.startAction((BaseActivity) entity.getActivity(), Constant.ACTION_LOGIN_FALSE, "Main_Home", Constant.Ip + START_PAGE, null);
		// The page's callback gets an empty result right after the screen start is requested, and
		// is skipped when the page gave none.
		if (entity.getCallback() != null)
			entity.getCallback().callback("");
	}
}
