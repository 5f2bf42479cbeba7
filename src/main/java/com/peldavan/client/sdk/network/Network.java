/*
 * Client-side wrapper around OkHttp that turns a URL, a tag and form or JSON parameters into
 * requests and runs them synchronously or asynchronously, returning text, mapped objects, raw
 * streams or decoded bitmaps, or uploading files. Every request method follows the same path: add
 * the fixed parameters into the caller's parameters, build a Request through RequestUtil with the
 * shared headers, then hand it to the OkHttpClientManager singleton for execution. Headers and
 * fixed parameters are per-instance state shared by all calls on that instance. Certificates,
 * hostname checks, cookies and timeouts are passed straight through to the manager. Cancellation
 * works by the tag given when the request was built.
 */
package com.peldavan.client.sdk.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.peldavan.client.sdk.network.okhttp.OkLog;
import okhttp3.Request;
import com.peldavan.client.sdk.network.okhttp.callback.ResultBitmapCallback;
import com.peldavan.client.sdk.network.okhttp.callback.ResultCallback;
import com.peldavan.client.sdk.network.okhttp.callback.ResultStreamCallback;
import com.peldavan.client.sdk.network.okhttp.core.OkHttpClientManager;
import com.peldavan.client.sdk.network.okhttp.util.RequestUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络访问SDK接口 1.GET请求:requestGetAsyn和requestGetSync 2.POST请求:requestPostAsyn和requestPostSync
 * 3.POST返回流:requestPostStreamAsyn和requestPostStreamSync 4.POST返回Bitmap:
 * requestPostBitmapAsyn和requestPostBitmapSync 5.上传文件:requestUploadFile
 */
public class Network {

	private static final String TAG = "Network";
	/**
	 * Headers attached to every request built by this instance; setHeaders replaces this reference
	 * with the caller's map.
	 */
	private Map<String, String> httpHeaders;
	/**
	 * Parameters added to every request; they override caller parameters with the same key and may
	 * be set to null, which every method checks for.
	 */
	private Map<String, String> requestParams;
	/**
	 * Lazily created shared instance; only instances obtained through getInstance get the default
	 * headers.
	 */
	private static Network network = null;

	/**
	 * 获取单例，首次创建时设置默认请求头
	 * 
	 * @return Network实例
	 */
	public static Network getInstance(Context context) {
		// The first call creates the instance and installs the default headers; later calls return
		// that same object and ignore their context argument.
		if (network == null) {
			network = new Network(context);
			// A fresh map is used so that setHeaders stores a map owned by this instance rather
			// than one the caller still holds.
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Accept-Language", "zh-CN,zh;q=0.8");
			headers.put("Accept", "text/xml,application/json");
			headers.put("Connection", "Keep-Alive");
			network.setHeaders(headers);
			return network;
		} else {
			return network;
		}
	}

	/**
	 * A directly constructed instance starts with empty headers and parameters, unlike the one
	 * from getInstance.
	 */
	public Network(Context context) {
		httpHeaders = new HashMap<String, String>();
		requestParams = new HashMap<String, String>();
	}

