/*
 * Base callback for network requests. The constructor works out the type argument T from the
 * subclass declaration, so OkHttpClientManager can decide whether to hand back the raw body or
 * parse it with Gson. onAfter is meant to run after either onResponse or onError.
 */
package com.peldavan.client.sdk.network.okhttp.callback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Request;

/**
 * 请求结果回调；T为响应类型（String直接返回响应体，其他类型由Gson解析）
 */
public abstract class ResultCallback<T> {

	/** 子类声明的泛型类型 **/
	public final Type mType;

	public ResultCallback() {
		// Walks up plain Class superclasses until a parameterized one is found. For class A
		// extends ResultBitmapCallback: A, then ResultBitmapCallback, whose generic superclass is
		// ResultCallback<Bitmap>, so mType becomes Bitmap. An anonymous new ResultCallback<Foo>()
		// {} resolves to Foo in one step.
		Type type = getClass().getGenericSuperclass();
		while (type instanceof Class && type != ResultCallback.class) {
			type = ((Class<?>) type).getGenericSuperclass();
		}
		// A raw subclass stops the loop at ResultCallback.class itself and falls back to String.
		mType = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : String.class;
	}

	public abstract void onError(Request request, Exception e);

	public abstract void onResponse(T response);

	/** 请求结束后调用 **/
	public void onAfter() {
	}

	/**
	 * 下载进度
	 * 
	 * @param progress 已读取的比例0~1
	 * @param done 是否读取完毕
	 */
	public void downloadProgress(float progress, boolean done) {
	}
}
