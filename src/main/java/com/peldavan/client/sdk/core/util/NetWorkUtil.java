/*
 * Wraps the shared Network client used by the SDK. Configuration calls (headers, fixed parameters,
 * certificates, hostname checks, cookies, cancellation) pass straight through to
 * Network.getInstance(context). Request methods first normalise a relative URL, encrypt non-null
 * parameters through the registered CryptoInterface when one is set, start the request, and adapt
 * the low-level callback to ResultCallBack. The cryptoInterface field is read both when the
 * request is built and again when a text response arrives, so replacing it mid-flight changes how
 * that response is decrypted. Bitmap and stream requests get no response decryption, and stream
 * requests skip URL normalisation.
 */
package com.peldavan.client.sdk.core.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.peldavan.client.sdk.core.interf.CryptoInterface;
import com.peldavan.client.sdk.framework.util.WebLog;
import com.peldavan.client.sdk.network.Network;
import okhttp3.Request;
import com.peldavan.client.sdk.network.okhttp.callback.ResultBitmapCallback;
import com.peldavan.client.sdk.network.okhttp.callback.ResultCallback;
import com.peldavan.client.sdk.network.okhttp.callback.ResultStreamCallback;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求类
 *
 *
 */
public class NetWorkUtil {
    /**
     * Created by the first getInstance call using that call's Context. Contexts passed to later
     * calls are ignored.
     */
    private static NetWorkUtil netWorkUtil;

    private static final String TAG = "NetWorkUtil";

    private Context context;

    /**
     * 通讯报文加解密接口
     */
    private CryptoInterface cryptoInterface = null;

    public static NetWorkUtil getInstance(Context context) {
        if (netWorkUtil == null) {
            netWorkUtil = new NetWorkUtil(context);
        }
        return netWorkUtil;
    }

    /**
     * The public constructor lets callers create separate instances, each with its own
     * cryptoInterface. All instances still reach the same Network singleton.
     */
    public NetWorkUtil(Context context) {
        this.context = context;

    }

    /**
     * 设置请求头
     *
     * @param headers
     */
    public void setHeaders(Map<String, String> headers) {
        // Every setting like this is applied to the shared Network object, so it affects requests
        // made through any NetWorkUtil instance.
        Network.getInstance(context).setHeaders(headers);
    }

    /**
     * 设置固定的请求参数。
     *
     * @param params
     */
    public void setFixedRequestParams(Map<String, String> params) {
        Network.getInstance(context).setFixedRequestParams(params);
    }

    /**
     * 添加单向鉴权（设置信任证书）
     *
     * @param certificates
     */
    public void AuthenticationOneway(InputStream... certificates) {
        Network.getInstance(context).AuthenticationOneway(certificates);
    }

    /**
     * 关闭域名校验。
     */
    public void closeHostnameVerifier() {
        Network.getInstance(context).closeHostnameVerifier();
    }

    /**
     * 关闭证书验证。
     *
     * @param close
     */
    public void closeCertificateVerify(boolean close) {
        Network.getInstance(context).closeCertificateVerify(close);
    }

    /**
     * 设置双向鉴权
     *
     * @param bksFile     证书
     * @param trust_certs CA证书及信任的证书
     * @param password    证书密码
     * @param keystorePwd 密钥密码
     */
    public void AuthenticationBothway(InputStream bksFile,
                                      InputStream[] trust_certs, String password, String keystorePwd) {
        Network.getInstance(context).AuthenticationBothway(bksFile, trust_certs,
                password, keystorePwd);
    }

    /**
     * 设置双向鉴权\p12文件
     *
     * @param p12File
     * @param trust_certs
     * @param password
     * @param keystorePwd
     */
    public void AuthenticationBothwayForPKCS12(InputStream p12File,
                                               InputStream[] trust_certs, String password, String keystorePwd) {
        Network.getInstance(context).AuthenticationBothwayForPKCS12(p12File, trust_certs,
                password, keystorePwd);
    }

    /**
     * 取消请求
     *
     * @param tag
     */
    public void cancelRequest(Object tag) {
        Network.getInstance(context).cancelRequest(tag);
    }

