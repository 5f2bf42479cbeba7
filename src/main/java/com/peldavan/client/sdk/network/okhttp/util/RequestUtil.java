/*
 * Singleton factory for OkHttp requests: GET with query parameters, POST as a form or as JSON, and
 * multipart file upload. Each method goes through builder, which sets the url, the tag matched by
 * OkHttpClientManager.cancelTag, and the headers. It only builds requests; OkHttpClientManager
 * runs them.
 */
package com.peldavan.client.sdk.network.okhttp.util;

import com.peldavan.client.sdk.network.okhttp.callback.ResultCallback;

import java.io.File;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 构造GET、POST（表单/JSON）及文件上传请求
 */
public class RequestUtil {

	private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
	/**
	 * Every uploaded file is sent as generic binary, whatever its real type.
	 */
	private static final MediaType STREAM = MediaType.get("application/octet-stream");
	private static RequestUtil requestUtil = null;

	public static synchronized RequestUtil getInstance() {
		if (requestUtil == null) {
			requestUtil = new RequestUtil();
		}
		return requestUtil;
	}

	/**
	 * GET请求，参数拼接在url中
	 */
	public Request getRequestForGet(String url, Object tag, Map<String, String> params, Map<String, String> headers) {
		// HttpUrl.get throws IllegalArgumentException on a url it cannot parse. Parameters are
		// encoded and appended after any query already in the url. params must be non-null here
		// and in the form and upload methods; headers may be null.
		HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			urlBuilder.addQueryParameter(e.getKey(), e.getValue());
		}
		return builder(urlBuilder.build().toString(), tag, headers).get().build();
	}

	/**
	 * POST表单请求
	 */
	public Request getRequestForPost(String url, Object tag, Map<String, String> params, Map<String, String> headers) {
		FormBody.Builder body = new FormBody.Builder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			// FormBody URL-encodes each field, in the map's iteration order.
			body.add(e.getKey(), e.getValue());
		}
		return builder(url, tag, headers).post(body.build()).build();
	}

	/**
	 * POST请求，请求体为JSON字符串
	 */
	public Request getRequestForPost(String url, Object tag, String json, Map<String, String> headers) {
		// The given media type carries charset=utf-8, so the JSON string is encoded as UTF-8.
		return builder(url, tag, headers).post(RequestBody.create(json, JSON)).build();
	}

	/**
	 * 文件上传（multipart/form-data）
	 */
	public Request getRequestForUpload(String url, Object tag, Map<String, String> params, Map<String, String> headers,
			Map<String, File> files, ResultCallback callback) {
		// The FORM type makes the body multipart/form-data.
		MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
		for (Map.Entry<String, String> e : params.entrySet()) {
			body.addFormDataPart(e.getKey(), e.getValue());
		}
		if (files != null) {
			for (Map.Entry<String, File> e : files.entrySet()) {
				// The map key is the field name and the file's own name is the filename; the file
				// is read when the request is sent, not here.
				body.addFormDataPart(e.getKey(), e.getValue().getName(), RequestBody.create(e.getValue(), STREAM));
			}
		}
		return builder(url, tag, headers).post(body.build()).build();
	}

	private Request.Builder builder(String url, Object tag, Map<String, String> headers) {
		Request.Builder builder = new Request.Builder().url(url).tag(tag);
		if (headers != null) {
			for (Map.Entry<String, String> e : headers.entrySet()) {
				// header() replaces any earlier value for the same name, so each name appears
				// once.
				builder.header(e.getKey(), e.getValue());
			}
		}
		return builder;
	}
}
