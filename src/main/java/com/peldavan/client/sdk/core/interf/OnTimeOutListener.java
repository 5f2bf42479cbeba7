package com.peldavan.client.sdk.core.interf;

import android.app.Dialog;

/**
 * 回话过期回调接口
 *
 */
public interface OnTimeOutListener {

	/**
	 * 会话过期
	 */
	void onTimeOut(Dialog dialog);
}