    /**
     * 移除cookies
     */
    public void clearCookies() {
        Network.getInstance(context).clearCookies();
    }

    /**
     * 设置业务自行实现通讯加解密接口
     *
     * @param cryptoInterface
     */
    public void setCryptoInterface(CryptoInterface cryptoInterface) {
        // Passing null turns encryption and decryption off again for later requests.
        this.cryptoInterface = cryptoInterface;
    }

    /**
     * get 请求
     *
     * @param url
     * @param flag
     * @param params
     * @param resultCallBack
     */
    public void requestGet(String url, Object flag, Map<String, String> params,
                           final ResultCallBack resultCallBack) {

        LogUtil.d(TAG, "requestGet--url:" + url);

        // Any URL that does not contain "http" is treated as relative: only the text after its
        // last "/" is kept and appended to Constant.Ip. For example, "api/user/login" becomes
        // Constant.Ip + "login", and "login" becomes Constant.Ip + "login".
        if (!url.contains("http")) {
            if (url.contains("/")) {
                url = Constant.Ip
                        + url.substring(url.lastIndexOf("/") + 1, url.length());
            } else {
                url = Constant.Ip + url;
            }
        }

        // Null parameters become an empty map and are never passed to encryptRequest. A non-null
        // map is converted to JSON, encrypted, and flattened back into string pairs by jsonToMap.
        if (params == null) {
            params = new HashMap<String, String>();
        } else {
            // 数据加密处理
            if (cryptoInterface != null) {
                JSONObject jsonObject = cryptoInterface.encryptRequest(url,
                        mapToJson(params));
                params = jsonToMap(jsonObject);
            }
        }

        // A final copy of the rewritten URL lets the anonymous callback pass the same URL to
        // decryptResponse that encryptRequest received.
        final String requestUrl = url;

        // 进行网络请求
        Network.getInstance(context).requestGetAsyn(url, flag, params,
                new ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // Only the exception message reaches the caller, and it may be null.
                        resultCallBack.onError(e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        // Decryption happens on the raw response string before onSuccess, so
                        // callers always receive the plaintext whenever a CryptoInterface is set.
                        if (cryptoInterface != null) {
                            response = cryptoInterface.decryptResponse(
                                    requestUrl, response);
                        }
                        resultCallBack.onSuccess(response);
                    }
                });
    }

    /**
     * post请求
     *
     * @param url
     * @param flag
     * @param params
     * @param resultCallBack
     */
    public void requestPost(String url, Object flag,
                            Map<String, String> params, final ResultCallBack resultCallBack) {

        LogUtil.d(TAG, "requestPost--url:" + url);

        if (!url.contains("http")) {
            if (url.contains("/")) {
                url = Constant.Ip
                        + url.substring(url.lastIndexOf("/") + 1, url.length());
            } else {
                url = Constant.Ip + url;
            }
        }

        if (params == null) {
            params = new HashMap<String, String>();
        } else {
            // 数据加密处理
            if (cryptoInterface != null) {
                JSONObject jsonObject = cryptoInterface.encryptRequest(url,
                        mapToJson(params));
                params = jsonToMap(jsonObject);
            }
        }
        // Same flow as the GET variant, but sent through requestPostAsyn.
        final String requestUrl = url;
        // 进行网络请求
        Network.getInstance(context).requestPostAsyn(url, flag, params,
                new ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        resultCallBack.onError(e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        if (cryptoInterface != null) {
                            response = cryptoInterface.decryptResponse(
                                    requestUrl, response);
                        }
                        resultCallBack.onSuccess(response);
                    }
                });
    }

    /**
     * @param url
     * @param flag
     * @param postData
     * @param resultCallBack
     */
    public void requestPost(String url, Object flag, String postData,
                            final ResultCallBack resultCallBack) {
        LogUtil.d(TAG, "requestPost--url:" + url);
        if (!url.contains("http")) {
            if (url.contains("/")) {
                url = Constant.Ip
                        + url.substring(url.lastIndexOf("/") + 1, url.length());
            } else {
                url = Constant.Ip + url;
            }
        }

        //http 报文加密处理
        if (cryptoInterface != null) {
            // With a CryptoInterface set, postData must be JSON object text. Without one, the
            // string is sent unchanged.
            try {
                JSONObject jsonObject = cryptoInterface.encryptRequest(url,
                        new JSONObject(postData));
                postData = jsonObject.toString();
            } catch (JSONException e) {
                WebLog.e(TAG, "requestPost请求报文格式错误！" + e.getMessage());
                // A malformed body is reported through onError on the calling thread, and no
                // request is sent.
                resultCallBack.onError(e.getMessage());
                return;
            }
        }

        final String requestUrl = url;
        Network.getInstance(context).requestPostAsyn(url, flag, postData,
                new ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        resultCallBack.onError(e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        if (cryptoInterface != null) {
                            response = cryptoInterface.decryptResponse(
                                    requestUrl, response);
                        }
                        resultCallBack.onSuccess(response);
                    }
                });
    }

    /**
     * 图片下载
     *
     * @param url
     * @param flag
     * @param params
     * @param resultCallBack
     */
    public void requestImageDownload(String url, Object flag,
                                     Map<String, String> params, final ResultCallBack resultCallBack) {

        LogUtil.d(TAG, "requestImageDownload--url:" + url);

        if (!url.contains("http")) {
            if (url.contains("/")) {
                url = Constant.Ip
                        + url.substring(url.lastIndexOf("/") + 1, url.length());
            } else {
                url = Constant.Ip + url;
            }
        }

        if (params == null) {
            params = new HashMap<String, String>();
        } else {
            // 数据加密处理
            if (cryptoInterface != null) {
                JSONObject jsonObject = cryptoInterface.encryptRequest(url,
                        mapToJson(params));
                params = jsonToMap(jsonObject);
            }
        }

        // Sent as a POST even though the method name says download. The Bitmap is handed over
        // without decryption.
        Network.getInstance(context).requestPostBitmapAsyn(url, flag, params,
                new ResultBitmapCallback() {
                    @Override
                    public void onResponse(Bitmap response) {
                        // onSuccess receives a Bitmap here, while the text request methods pass a
                        // String, so callers must cast according to which method they called.
                        resultCallBack.onSuccess(response);
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        resultCallBack.onError(e.getMessage());
                    }
                });
    }

    /**
     * 文件上传请求
     *
     * @param url
     * @param flag
     * @param params
     * @param files
     * @param resultCallBack
     */
    public void requestFileUpload(String url, Object flag,
                                  Map<String, String> params, Map<String, File> files,
                                  final ResultCallBack resultCallBack) {

        LogUtil.d(TAG, "requestFileUpload--url:" + url);

        if (!url.contains("http")) {
            if (url.contains("/")) {
                url = Constant.Ip
                        + url.substring(url.lastIndexOf("/") + 1, url.length());
            } else {
                url = Constant.Ip + url;
            }
        }

        if (params == null) {
            params = new HashMap<String, String>();
        } else {
            // 数据加密处理
            if (cryptoInterface != null) {
                JSONObject jsonObject = cryptoInterface.encryptRequest(url,
                        mapToJson(params));
                params = jsonToMap(jsonObject);
            }
        }
        final String requestUrl = url;

        // Parameters and files go to requestUploadFile together. Only the string parameters are
        // encrypted; the files are passed as given.
        Network.getInstance(context).requestUploadFile(url, flag, params, files,
                new ResultCallback<String>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        resultCallBack.onError(e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        if (cryptoInterface != null) {
                            response = cryptoInterface.decryptResponse(
                                    requestUrl, response);
                        }
                        resultCallBack.onSuccess(response);
                    }
                });
    }

    /**
     * Get请求，获取流（可取消
     *
     * @param url
     * @param tag
     * @param params
     * @param resultCallBack
     */
    public void requestStreamAsyn(String url, Object tag,
                                  Map<String, String> params, final ResultStreamCallback resultCallBack) {
        // The URL is used exactly as given with no Constant.Ip prefixing, and the caller's
        // ResultStreamCallback goes directly to Network, so stream contents are not decrypted.
        if (params == null) {
            params = new HashMap<String, String>();
        } else {
            // 数据加密处理
            if (cryptoInterface != null) {
                JSONObject jsonObject = cryptoInterface.encryptRequest(url,
                        mapToJson(params));
                params = jsonToMap(jsonObject);
            }
        }
        // 进行网络请求
        Network.getInstance(context).requestGetStreamAsyn(url, tag, params, resultCallBack);
    }

    /**
     * Get请求，获取流(不可取消)
     *
     * @param url
     * @param params
     * @param flag
     * @param resultCallBack
     */
    public InputStream requestStreamSync(String url, Object flag,
                                         Map<String, String> params, final ResultStreamCallback resultCallBack) {
        // Blocking variant: it returns whatever InputStream requestGetStreamSync produces, and the
        // callback is also passed through to Network.
        if (params == null) {
            params = new HashMap<String, String>();
        } else {
            // 数据加密处理
            if (cryptoInterface != null) {
                JSONObject jsonObject = cryptoInterface.encryptRequest(url,
                        mapToJson(params));
                params = jsonToMap(jsonObject);
            }
        }
        // 进行网络请求
        return Network.getInstance(context).requestGetStreamSync(url, flag, params, resultCallBack);
    }

    /**
     * post请求，获取流（可取消
     *
     * @param url
     * @param tag
     * @param params
     * @param resultCallBack
     */
    public void requestStreamAsynPost(String url, Object tag,
                                      Map<String, String> params, final ResultStreamCallback resultCallBack) {
        // POST counterpart of requestStreamAsyn, with the same encryption of non-null parameters
        // and no URL rewriting.
        if (params == null) {
            params = new HashMap<String, String>();
        } else {
            if (cryptoInterface != null) {
                JSONObject jsonObject = cryptoInterface.encryptRequest(url,
                        mapToJson(params));
                params = jsonToMap(jsonObject);
            }
        }

        // 进行网络请求
        Network.getInstance(context).requestPostStreamAsyn(url, tag, params, resultCallBack);
    }

    /**
     * post请求，获取流(不可取消)
     *
     * @param url
     * @param params
     * @param flag
     * @param resultCallBack
     */
    public InputStream requestStreamSyncPost(String url, Object flag,
                                             Map<String, String> params, final ResultStreamCallback resultCallBack) {
        // Blocking POST stream request. Parameter handling is identical to the other stream
        // methods.
        if (params == null) {
            params = new HashMap<String, String>();
        } else {
            // 数据加密处理
            if (cryptoInterface != null) {
                JSONObject jsonObject = cryptoInterface.encryptRequest(url,
                        mapToJson(params));
                params = jsonToMap(jsonObject);
            }
        }

        // 进行网络请求
        return Network.getInstance(context).requestPostStreamSync(url, flag, params, resultCallBack);
    }

    /**
     * 结果回调接口
     */
    public interface ResultCallBack {
        /**
         * Receives a String for text requests and a Bitmap for requestImageDownload.
         */
        void onSuccess(Object obj);

        /**
         * Receives the failure's exception message or, in the raw-body requestPost, a JSON parse
         * message.
         */
        void onError(Object obj);
    }

    /**
     * 通讯报文转换
     *
     * @param json
     * @return
     */
    private Map<String, String> jsonToMap(JSONObject json) {
        WebLog.d(TAG, "通讯报文转换jsonToMap：" + json);
        Map<String, String> map = new HashMap<String, String>();
        // A null result from encryptRequest gives an empty map, so the request is sent with no
        // parameters.
        if (json == null) {
            return map;
        }

        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // Each value is flattened with optString, so a nested object or array becomes its JSON
            // text and a number becomes its string form.
            map.put(key, json.optString(key));
        }
        return map;
    }

    /**
     * 通讯报文转换
     *
     * @param map
     * @return
     */
    private JSONObject mapToJson(Map<String, String> map) {
        JSONObject jsonObject = new JSONObject();
        if (map == null) {
            return jsonObject;
        }

        // Every entry is copied as a string value. Any JSONException from put is swallowed, which
        // drops that entry.
        for (String key : map.keySet()) {
            try {
                jsonObject.put(key, map.get(key));
            } catch (JSONException e) {

            }
        }

        return jsonObject;
    }

}
