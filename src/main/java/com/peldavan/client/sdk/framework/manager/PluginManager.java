/*
 * Routes a call to a plugin picked by tag: on first use the plugin is created through PluginUtil
 * and cached in a static map, and later calls reuse it after initializing it with the current
 * activity. exec receives the class name PluginUtil derives from the tag, and a null result
 * reaches the callback as an empty string.
 */
package com.peldavan.client.sdk.framework.manager;

import android.app.Activity;

import com.peldavan.client.sdk.framework.callback.PluginCallBack;
import com.peldavan.client.sdk.framework.callback.WVJBResponseCallback;
import com.peldavan.client.sdk.framework.intf.PluginInterface;
import com.peldavan.client.sdk.framework.util.PluginUtil;
import com.peldavan.client.sdk.framework.util.WebLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 插件管理对象
 */
public class PluginManager {
    private static final String TAG = "PluginManager";
    private static PluginManager pluginManager = null;
    /**
     * Shared by all callers, keyed by tag.
     */
    private static Map<String, PluginInterface> plugins = new HashMap<String,PluginInterface>();
    public static PluginManager getInstance() {
        if (pluginManager == null){
            pluginManager = new PluginManager();
        }
        return pluginManager;
    }

    public void callHandler(final Activity activity,String tag, String action, Object options, final PluginCallBack callBack){
        PluginInterface pluginInterface = null;
        // Only the reuse path calls initialize here; a newly created plugin is used as PluginUtil
        // returns it.
        if (plugins.get(tag)!=null){
            pluginInterface = plugins.get(tag);
            pluginInterface.initialize(activity);
        } else {
            pluginInterface = PluginUtil.getInstance().getPluginInstance(activity, tag);
            // A failed creation stores null, so plugins.get returns null on the next call and
            // creation is tried again.
            plugins.put(tag, pluginInterface);
        }
        if(pluginInterface == null){
            WebLog.e(TAG, "插件对象创建失败，请确认插件路径配置正确！");
            if(callBack != null){
                // The failure message goes to the callback; no exec happens.
                callBack.onField("插件对象创建失败，请确认插件路径配置正确！");
            }
            return;
        }
        if(callBack != null){
            pluginInterface.exec(PluginUtil.getInstance().getClassName(tag), action, options, new WVJBResponseCallback() {
                @Override
                public void callback(Object data) {
                    // Callers never receive null: for example, a plugin answering null gives
                    // onResult("").
                    if(data != null){
                        callBack.onResult(data);
                    } else {
                        callBack.onResult("");
                    }
                }
            });
        } else {
            // With no callback, the plugin gets a null response callback.
            pluginInterface.exec(PluginUtil.getInstance().getClassName(tag), action, options, null);
        }
    }
}
