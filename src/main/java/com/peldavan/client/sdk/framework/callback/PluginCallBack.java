/*
 * Callback with two outcomes: onResult passes any object, onField passes a message string.
 */
package com.peldavan.client.sdk.framework.callback;

public interface PluginCallBack {

    /**
     * 回调用于返回通用对象
     */
    void onResult(Object resultdata);

    /**
     * 用于回调提示信息对象
     *
     * @param field
     */
    void onField(String field);

}
