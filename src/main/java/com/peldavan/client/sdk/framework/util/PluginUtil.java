/*
 * Creates plugin objects by identifier. getPluginInstance first loads the identifier-to-class map
 * from plugin.json once, then resolves the class name to the mapped entry, or else the default
 * package plus the identifier. It builds the class with its no-argument constructor and
 * initializes it with the activity. Failures in lookup or construction are logged and return null.
 */
package com.peldavan.client.sdk.framework.util;

import android.app.Activity;
import android.content.Context;

import com.peldavan.client.sdk.core.util.Util;
import com.peldavan.client.sdk.framework.intf.PluginInterface;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 插件工具：按标识查找插件类（assets/plugin.json 或默认插件包）并创建实例
 */
public class PluginUtil {
	private static final String TAG = "WebBridge-PluginUtil";
	private static final String PLUGIN_PACKAGE = "com.peldavan.client.sdk.framework.plugins.";
	private static PluginUtil pluginUtil = null;
	/** plugin.json中的 标识->类名，首次创建插件时读取一次 */
	private Map<String, String> classNames = null;

	public static PluginUtil getInstance() {
		if (pluginUtil == null) {
			pluginUtil = new PluginUtil();
		}
		return pluginUtil;
	}

	public String getClassName(String tag) {
		if (classNames != null && classNames.containsKey(tag))
			return classNames.get(tag);
		// An identifier Foo with no mapping resolves to the default plugins package followed by
		// Foo.
		return PLUGIN_PACKAGE + tag;
	}

	public PluginInterface getPluginInstance(Activity activity, String tag) {
		loadConfig(activity);
		String className = getClassName(tag);
		try {
			// The class needs an accessible no-argument constructor and must implement
			// PluginInterface; otherwise the exception is caught below and null is returned.
			PluginInterface plugin = (PluginInterface) Class.forName(className).getDeclaredConstructor().newInstance();
			plugin.initialize(activity);
			return plugin;
		} catch (Exception e) {
			WebLog.e(TAG, "插件创建失败：" + tag + "--" + className + "--" + e);
			return null;
		}
	}

	private synchronized void loadConfig(Context context) {
		if (classNames != null)
			return;
		// The map is set before parsing, so a missing or malformed file is not read again, and
		// entries parsed before an error stay in the map.
		classNames = new HashMap<String, String>();
		String config = Util.getAssetsString(context, "plugin.json");
		try {
			JSONObject json = new JSONObject(config);
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				classNames.put(key, json.getString(key));
			}
		} catch (Exception e) {
			WebLog.d(TAG, "未读取到plugin.json，使用默认插件路径：" + e.getMessage());
		}
	}
}
