package com.peldavan.client.sdk.framework.callback;

/**
 * Passes back a string result.
 */
public interface CallBackString {
	/**
	 * 回调用于返回字符串
	 * @param str
	 */
	void onResult(String str);
}
