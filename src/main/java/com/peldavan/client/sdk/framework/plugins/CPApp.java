/*
 * Exposes WebView and Activity controls to the H5 page: going back in history, clearing cache or
 * history, loading a URL, and finishing the activity. Where a callback is present, the page
 * receives "true" or "false" for GoBack and an empty string for the clearing calls.
 */
package com.peldavan.client.sdk.framework.plugins;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.peldavan.client.sdk.framework.entity.PluginEntity;
import com.peldavan.client.sdk.framework.util.WebLog;
import com.peldavan.client.sdk.framework.web.CSIIPlugin;

import java.util.List;

/**
 * APP功能实现类
 */
public class CPApp extends CSIIPlugin{

    private final static String TAG = "WebBridge-CPApp";

    /**
     * 返回上一个页面
     * @param entity
     */
    public void GoBack(PluginEntity entity){
        //如果网页可以后退
        if(entity.getWebView().canGoBack()){
            //后退，回调true
            entity.getWebView().goBack();
            // "true" is reported as soon as goBack is requested, not when the previous page
            // finishes loading.
            if(entity.getCallback() != null){
                entity.getCallback().callback("true");
            }
        }else{
            //不能后退，回调false
            if(entity.getCallback() != null){
                // At the start of history nothing happens, and the page gets "false".
                entity.getCallback().callback("false");
            }
        }
    }

    /**
     * 清理缓存
     * @param entity
     */
    public void ClearCache(PluginEntity entity){
        //清理缓存
        entity.getWebView().clearCache(true);
        // The true argument makes the WebView also delete its cached files on disk, not only the
        // in-memory cache.
        if(entity.getCallback() != null){
            entity.getCallback().callback("");
        }
    }

    /**
     * 清理历史记录
     * @param entity
     */
    public void ClearHistory(PluginEntity entity){
        //清理历史记录
        entity.getWebView().clearHistory();
        if(entity.getCallback() != null){
            entity.getCallback().callback("");
        }
    }

    /**
     *退出H5活动
     * @param entity
     */
    public  void Exit(PluginEntity entity){
        Activity activity = entity.getActivity();
        if(activity == null){
            // Without an activity, the call only logs and returns.
            WebLog.e(TAG, "Exit----Activity对象已经被销毁，为空！");
            return;
        }
        activity.finish();
    }

    /**
     * 加载Url
     * @param entity
     */
    public void LoadUrl(PluginEntity entity){
        //网页重定向
        if(entity.getParams() == null || "".equals(entity.getParams()) || "undefined".equals(entity.getParams())){
            // A rejected value is logged, using "null" in place of a null params, and nothing is
            // loaded.
            WebLog.e(TAG, "LoadUrl----Params参数不正确！"+(entity.getParams() == null?"null":entity.getParams().toString()));
            return;
        }
        // The params value is loaded as given, with no check on the URL's form.
        entity.getWebView().loadUrl(entity.getParams().toString());
    }

    /**
     * activity是否处于栈顶
     * @param mContext
     * @param activityClassName
     * @return
     */
    private boolean isActivityRunning(Context mContext, String activityClassName){
        // Looks at the most recent task only and compares its top activity by fully qualified
        // class name. If no task is returned, the result is false.
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> info = activityManager.getRunningTasks(1);
        if(info!=null&&info.size()>0)
        {
            ComponentName component = info.get(0).topActivity;
            if (activityClassName.equals(component.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
