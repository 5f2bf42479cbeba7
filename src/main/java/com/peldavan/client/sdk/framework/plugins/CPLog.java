/*
 * Forwards log messages from the web page to the native log under one tag: Debug writes the
 * entity's params at debug level and Error at error level.
 */
package com.peldavan.client.sdk.framework.plugins;

import com.peldavan.client.sdk.framework.entity.PluginEntity;
import com.peldavan.client.sdk.framework.util.WebLog;
import com.peldavan.client.sdk.framework.web.CSIIPlugin;

public class CPLog extends CSIIPlugin {
	public static final String TAG = "WebBridge-CPLog";

	/**
	 * debug
	 */
	public void Debug(PluginEntity entity){
		WebLog.d(TAG, entity.getParams().toString());
	}
	
	/**
	 * error
	 */
	public void Error(PluginEntity entity){
		WebLog.e(TAG, entity.getParams().toString());
	}
}
