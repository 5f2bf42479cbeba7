/*
 * Returns values held by the hosting WebView to the page: GetActionId sends back its action id and
 * GetParams its params string. Each value is logged first and then passed to the callback
 * unchanged.
 */
package com.peldavan.client.sdk.framework.plugins;

import com.peldavan.client.sdk.framework.entity.PluginEntity;
import com.peldavan.client.sdk.framework.util.WebLog;
import com.peldavan.client.sdk.framework.web.CSIIPlugin;

public class CPVxHelper extends CSIIPlugin {
	private final static String TAG = "WebBridge-CPVxHelper";

	/**
	 * 获取ActionId
	 * 
	 * @param entity
	 */
	public void GetActionId(PluginEntity entity){
		WebLog.d(TAG, "getActionId");
		String actionid = entity.getWebView().getActionId();
		WebLog.d(TAG, "ActionId:"+actionid);
		// Without a callback function from the page the value cannot be returned, so only an error
		// is logged.
		if(entity.getCallback() != null){
			entity.getCallback().callback(actionid);
		}else{
			WebLog.e(TAG, "Callback为空，js未传回调function！");
		}
	}

	/**
	 * 获取参数的json串
	 * 
	 * @param entity
	 */
	public void GetParams(PluginEntity entity){
		WebLog.d(TAG, "GetParams");
		String params = entity.getWebView().getParams();
		WebLog.d(TAG, "Params:"+params);
		if(entity.getCallback() != null){
			entity.getCallback().callback(params);
		}else{
			WebLog.e(TAG, "Callback为空，js未传回调function！");
		}
	}
}
