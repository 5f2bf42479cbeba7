package com.peldavan.client.sdk.network.okhttp.callback;

import android.graphics.Bitmap;

/**
 * 返回Bitmap的请求回调
 */
public abstract class ResultBitmapCallback extends ResultCallback<Bitmap> {
}
