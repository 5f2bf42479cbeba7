/*
 * Exposes HTTP calls to web pages. Each public method parses the entity's params as JSON with a
 * "Url" string and an optional "Params" string holding nested JSON, then hands them to the shared
 * NetWorkUtil instance. Request data goes either as JSON text or, via JsonToMap, as a flat string
 * map. Every reply passes through initResult, which wraps it with status 200 on success or 0 on
 * error. Results reach the page's callback asynchronously through NetWorkUtil's ResultCallBack
 * after the method has returned.
 */
package com.peldavan.client.sdk.framework.plugins;

import android.graphics.Bitmap;

import com.peldavan.client.sdk.core.util.FormatTools;
import com.peldavan.client.sdk.core.util.LogUtil;
import com.peldavan.client.sdk.core.util.NetWorkUtil;
import com.peldavan.client.sdk.framework.entity.PluginEntity;
import com.peldavan.client.sdk.framework.web.CSIIPlugin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求
 */
public class CPNetwork extends CSIIPlugin{
	public static String ClassName = "";
	private static final String TAG = "CPNetwork";
	
	/**
	 * GET请求
	 * 
	 * @param entity
	 */
	public void RequestGetForString(final PluginEntity entity){
		String url = "";
		JSONObject params = null;
		try {
			// "Params" must itself be a string of JSON, e.g.
			// {"Url":"/a","Params":"{\"k\":\"v\"}"}; a missing or empty "Params" leaves params
			// null. If a parse step throws, the error is logged and execution still goes on to the
			// request with whatever url and params were set before the throw, possibly an empty
			// url.
			JSONObject jo = new JSONObject(entity.getParams().toString());
			url = jo.optString("Url");
			String paramsStr = jo.optString("Params");
			if (!"".equals(paramsStr)) {
				params = new JSONObject(paramsStr);
			}
			LogUtil.d(TAG, "RequestGetForString:params:" + params);
		} catch (JSONException e) {
			LogUtil.e(TAG, "RequestPostForString:参数格式错误！" + entity.getParams().toString());
			LogUtil.e(TAG, e.getMessage());
		}

		// Query values come from JsonToMap, so a null params yields an empty map rather than a
		// null argument.
		NetWorkUtil.getInstance(entity.getWebView().getActivity())
				.requestGet(url, 4,
						JsonToMap(params), new NetWorkUtil.ResultCallBack() {

							@Override
							public void onSuccess(Object response) {
								if (entity.getCallback() != null) {
									// The success response is cast to String; initResult nests it
									// as a JSON object when it parses as one, otherwise as plain
									// text.
									entity.getCallback().callback(initResult(200, (String) response));
								}
							}

							@Override
							public void onError(Object errorMsg) {
								if (entity.getCallback() != null) {
									if (errorMsg != null) {
										// A null error object is replaced by a fixed failure
										// message, so the page still receives a non-null data
										// string.
										entity.getCallback().callback(initResult(0, (String) errorMsg));
									} else {
										entity.getCallback().callback(initResult(0, "请求失败!"));
									}
								}
							}
						});
	}

	/**
	 * html post请求,参数为json字符串
	 *
	 * @param entity
	 */
	public void RequestPostForString(final PluginEntity entity) {
		String url = "";
		JSONObject params = null;
		try {
			JSONObject jo = new JSONObject(entity.getParams().toString());
			url = jo.optString("Url");
			String paramsStr = jo.optString("Params");
			if (!"".equals(paramsStr)) {
				params = new JSONObject(paramsStr);
			}
			LogUtil.d(TAG, "RequestPostForString:params:" + params);
		} catch (JSONException e) {
			LogUtil.e(TAG, "RequestPostForString:参数格式错误！" + entity.getParams().toString());
			LogUtil.e(TAG, e.getMessage());
		}

		// Unlike the form variant, the body is the Params object serialised back to JSON text;
		// when Params was absent or unparsable, "{}" is sent.
		NetWorkUtil.getInstance(entity.getWebView().getActivity())
				.requestPost(url, 3, params != null ? params.toString() : "{}",
						new NetWorkUtil.ResultCallBack() {

							@Override
							public void onSuccess(Object response) {
								if (entity.getCallback() != null) {
									entity.getCallback().callback(initResult(200, (String) response));
								}
							}

							@Override
							public void onError(Object errorMsg) {
								if (entity.getCallback() != null) {
									if (errorMsg != null) {
										entity.getCallback().callback(initResult(0, (String) errorMsg));
									} else {
										entity.getCallback().callback(initResult(0, "请求失败!"));
									}
								}
							}
						});

	}

	/**
	 * html post表单请求,参数转为map
	 *
	 * @param entity
	 */
	public void RequestPostFormForString(final PluginEntity entity) {
		String url = "";
		JSONObject params = null;
		try {
			JSONObject jo = new JSONObject(entity.getParams().toString());
			url = jo.optString("Url");
			String paramsStr = jo.optString("Params");
			if (!"".equals(paramsStr)) {
				params = new JSONObject(paramsStr);
			}
			LogUtil.d(TAG, "RequestPostForString:params:" + params);
		} catch (JSONException e) {
			LogUtil.e(TAG, "RequestPostForString:参数格式错误！" + entity.getParams().toString());
			LogUtil.e(TAG, e.getMessage());
		}

		// Sends the same Params as form fields; JsonToMap stringifies each top-level value, so
		// nested objects arrive as their JSON text.
		NetWorkUtil.getInstance(entity.getWebView().getActivity())
				.requestPost(url, 3, JsonToMap(params),
						new NetWorkUtil.ResultCallBack() {
							@Override
							public void onSuccess(Object response) {

								if (entity.getCallback() != null) {
									entity.getCallback().callback(
											initResult(200, (String) response));
								}
							}

							@Override
							public void onError(Object errorMsg) {
								if (entity.getCallback() != null) {
									if (errorMsg != null) {
										entity.getCallback().callback(initResult(0, (String) errorMsg));
									} else {
										entity.getCallback().callback(initResult(0, "请求失败!"));
									}
								}
							}
						});
	}
	