	/**
	 * GET异步请求
	 * 
	 * @param url控制器请求地址,如
	 *            控制器名称ApiGateway,某个方法gatewayCheck:http://{ip}:{port}/{projname
	 *            }/ApiGateway/gatewayCheck
	 * @param tag请求标志位
	 * @param params请求参数
	 * @param callback
	 *            请求响应接口
	 */
	@SuppressWarnings("static-access")
	public void requestGetAsyn(String url, Object tag, Map<String, String> params,ResultCallback callback) {
		// A null parameter map is replaced with an empty one so the fixed parameters below always
		// have somewhere to go.
		if (params == null) {
			params = new HashMap<String, String>();
		}
		// Fixed parameters are written into the caller's own map, so the caller sees them
		// afterwards and loses its values for colliding keys. For example, {page=1, token=a}
		// merged with fixed {token=b} is sent as {page=1, token=b}. Fixed entries with null values
		// are skipped.
		if (requestParams != null && !requestParams.isEmpty()) {
			for (String key : requestParams.keySet()) {
				if (requestParams.get(key) != null) {
					params.put(key, requestParams.get(key));
				}
			}
		}
		OkLog.d(TAG,"requestGetAsyn---url:" + url);
		OkLog.d(TAG,"requestGetAsyn---params:" + params);
		// The tag is stored on the request so cancelRequest can later cancel it.
		Request request = RequestUtil.getInstance().getRequestForGet(url, tag,params, httpHeaders);
		OkLog.d(TAG,"requestGetSync--request---headers:" + request.headers().toString());
		// Returns immediately; the outcome reaches the callback through the manager.
		OkHttpClientManager.getInstance().executeAsyn(request, callback);
	}

	/**
	 * POST异步请求
	 * 
	 * @param url
	 * @param tag
	 * @param params
	 * @param callback
	 */
	@SuppressWarnings("static-access")
	public void requestPostAsyn(String url, Object tag,Map<String, String> params, ResultCallback callback) {
		if (params == null) {
			params = new HashMap<String, String>();
		}
		if (requestParams != null && !requestParams.isEmpty()) {
			for (String key : requestParams.keySet()) {
				if (requestParams.get(key) != null) {
					params.put(key, requestParams.get(key));
				}
			}
		}
		OkLog.d(TAG,"requestPostAsyn---url:" + url);
		OkLog.d(TAG,"requestPostAsyn---params:" + params);
		Request request = RequestUtil.getInstance().getRequestForPost(url, tag,params,httpHeaders);
		OkLog.d(TAG,"requestPostAsyn--request---headers:" + httpHeaders.toString());
		OkHttpClientManager.getInstance().executeAsyn(request, callback);
	}


	/**
	 * POST异步请求，参数为JSON字符串
	 * 
	 * @param url
	 * @param tag
	 * @param params
	 * @param callback
	 */
	@SuppressWarnings("static-access")
	public void requestPostAsyn(String url, Object tag,String params, ResultCallback callback) {
		// An empty or null string becomes an empty JSON object, so the fixed parameters can still
		// be sent as a JSON body.
		JsonObject json = null;
		if (params == null || "".equals(params)) {
			json = new JsonObject();
		} else {
			JsonParser parse = new JsonParser();
			// Gson's getAsJsonObject throws if the text parses to an array or a primitive instead
			// of an object, so the string must hold a JSON object.
			json = parse.parse(params).getAsJsonObject();
		}
		// Fixed parameters become string members of the JSON object; addProperty replaces any
		// member with the same name, so for example {"id":5} with fixed id=7 is sent as
		// {"id":"7"}.
		if (requestParams != null && !requestParams.isEmpty()) {
			for (String key : requestParams.keySet()) {
				if (requestParams.get(key) != null) {
					json.addProperty(key, requestParams.get(key));
				}
			}
		}
		OkLog.d(TAG,"requestPostAsyn---url:" + url);
		OkLog.d(TAG,"requestPostAsyn---params:" + json);
		// This overload sends the serialized JSON text as the body, while the Map overloads send
		// the map itself to RequestUtil.
		Request request = RequestUtil.getInstance().getRequestForPost(url, tag,json.toString(), httpHeaders);
		OkLog.d(TAG,"requestPostAsyn--request---headers:" + httpHeaders.toString());
		OkHttpClientManager.getInstance().executeAsyn(request, callback);
	}

