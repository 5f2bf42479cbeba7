/*
 * Opens native screens and the system browser for calls coming from the H5 page. StartNativeAction
 * reads a JSON params object and resolves the ClassName field to an Activity class. It copies the
 * Data, Url, Title and Id fields into the intent as extras. When the entity carries a callback, it
 * starts that screen through ActivityInterface so that a returned Data extra can be passed back to
 * the page.
 */
package com.peldavan.client.sdk.framework.plugins;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.peldavan.client.sdk.framework.callback.CallBackIntent;
import com.peldavan.client.sdk.framework.entity.PluginEntity;
import com.peldavan.client.sdk.framework.intf.ActivityInterface;
import com.peldavan.client.sdk.framework.util.PluginParamsVerify;
import com.peldavan.client.sdk.framework.util.WebLog;
import com.peldavan.client.sdk.framework.web.CSIIPlugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动跳转实现类
 */
public class CPAction extends CSIIPlugin {

    /**
     * 日志标识
     */
    public final static String TAG = "WebBridge-Action";

    /**
     * 跳转类名标签
     */
    public final static String ClassName = "ClassName";

    /**
     * 跳转原生活动
     * @param entity
     */
    public void StartNativeAction(PluginEntity entity) {

        // The activity must implement ActivityInterface, because results come back only through
        // its startActivityForResult. If it does not, the call ends without starting anything or
        // invoking the callback.
        Activity activity = entity.getActivity();
        //Activity对象不存在，或未实现ActivityInterface
        if (!PluginParamsVerify.isActivityInterface(TAG, activity)) {
            return;
        }

        //获取实现ActivityInterface接口的对象
        ActivityInterface aInterface = (ActivityInterface) activity;

        //解析H5传递的参数
        String params = entity.getParams().toString();
        // Every field starts empty. optString also returns an empty string for a missing key, so
        // an absent key just leaves that extra off the intent.
        String className = "";
        String data = "";
        String url = "";
        String title = "";
        String id = "";
        try {
            JSONObject json = new JSONObject(params);
            className = json.optString("ClassName");
            data = json.optString("Data");
            url = json.optString("Url");
            title = json.optString("Title");
            id = json.optString("Id");
        } catch (JSONException e) {
            // If parsing fails, className stays empty. The class lookup below then fails, and the
            // only trace is a log line.
            WebLog.d(TAG, "js报文解析错误，错误信息：" + e.getMessage());
        }
        try {
            //设置Intent，跳转到已有类名的Activity
            Intent intent = new Intent().setClass(activity, Class.forName(className));
            // An extra is added only when its value is non-empty. For example,
            // {"ClassName":"a.B","Title":"T"} gives an intent that carries only Title.
            if(data != null && !"".equals(data)){
                intent.putExtra("Data", data);
            }
            if(url != null && !"".equals(url)){
                intent.putExtra("Url", url);
            }
            if(title != null && !"".equals(title)){
                intent.putExtra("Title", title);
            }
            if(id != null && !"".equals(id)){
                intent.putExtra("Id", id);
            }

            //如果回调为空，则直接跳转；如果回调不为空，则调用startActivityForResult方法
            if (entity.getCallback() == null) {
                // With no callback, the screen is started directly and nothing is reported back to
                // the page.
                activity.startActivity(intent);
            } else {
                aInterface.startActivityForResult(intent, new CallBackIntent() {

                    @Override
                    public void onResult(Intent data) {
                        //获取返回的报文
                        String sData = "";
                        if (data != null && data.getExtras() != null) {
                            // The page hears back only when the result carries a non-empty Data
                            // string extra. A null result, missing extras or an empty Data means
                            // the callback never fires.
                            sData = data.getExtras().getString("Data");
                        }
                        //将报文传给H5
                        if (sData != null && !"".equals(sData)) {
                            entity.getCallback().callback(sData);
                        }
                    }
                });
            }
        } catch (ClassNotFoundException e) {
            WebLog.d(TAG, "ClassNotFoundException:" + className);
        }
    }

    /**
     * 跳转系统浏览器
     * @param entity
     */
    public void StartSystemBrowserAction(PluginEntity entity) {
        if(entity.getActivity() == null){
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The whole params value is used as the URI, so the page must pass a plain address rather
        // than JSON.
        intent.setData(Uri.parse(entity.getParams().toString()));
        //页面传来的地址只交给可从浏览器打开的应用
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        entity.getActivity().startActivity(intent);
    }
}