	/**
	 * 图片下载
	 * 
	 * @param entity
	 */
	public void RequestImageForDownload(final PluginEntity entity) {
		String url = "";
		JSONObject params = null;
		try {
			JSONObject jo = new JSONObject(entity.getParams().toString());
			url = jo.optString("Url");
			String paramsStr = jo.optString("Params");
			if (!"".equals(paramsStr)) {
				params = new JSONObject(paramsStr);
			}
			LogUtil.d(TAG, "RequestImageForDownload:params:" + params);
		} catch (JSONException e) {
			LogUtil.e(TAG, "RequestPostForString:参数格式错误！" + entity.getParams().toString());
			LogUtil.e(TAG, e.getMessage());
		}

		NetWorkUtil.getInstance(entity.getWebView().getActivity())
				.requestImageDownload(url, 5, JsonToMap(params),
						new NetWorkUtil.ResultCallBack() {
							@Override
							public void onSuccess(Object response) {
								// Only a Bitmap response is reported, converted to a string by
								// FormatTools and wrapped with status 200. A null or non-Bitmap
								// success produces no callback at all.
								if (response != null) {
									if (response instanceof Bitmap) {
										String btStr = FormatTools.getInstance()
												.bitmaptoString((Bitmap) response);
										if (entity.getCallback() != null) {
											entity.getCallback().callback(
													initResult(200, btStr));
										}
									}
								}
							}

							@Override
							public void onError(Object errorMsg) {
								if (entity.getCallback() != null) {
									entity.getCallback().callback(initResult(0, errorMsg != null ? (String) errorMsg : "请求失败!"));
								}
							}
						});
	}
	
	/**
	 * 图片上传
	 * 
	 * @param entity
	 */
	public void RequestImageForUpload(final PluginEntity entity) {	
		String url = "";
		JSONObject params = null;
		try {
			JSONObject jo = new JSONObject(entity.getParams().toString());
			url = jo.optString("Url");
			String paramsStr = jo.optString("Params");
			if (!"".equals(paramsStr)) {
				params = new JSONObject(paramsStr);
			}
			LogUtil.d(TAG, "RequestImageForUpload:params:" + params);
		} catch (JSONException e) {
			LogUtil.e(TAG, "RequestPostForString:参数格式错误！" + entity.getParams().toString());
			LogUtil.e(TAG, e.getMessage());
		}

		// Reuses requestPost with the JSON body, differing from RequestPostForString only in the
		// number passed as the second argument.
		NetWorkUtil.getInstance(entity.getWebView().getActivity())
				.requestPost(url, 6, params != null ? params.toString() : "{}",
						new NetWorkUtil.ResultCallBack() {
							@Override
							public void onSuccess(Object response) {
								if (entity.getCallback() != null) {
									entity.getCallback().callback(initResult(200, (String) response));
								}
							}

							@Override
							public void onError(Object errorMsg) {
								if (entity.getCallback() != null) {
									entity.getCallback().callback(initResult(0, errorMsg != null ? (String) errorMsg : "请求失败!"));
								}
							}
						});
	}

	/**
	 * json参数转map
	 *
	 * @param json
	 * @return
	 */
	private Map<String, String> JsonToMap(JSONObject json) {
		// Builds a String-to-String map from the top-level keys; null input gives an empty map,
		// and {"a":1,"b":{"c":2}} gives a="1" and b="{\"c\":2}", with key order not kept.
		Map<String, String> params = new HashMap<String, String>();
		if (json == null) {
			return params;
		}
		try {
			Iterator<?> keys = json.keys();
			int index = 0;
			while (keys.hasNext()) {
				String key = keys.next().toString();
				String value = json.get(key).toString();
				params.put(key, value);
				index++;
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "Josn转Map失败！json：" + json.toString());
			LogUtil.e(TAG, e.getMessage());
			params = null;
		}
		return params;
	}

	/**
	 * Builds the page's reply as {"status":…,"data":…}. If data parses as a JSON object it is
	 * nested as an object, e.g. initResult(200, "{\"id\":7}") gives
	 * {"status":200,"data":{"id":7}}; otherwise it stays a string, e.g. initResult(0, "timeout")
	 * gives {"status":0,"data":"timeout"}.
	 */
	private String initResult(int status, String data) {
		JSONObject jo = new JSONObject();
		JSONObject jobject = null;
		boolean isJson=false;
		try {
			jobject = new JSONObject(data);
			isJson=true;
		}catch (JSONException ex){
			isJson =false;
		}


		try {
			jo.put("status", status);
			// The isJson flag carries the first try's outcome here, so the nested object is used
			// only when parsing succeeded.
			if(isJson){
				jo.put("data", jobject);
			}else{
				jo.put("data", data);
			}


		} catch (JSONException e) {
		}
		return jo.toString();
	}
}