	/**
	 * GET同步请求
	 * 
	 * @param url
	 * @param tag
	 * @param params
	 * @param clazz 泛型
	 */
	@SuppressWarnings("static-access")
	public <T> T requestGetSync(String url, Object tag,Map<String, String> params, Class<T> clazz) {
		if (params == null) {
			params = new HashMap<String, String>();
		}
		if (requestParams != null && !requestParams.isEmpty()) {
			for (String key : requestParams.keySet()) {
				if (requestParams.get(key) != null) {
					params.put(key, requestParams.get(key));
				}
			}
		}
		OkLog.d(TAG,"requestGetSync---url:" + url);
		OkLog.d(TAG,"requestGetSync---params:" + params);
		// Stays null when building or running the request throws an IOException, so a null result
		// can mean a transport failure as well as whatever the manager returns.
		T t = null;
		try {
			Request request = RequestUtil.getInstance().getRequestForGet(url, tag,params, httpHeaders);
			OkLog.d(TAG,"requestGetSync--request---headers:" + request.headers().toString());
			t = OkHttpClientManager.getInstance().executeSync(request, clazz);
		} catch (IOException e) {
			// The exception is only logged; callers see just the null return.
			OkLog.e(TAG,"requestGetSync---IOException:" + e.getMessage());
		}
		return t;
	}

	/**
	 * POST同步请求
	 * 
	 * @param url
	 * @param tag
	 * @param params
	 * @param clazz 泛型
	 */
	@SuppressWarnings("static-access")
	public <T> T requestPostSync(String url, Object tag,Map<String, String> params, Class<T> clazz) {
		if (params == null) {
			params = new HashMap<String, String>();
		}
		if (requestParams != null && !requestParams.isEmpty()) {
			for (String key : requestParams.keySet()) {
				if (requestParams.get(key) != null) {
					params.put(key, requestParams.get(key));
				}
			}
		}
		OkLog.d(TAG,"requestPostSync---url:" + url);
		OkLog.d(TAG,"requestPostSync---params:" + params);
		// Same merge-build-execute path as the GET variant above, but the request is built for
		// POST before mapping the response to clazz.
		T t = null;
		try {
			Request request = RequestUtil.getInstance().getRequestForPost(url, tag,params, httpHeaders);
			OkLog.d(TAG,"requestPostSync--request---headers:" + request.headers().toString());
			t = OkHttpClientManager.getInstance().executeSync(request, clazz);
		} catch (IOException e) {
			OkLog.e(TAG,"requestPostSync---IOException:" + e.getMessage());
		}
		return t;
	}

	/**
	 * POST同步请求
	 * 
	 * @param url
	 * @param tag
	 * @param params
	 */
	@SuppressWarnings("static-access")
	public String requestPostSync(String url, Object tag,Map<String, String> params) {
		// Same as the typed POST, but the manager's untyped executeSync returns the response as a
		// String with no mapping.
		if (params == null) {
			params = new HashMap<String, String>();
		}
		if (requestParams != null && !requestParams.isEmpty()) {
			for (String key : requestParams.keySet()) {
				if (requestParams.get(key) != null) {
					params.put(key, requestParams.get(key));
				}
			}
		}
		OkLog.d(TAG,"requestPostSync---url:" + url);
		OkLog.d(TAG,"requestPostSync---params:" + params);
		String t = null;
		try {
			Request request = RequestUtil.getInstance().getRequestForPost(url, tag,params, httpHeaders);
			OkLog.d(TAG,"requestPostSync--request---headers:" + request.headers().toString());
			t = OkHttpClientManager.getInstance().executeSync(request);
		} catch (IOException e) {
			// On an IOException the method logs and returns null, so callers must treat null as
			// failure.
			OkLog.e(TAG,"requestPostSync---IOException:" + e.getMessage());
		}
		return t;
	}

