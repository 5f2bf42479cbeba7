/*
 * Routes a bridge call, named by class and method, to a plugin class found at run time. exec packs
 * the parameters and callback into a PluginEntity, and invoke adds the web view and an activity,
 * then calls the target reflectively on a fresh instance each time.
 */
package com.peldavan.client.sdk.framework.web;

import android.app.Activity;

import com.peldavan.client.sdk.framework.callback.WVJBResponseCallback;
import com.peldavan.client.sdk.framework.entity.PluginEntity;
import com.peldavan.client.sdk.framework.intf.PluginInterface;
import com.peldavan.client.sdk.framework.util.PluginParamsVerify;
import com.peldavan.client.sdk.framework.util.WebLog;

import java.lang.reflect.Method;

public class CSIIPlugin implements PluginInterface {
	private CSIIWebView webView = null;
	private Activity activity = null;

	private static final String TAG = "WebBridge-CSIIPlugin";

	public void initialize(CSIIWebView webView) {
		this.webView = webView;
	}

	public void initialize(Activity activity) {
		this.activity = activity;
	}

	public void exec(String className, String methodName,
			Object module_params, WVJBResponseCallback callback) {
		if (module_params != null) {
			WebLog.d(TAG, "exec-------className:" + className
					+ ",methodName:" + methodName + ",params:" + module_params.toString()
					+ ",callback:" + callback);
		} else {
			WebLog.d(TAG, "exec-------className:" + className
					+ ",methodName:" + methodName + ",params:" + module_params
					+ ",callback:" + callback);
		}

		PluginEntity entity = new PluginEntity();
		entity.setParams(module_params);
		entity.setCallback(callback);

		invoke(className, methodName, entity);

	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void invoke(String className, String methodName,
			PluginEntity entity) {
		WebLog.d(TAG, "invoke----" + className + "--" + methodName + "--"
				+ entity);
		entity.setWebView(webView);
		// Without a web view, the activity from initialize(Activity) is used; otherwise the web
		// view's own activity wins.
		if (webView == null) {
			entity.setActivity(activity);
		} else {
			entity.setActivity(webView.getActivity());
		}

		// Returns without calling the callback when the verifier rejects the entity.
		if (PluginParamsVerify.isEntityNULL(TAG, entity))
			return;

		// Instantiate the plugin class by name and call its method taking a PluginEntity
		try {
			Class worker = Class.forName(className);
			Object workerObject = worker.newInstance();
			// Only methods declared on that class itself with one PluginEntity parameter match;
			// setAccessible lets private ones run.
			Method method_default = workerObject.getClass()
					.getDeclaredMethod(methodName,
							new Class[] { PluginEntity.class });
			method_default.setAccessible(true);
			method_default.invoke(workerObject, new Object[] { entity });
		} catch (Exception e) {
			if (e.getMessage() == null) {
				WebLog.e(TAG, "invoke---" + e.getLocalizedMessage());
			} else {
				WebLog.e(TAG, "invoke---" + e.getMessage());
			}
			e.printStackTrace();
		}
	}

}
