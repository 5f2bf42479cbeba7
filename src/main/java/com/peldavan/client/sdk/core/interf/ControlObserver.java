package com.peldavan.client.sdk.core.interf;

import com.peldavan.client.sdk.core.base.BaseActivity;
import com.peldavan.client.sdk.core.callback.ObserverCallback;

/**
 * 页面控制观察者接口
 *
 */
public interface ControlObserver {
	
	/**
	 * 回调接口执行方法
	 * @param control  Activity  主页面
	 * @param key  标识
	 * @param obj 参数
	 * @param callback 结果回调
	 */
	void execute(BaseActivity control, String key, String obj, ObserverCallback callback);
}