	/**
	 * GET异步请求返回流
	 * 
	 * @param url控制器请求地址,如
	 *            控制器名称ApiGateway,某个方法gatewayCheck:http://{ip}:{port}/{projname
	 *            }/ApiGateway/gatewayCheck
	 * @param tag请求标志位
	 * @param params请求参数
	 * @param callback
	 *            请求响应接口
	 */
	@SuppressWarnings("static-access")
	public void requestGetStreamAsyn(String url, Object tag,Map<String, String> params, final ResultStreamCallback callback) {
		if (params == null) {
			params = new HashMap<String, String>();
		}
		if (requestParams != null && !requestParams.isEmpty()) {
			for (String key : requestParams.keySet()) {
				if (requestParams.get(key) != null) {
					params.put(key, requestParams.get(key));
				}
			}
		}
		OkLog.d(TAG,"requestGetStreamAsyn---url:" + url);
		OkLog.d(TAG,"requestGetStreamAsyn---params:" + params);
		OkLog.d(TAG,"requestGetStreamAsyn---httpHeaders:" + httpHeaders);
		Request request = RequestUtil.getInstance().getRequestForGet(url, tag,params, httpHeaders);
		OkLog.d(TAG,"requestGetStreamAsyn--request---headers:" + request.headers().toString());
		// The caller's callback is wrapped, not passed directly, so progress updates can be
		// re-posted through the manager's delivery.
		OkHttpClientManager.getInstance().executeStreamAsyn(request,new ResultStreamCallback() {

					// Errors and the stream are forwarded as they arrive, with no thread switch,
					// so the caller's onResponse must read the stream on that thread.
					@Override
					public void onError(Request request, Exception e) {
						callback.onError(request, e);
					}

					@Override
					public void onResponse(InputStream response) {
						callback.onResponse(response);
					}

					// Only progress is re-dispatched; progress and done are final so the posted
					// Runnable can capture them.
					@Override
					public void downloadProgress(final float progress,final boolean done) {
						// The base implementation runs first, then the caller's callback is queued
						// through the delivery.
						super.downloadProgress(progress, done);
						OkHttpClientManager.getInstance().getDelivery().post(new Runnable() {
							public void run() {
								callback.downloadProgress(progress, done);
							}
						});
					}

				});
	}

	/**
	 * POST异步请求返回流
	 * 
	 * @param url
	 * @param tag
	 * @param params
	 * @param callback
	 */
	@SuppressWarnings("static-access")
	public void requestPostStreamAsyn(String url, Object tag,Map<String, String> params,final ResultStreamCallback callback) {
		if (params == null) {
			params = new HashMap<String, String>();
		}
		if (requestParams != null && !requestParams.isEmpty()) {
			for (String key : requestParams.keySet()) {
				if (requestParams.get(key) != null) {
					params.put(key, requestParams.get(key));
				}
			}
		}
		OkLog.d(TAG, "requestPostStreamAsyn---url:" + url);
		OkLog.d(TAG, "requestPostStreamAsyn---params:" + params);
		Request request = RequestUtil.getInstance().getRequestForPost(url, tag,params, httpHeaders);
		OkLog.d(TAG,"requestPostStreamAsyn--request---headers:" + request.headers().toString());
		// Identical wrapping to the GET stream variant, with the request built for POST.
		OkHttpClientManager.getInstance().executeStreamAsyn(request,new ResultStreamCallback() {

					@Override
					public void onError(Request request, Exception e) {
						callback.onError(request, e);
					}

					@Override
					public void onResponse(InputStream response) {
						callback.onResponse(response);
					}

					@Override
					public void downloadProgress(final float progress,
							final boolean done) {
						super.downloadProgress(progress, done);
						OkHttpClientManager.getInstance().getDelivery().post(new Runnable() {
							@Override
							public void run() {
								callback.downloadProgress(progress, done);
							}
						});
					}

				});
	}

