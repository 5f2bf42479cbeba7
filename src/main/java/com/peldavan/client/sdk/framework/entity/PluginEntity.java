/*
 * Carries what one plugin call needs: its parameters, the response callback, the web view, that
 * view's Activity, and the Activity viewed as ActivityInterface. Setting the web view also sets
 * the activity from it when the view has one. Setting the activity fills actInterface only when
 * the activity implements ActivityInterface.
 */
package com.peldavan.client.sdk.framework.entity;

import android.app.Activity;

import com.peldavan.client.sdk.framework.callback.WVJBResponseCallback;
import com.peldavan.client.sdk.framework.intf.ActivityInterface;
import com.peldavan.client.sdk.framework.util.WebLog;
import com.peldavan.client.sdk.framework.web.CSIIWebView;

public class PluginEntity {

    private Object params = "";
    private WVJBResponseCallback callback = null;
    private CSIIWebView webView = null;
    private Activity activity = null;
    private ActivityInterface actInterface = null;

    public Object getParams() {
        // A null parameter object is returned as "", so callers get a non-null value.
        if (params == null) {
            return "";
        }
        return params;
    }

    public void setParams(Object params) {
        this.params = params;
    }

    public WVJBResponseCallback getCallback() {
        return callback;
    }

    public void setCallback(WVJBResponseCallback callback) {
        this.callback = callback;
    }

    public CSIIWebView getWebView() {
        return webView;
    }

    public void setWebView(CSIIWebView webView) {
        this.webView = webView;
        // A null web view, or one without an activity, leaves the previously set activity in
        // place.
        if (webView != null) {
            if (webView.getActivity() != null) {
                setActivity(webView.getActivity());
            }
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
        // The activity must be non-null, since getClass is called on it. If it does not implement
        // ActivityInterface, the event is logged and any earlier actInterface is kept.
        if(ActivityInterface.class.isAssignableFrom(activity.getClass())){
            setActInterface((ActivityInterface)activity);
        } else {
            WebLog.d("PluginEntity","ActivityInterface接口转换失败，activity未实现ActivityInterface接口！");
        }
    }

    public ActivityInterface getActInterface() {
        return actInterface;
    }

    public void setActInterface(ActivityInterface actInterface) {
        this.actInterface = actInterface;
    }
}
