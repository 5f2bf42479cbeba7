package com.peldavan.client.sdk.network.okhttp.callback;

import java.io.InputStream;

/**
 * 返回流的请求回调
 */
public abstract class ResultStreamCallback extends ResultCallback<InputStream> {
}