	/**
	 * GET同步返回流
	 * 
	 * @param url
	 * @param tag
	 * @param params
	 * @param callback
	 */
	@SuppressWarnings("static-access")
	public InputStream requestGetStreamSync(String url, Object tag,Map<String, String> params, ResultStreamCallback callback) {
		// Returns the response stream directly; the caller owns it and must close it. Null is
		// returned when an IOException is thrown.
		if (params == null) {
			params = new HashMap<String, String>();
		}
		if (requestParams != null && !requestParams.isEmpty()) {
			for (String key : requestParams.keySet()) {
				if (requestParams.get(key) != null) {
					params.put(key, requestParams.get(key));
				}
			}
		}
		OkLog.d(TAG,"requestGetStreamSync---url:" + url);
		OkLog.d(TAG,"requestGetStreamSync---params:" + params);
		InputStream in = null;
		try {
			Request request = RequestUtil.getInstance().getRequestForGet(url,tag,params, httpHeaders);
			OkLog.d(TAG, "requestGetStreamSync--request---headers:"+ request.headers().toString());
			in = OkHttpClientManager.getInstance().executeStreamSync(request,callback);
		} catch (IOException e) {
			OkLog.e(TAG,"requestGetStreamSync---IOException:" + e.getMessage());
			// The error goes to the callback with a null request because the failure may have
			// happened before a request existed; the callback must not be null here.
			callback.onError(null, e);
		}
		return in;
	}

	/**
	 * POST同步返回流
	 * 
	 * @param url
	 * @param tag
	 * @param params
	 * @param callback
	 */
	@SuppressWarnings("static-access")
	public InputStream requestPostStreamSync(String url, Object tag,Map<String, String> params, ResultStreamCallback callback) {
		if (params == null) {
			params = new HashMap<String, String>();
		}
		if (requestParams != null && !requestParams.isEmpty()) {
			for (String key : requestParams.keySet()) {
				if (requestParams.get(key) != null) {
					params.put(key, requestParams.get(key));
				}
			}
		}
		OkLog.d(TAG,"requestPostStreamSync---url:" + url);
		OkLog.d(TAG,"requestPostStreamSync---params:" + params);
		InputStream in = null;
		try {
			Request request = RequestUtil.getInstance().getRequestForPost(url, tag,params, httpHeaders);
			OkLog.d(TAG,"requestPostStreamSync--request---headers:" + request.headers().toString());
			in = OkHttpClientManager.getInstance().executeStreamSync(request,callback);
		} catch (IOException e) {
			OkLog.e(TAG,"requestPostStreamSync---IOException:" + e.getMessage());
			// Same failure handling as the GET variant: log, report to the callback with a null
			// request, return null.
			callback.onError(null, e);
		}
		return in;
	}

	/**
	 * GET异步返回Bitmap
	 * 
	 * @param url
	 * @param tag
	 * @param params
	 * @param callback
	 */
	@SuppressWarnings("static-access")
	public void requestGetBitmapAsyn(String url, Object tag,Map<String, String> params, final ResultBitmapCallback callback) {
		if (params == null) {
			params = new HashMap<String, String>();
		}
		if (requestParams != null && !requestParams.isEmpty()) {
			for (String key : requestParams.keySet()) {
				if (requestParams.get(key) != null) {
					params.put(key, requestParams.get(key));
				}
			}
		}
		OkLog.d(TAG,"requestGetBitmapAsyn---url:" + url);
		OkLog.d(TAG,"requestGetBitmapAsyn---params:" + params);
		OkLog.d(TAG,"requestGetBitmapAsyn---httpHeaders:" + httpHeaders);
		Request request = RequestUtil.getInstance().getRequestForGet(url, tag,params, httpHeaders);
		OkLog.d(TAG,"requestGetBitmapAsyn--request---headers:" + request.headers().toString());
		// The stream response is wrapped so it can be decoded into a Bitmap before it reaches the
		// bitmap callback.
		OkHttpClientManager.getInstance().executeStreamAsyn(request,new ResultStreamCallback() {
					@Override
					public void onError(Request request, Exception e) {
						OkLog.e(TAG,"requestGetBitmapAsyn--onError----e:"+e.getMessage());
						callback.onError(request, e);
					}

					@Override
					public void onResponse(InputStream response) {
						OkLog.d(TAG,"requestGetBitmapAsyn--onResponse---response:"+ response);
						// A null stream still produces a callback, onResponse(null) followed by
						// onAfter, so the caller always gets both calls.
						if (response != null) {
							// Decoding happens in the stream callback before any thread switch;
							// BitmapFactory returns null for data it cannot decode, so callers can
							// get a null bitmap even with a non-null stream.
							final Bitmap bitmap = BitmapFactory.decodeStream(response);
							// Both onResponse and onAfter run in one posted Runnable, so onAfter
							// always follows onResponse in the same task.
							OkHttpClientManager.getInstance().getDelivery().post(new Runnable() {
								public void run() {
									callback.onResponse(bitmap);
									callback.onAfter();
								}
							});
						} else {
							// The null branch goes through the delivery too, so callers are
							// notified in the same way as on success.
							OkHttpClientManager.getInstance().getDelivery().post(new Runnable() {
								public void run() {
									callback.onResponse(null);
									callback.onAfter();
								}
							});
						}
					}

					@Override
					public void downloadProgress(final float progress,
							final boolean done) {
						super.downloadProgress(progress, done);
						OkHttpClientManager.getInstance().getDelivery().post(new Runnable() {
							public void run() {
								callback.downloadProgress(progress, done);
							}
						});
					}

				});
	}

