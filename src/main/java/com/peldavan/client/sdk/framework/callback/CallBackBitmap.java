/*
 * Callback interface that hands a Bitmap result back to its caller.
 */
package com.peldavan.client.sdk.framework.callback;

import android.graphics.Bitmap;

public interface CallBackBitmap {
	/**
	 * 回调用于返回图片
	 * @param bitmap
	 */
	void onResult(Bitmap bitmap);
}
