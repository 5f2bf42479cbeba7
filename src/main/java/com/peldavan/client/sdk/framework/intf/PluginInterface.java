/*
 * Contract for plugins: each is initialized with a web view or activity, then exec runs an action
 * with options.
 */
package com.peldavan.client.sdk.framework.intf;

import android.app.Activity;

import com.peldavan.client.sdk.framework.callback.WVJBResponseCallback;
import com.peldavan.client.sdk.framework.web.CSIIWebView;

/**
 * 插件扩展接口类
 */
public interface PluginInterface {
    void initialize(CSIIWebView webView);

    /**
     * PluginManager calls this each time it reuses a cached plugin.
     */
    void initialize(Activity activity);
    /***
     * @param tag 唯一的标示
     */
    void exec(String tag, String action, Object options, WVJBResponseCallback responseCallback);
}