	/**
	 * POST异步返回Bitmap
	 * 
	 * @param url
	 * @param tag
	 * @param params
	 * @param callback
	 */
	@SuppressWarnings("static-access")
	public void requestPostBitmapAsyn(String url, Object tag,Map<String, String> params,final ResultBitmapCallback callback) {
		if (params == null) {
			params = new HashMap<String, String>();
		}
		if (requestParams != null && !requestParams.isEmpty()) {
			for (String key : requestParams.keySet()) {
				if (requestParams.get(key) != null) {
					params.put(key, requestParams.get(key));
				}
			}
		}
		OkLog.d(TAG,"requestPostBitmapAsyn---url:" + url);
		OkLog.d(TAG,"requestPostBitmapAsyn---params:" + params);
		Request request = RequestUtil.getInstance().getRequestForPost(url, tag,params, httpHeaders);
		OkLog.d(TAG,"requestPostBitmapAsyn--request---headers:" + request.headers().toString());
		// Same decode-and-deliver wrapping as the GET bitmap variant, using a POST request.
		OkHttpClientManager.getInstance().executeStreamAsyn(request,new ResultStreamCallback() {
					@Override
					public void onError(Request request, Exception e) {
						OkLog.e(TAG,"requestPostBitmapAsyn--onError----e:"+ e.getMessage());
						callback.onError(request, e);
					}

					@Override
					public void onResponse(InputStream response) {
						OkLog.d(TAG,"requestPostBitmapAsyn--onResponse---response:"+ response);
						if (response != null) {
							final Bitmap bitmap = BitmapFactory.decodeStream(response);
							OkHttpClientManager.getInstance().getDelivery().post(new Runnable() {
								public void run() {
									callback.onResponse(bitmap);
									callback.onAfter();
								}
							});
						} else {
							OkHttpClientManager.getInstance().getDelivery().post(new Runnable() {
								public void run() {
									callback.onResponse(null);
									callback.onAfter();
								}
							});
						}
					}

					@Override
					public void downloadProgress(final float progress,final boolean done) {
						super.downloadProgress(progress, done);
						OkHttpClientManager.getInstance().getDelivery().post(new Runnable() {
							@Override
							public void run() {
								callback.downloadProgress(progress, done);
							}
						});
					}

				});
	}

	/**
	 * GET同步返回Bitmap
	 * 
	 * @param url
	 * @param tag
	 * @param params
	 */
	@SuppressWarnings("static-access")
	public Bitmap requestGetBitmapSync(String url, Object tag,Map<String, String> params) {
		if (params == null) {
			params = new HashMap<String, String>();
		}
		if (requestParams != null && !requestParams.isEmpty()) {
			for (String key : requestParams.keySet()) {
				if (requestParams.get(key) != null) {
					params.put(key, requestParams.get(key));
				}
			}
		}
		OkLog.d(TAG,"requestGetBitmapSync---url:" + url);
		OkLog.d(TAG,"requestGetBitmapSync---params:" + params);
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			Request request = RequestUtil.getInstance().getRequestForGet(url,tag, params, httpHeaders);
			OkLog.d(TAG,"requestGetBitmapSync--request---headers:" + request.headers().toString());
			in = OkHttpClientManager.getInstance().executeStreamSync(request,null);
			// A null callback was passed to executeStreamSync, so a null stream here just leaves
			// the bitmap null.
			if (in != null) {
				// If the bytes are not a decodable image, decodeStream returns null and the method
				// returns null.
				bitmap = BitmapFactory.decodeStream(in);
				// The stream is closed only after a decode; if decodeStream or close throws an
				// IOException, the catch below returns whatever bitmap was set.
				in.close();
			}
		} catch (IOException e) {
			OkLog.e(TAG,"requestGetBitmapSync---IOException:" + e.getMessage());
		}
		return bitmap;
	}

	/**
	 * POST同步返回Bitmap
	 * 
	 * @param url
	 * @param tag
	 * @param params
	 */
	@SuppressWarnings("static-access")
	public Bitmap requestPostBitmapSync(String url, Object tag,Map<String, String> params) {
		if (params == null) {
			params = new HashMap<String, String>();
		}
		if (requestParams != null && !requestParams.isEmpty()) {
			for (String key : requestParams.keySet()) {
				if (requestParams.get(key) != null) {
					params.put(key, requestParams.get(key));
				}
			}
		}
		OkLog.d(TAG,"requestPostStreamSync---url:" + url);
		OkLog.d(TAG,"requestPostStreamSync---params:" + params);
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			Request request = RequestUtil.getInstance().getRequestForPost(url,tag, params, httpHeaders);
			OkLog.d(TAG,"requestPostStreamSync--request---headers:" + request.headers().toString());
			in = OkHttpClientManager.getInstance().executeStreamSync(request,null);
			// Same decode-then-close sequence as the GET bitmap method; a missing stream or a
			// failed decode gives null.
			if (in != null) {
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			}
		} catch (IOException e) {
			OkLog.e(TAG,"requestPostStreamSync---IOException:" + e.getMessage());
		}
		return bitmap;
	}

	/**
	 * 上传文件
	 * 
	 * @param url
	 * @param tag
	 * @param params
	 * @param files
	 * @param callback
	 */
	@SuppressWarnings("static-access")
	public void requestUploadFile(String url, Object tag,Map<String, String> params,
			Map<String, File> files, ResultCallback callback) {
		if (params == null) {
			params = new HashMap<String, String>();
		}
		if (requestParams != null && !requestParams.isEmpty()) {
			for (String key : requestParams.keySet()) {
				if (requestParams.get(key) != null) {
					params.put(key, requestParams.get(key));
				}
			}
		}
		OkLog.d(TAG,"requestUploadFile---url:" + url);
		OkLog.d(TAG,"requestUploadFile---params:" + params);
		// The callback goes to RequestUtil as well as to the executor, so the upload body can use
		// it while the request is being sent.
		Request request = RequestUtil.getInstance().getRequestForUpload(url,tag, params,httpHeaders, files, callback);
		OkLog.d(TAG,"requestUploadFile--request---headers:" + request.headers().toString());
		// Upload completion and errors are reported through the same ResultCallback.
		OkHttpClientManager.getInstance().executeAsyn(request, callback);
	}

	/**
	 * 关闭日志
	 */
	public void cancelLog() {
		// This clears a static flag, so logging is switched off for every instance, not just this
		// one.
		OkLog.IsDebug = false;
	}

	/**
	 * 取消请求
	 */
	public void cancelRequest(Object tag) {
		// Cancels every queued or running request built with this tag through the shared manager.
		OkHttpClientManager.getInstance().cancelTag(tag);
	}

	/**
	 * 自定义http请求头参数
	 * 
	 * @param headers
	 */
	public void setHeaders(Map<String, String> headers) {
		// The previous map is emptied before the reference is replaced. The instance then holds
		// the caller's map itself, so later changes the caller makes to it show up in subsequent
		// requests.
		httpHeaders.clear();
		httpHeaders = headers;
	}

	/**
	 * 设置固定的请求参数
	 * 
	 * @param params
	 */
	public void setFixedRequestParams(Map<String, String> params) {
		// The reference is stored as given; null turns off the merge, because every request method
		// checks for null and empty.
		requestParams = params;
	}

	/**
	 * 单向认证
	 * 
	 * @param certificates
	 */
	public void AuthenticationOneway(InputStream... certificates) {
		// One-way TLS trusts only the given certificates; the client key store is null and both
		// passwords are empty.
		OkHttpClientManager.getInstance().setCertificates(certificates, null,"", "");
	}

	/**
	 * 双向认证
	 * 
	 * @param certificates
	 */
	public void AuthenticationBothway(InputStream keyStore,InputStream[] certificates, String keyStorePassword,String keyPassword) {
		// Two-way TLS: the client key store and its passwords go to the manager together with the
		// trusted certificates.
		OkHttpClientManager.getInstance().setCertificates(certificates,keyStore, keyStorePassword, keyPassword);
	}

	/**
	 * 双向认证PKCS12
	 * 
	 * @param keyStore
	 * @param certificates
	 * @param keyStorePassword
	 * @param keyPassword
	 */
	public void AuthenticationBothwayForPKCS12(InputStream keyStore,InputStream[] certificates, String keyStorePassword,String keyPassword) {
		// The static format must be set before setCertificates loads the key store. It stays
		// PKCS12 for all later certificate setups on the manager.
		OkHttpClientManager.cerFormat = "PKCS12";
		OkHttpClientManager.getInstance().setCertificates(certificates,keyStore, keyStorePassword, keyPassword);
	}

	/**
	 * 获取证书
	 */
	public List<X509Certificate> getX509Certificates() {
		// Returns whatever certificates the manager currently holds, as set by one of the
		// authentication methods.
		return OkHttpClientManager.getInstance().getCertificates();
	}

	/**
	 * 获取证书信息
	 */
	public List<String> getFingerprints() {
		// Delegates to the manager, which supplies one string per certificate it reports.
		return OkHttpClientManager.getInstance().getFingerprints();
	}

	/**
	 * 关闭hostname验证
	 */
	public void closeHostnameVerifier() {
		// Affects the shared manager, so every instance's later requests skip hostname checks.
		OkHttpClientManager.getInstance().closeHostnameVerifier();
	}

	/**
	 * 关闭证书验证
	 * 
	 * @param close
	 */
	public void closeCertificateVerify(boolean close) {
		// The flag is passed through unchanged, so false turns verification back on if the manager
		// supports it.
		OkHttpClientManager.getInstance().closeCertificateVerify(close);
	}

	/**
	 * 清除保存的Cookies
	 */
	public void clearCookies() {
		// Cookies live in the shared manager, so clearing them affects requests from every
		// instance.
		OkHttpClientManager.getInstance().clearCookies();
	}

	/**
	 * 设置超时时间
	 */
	public void setTimeOut(long seconds) {
		// The value is passed to the manager as seconds and applies to its shared client.
		OkHttpClientManager.getInstance().setTimeOut(seconds);
	}

	/**
	 * 公开获取session
	 */
	public String getCookie() {
		// Reads the manager's static cookie field directly; it may be null if nothing has set it
		// yet.
		return OkHttpClientManager.cookie;
	}
}
