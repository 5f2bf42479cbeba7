/*
 * WebViewClient that carries a two-way message bridge between native code and the page. Page calls
 * come in through WVJBInterface on the bridge thread, are posted to the main thread, checked
 * against the trusted hosts and then either settle a native callback by responseId or go to a
 * plugin chosen by handlerName. Native calls go out through sendData and dispatchMessage as script
 * run on the main thread, with their callbacks kept by id until the page answers. The same client
 * serves cached files when allowed, lets the app claim navigations, injects the bridge script
 * after each page finish and reports load success or failure.
 */
package com.peldavan.client.sdk.framework.core;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.peldavan.client.sdk.framework.callback.WVJBResponseCallback;
import com.peldavan.client.sdk.framework.intf.OnLoadUrlFinishListener;
import com.peldavan.client.sdk.framework.intf.PluginInterface;
import com.peldavan.client.sdk.framework.manager.CacheManager;
import com.peldavan.client.sdk.framework.util.PluginUtil;
import com.peldavan.client.sdk.framework.util.WebLog;
import com.peldavan.client.sdk.framework.web.CSIIWebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * JS桥：页面通过 WVJBInterface.notice(JSON) 调用 "插件标识/方法名" 插件，原生通过
 * WebViewJavascriptBridge._handleMessageFromJava(JSON) 调用页面；另含域名校验、本地缓存拦截与加载结果回调。
 */
public class WVJBWebViewClient extends WebViewClient {
    private static final String TAG = "WebBridge-WVJBWebViewClient";
    private static final String INTERFACE_NAME = "WVJBInterface";
    /**
     * Read once and shared by all instances; stays null after a failed read so the next page
     * finish retries.
     */
    private static String bridgeScript = null;

    private final CSIIWebView webView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Native callbacks waiting for the page's answer, keyed by callbackId; each is removed when
     * its answer arrives.
     */
    private final Map<String, WVJBResponseCallback> responseCallbacks = new HashMap<String, WVJBResponseCallback>();
    /**
     * Counter behind the callback ids, advanced under the instance lock in sendData.
     */
    private long uniqueId = 0;
    /** 受信任的域名 */
    private final Set<String> realmNames = new HashSet<String>();
    /**
     * On by default, so pages on hosts never passed to setRealmName are refused.
     */
    private boolean realmCheck = true;
    /**
     * Off by default, so shouldInterceptRequest serves nothing until setAllowNativeCache(true).
     */
    private boolean allowNativeCache = false;
    private HttpRequestIntercept httpRequestIntercept = null;
    private OnLoadUrlFinishListener loadUrlFinishListener = null;
    /**
     * Set by onReceivedError, cleared by onPageStarted, read in onPageFinished.
     */
    private boolean loadError = false;

    /** 返回true表示应用已处理该url */
    public interface HttpRequestIntercept {
        boolean intercept(String url);
    }

    public WVJBWebViewClient(CSIIWebView webView) {
        this.webView = webView;
        // Registers the bridge object under the name the page script calls notice on.
        webView.addJavascriptInterface(new WVJBInterface(), INTERFACE_NAME);
    }

    /** 页面端调用入口 */
    public class WVJBInterface {
        /** 运行在JS桥的线程上，转到主线程处理 */
        @JavascriptInterface
        public void notice(final String message) {
            // handleMessage reads webView.getUrl and runs plugins, which belong on the main
            // thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleMessage(message);
                }
            });
        }
    }

    public void setRealmName(String realmName) {
        // Hosts add up and duplicates are ignored by the set; only the host is compared, without
        // port or path.
        realmNames.add(realmName);
    }

    public void setRealmCheck(boolean realmCheck) {
        this.realmCheck = realmCheck;
    }

    public void setAllowNativeCache(boolean allowNativeCache) {
        this.allowNativeCache = allowNativeCache;
    }

    public void setHttpRequestIntercept(HttpRequestIntercept httpRequestIntercept) {
        this.httpRequestIntercept = httpRequestIntercept;
    }

    public void setLoadUrlFinishListener(OnLoadUrlFinishListener loadUrlFinishListener) {
        this.loadUrlFinishListener = loadUrlFinishListener;
    }

    public void callHandler(String handlerName) {
        callHandler(handlerName, null, null);
    }

    public void callHandler(String handlerName, String data) {
        callHandler(handlerName, data, null);
    }

    /**
     * All call and send variants end in sendData; send leaves out handlerName.
     */
    public void callHandler(String handlerName, String data, WVJBResponseCallback responseCallback) {
        sendData(handlerName, data, responseCallback);
    }

    public void send(String data) {
        send(data, null);
    }

    public void send(String data, WVJBResponseCallback responseCallback) {
        sendData(null, data, responseCallback);
    }

    /**
     * Synchronized because callers may be on any thread while the id counter and callback map are
     * shared. The first callback gets id java_cb_1, the next java_cb_2; a null data value leaves
     * the key out, and a JSON error is only logged, so the message is still sent.
     */
    private synchronized void sendData(String handlerName, String data, WVJBResponseCallback responseCallback) {
        JSONObject message = new JSONObject();
        try {
            if (handlerName != null)
                message.put("handlerName", handlerName);
            message.put("data", data);
            if (responseCallback != null) {
                String callbackId = "java_cb_" + (++uniqueId);
                responseCallbacks.put(callbackId, responseCallback);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            WebLog.e(TAG, "sendData:" + e.getMessage());
        }
        dispatchMessage(message);
    }

    private synchronized WVJBResponseCallback removeResponseCallback(String responseId) {
        return responseCallbacks.remove(responseId);
    }

    /** 在主线程把消息交给页面 */
    private void dispatchMessage(JSONObject message) {
        // quote turns the JSON into a JavaScript string literal, so the page receives the message
        // as text.
        final String js = "WebViewJavascriptBridge._handleMessageFromJava(" + JSONObject.quote(message.toString()) + ");";
        WebLog.d(TAG, "dispatchMessage:" + message);
        // WebView calls must run on the main thread; from any other thread the script is posted
        // there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(js);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    evaluateJavascript(js);
                }
            });
        }
    }

    private void evaluateJavascript(String js) {
        // evaluateJavascript exists from KitKat on; older versions run the script as a javascript:
        // url.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(js, null);
        } else {
            // CSIIWebView.loadUrl(String) would treat the script as a page url; the header variant is not overridden
            webView.loadUrl("javascript:" + js, new HashMap<String, String>());
        }
    }

    private void handleMessage(String messageStr) {
        WebLog.d(TAG, "notice:" + messageStr);
        String url = webView.getUrl();
        // A null url or one without a host is compared as an empty host name.
        String host = url == null ? null : Uri.parse(url).getHost();
        // The check runs before parsing, so a refused page gets neither plugin calls nor answers
        // to native callbacks.
        if (realmCheck && !realmNames.contains(host == null ? "" : host)) {
            WebLog.e(TAG, "域名校验失败，拒绝页面调用：" + url);
            return;
        }
        try {
            JSONObject message = new JSONObject(messageStr);
            // An answer to an earlier sendData: its callback is removed so it runs at most once,
            // and an unknown id is ignored.
            if (message.has("responseId")) {
                WVJBResponseCallback callback = removeResponseCallback(message.getString("responseId"));
                if (callback != null)
                    callback.callback(message.isNull("responseData") ? null : message.opt("responseData"));
                return;
            }
            WVJBResponseCallback responseCallback = null;
            // A page request wanting an answer gets a callback that sends responseId and
            // responseData back through dispatchMessage, which works from any thread.
            if (message.has("callbackId")) {
                final String callbackId = message.getString("callbackId");
                responseCallback = new WVJBResponseCallback() {
                    @Override
                    public void callback(Object responseData) {
                        JSONObject response = new JSONObject();
                        try {
                            response.put("responseId", callbackId);
                            response.put("responseData", responseData);
                        } catch (JSONException e) {
                            WebLog.e(TAG, "response:" + e.getMessage());
                        }
                        dispatchMessage(response);
                    }
                };
            }
            // A missing handlerName becomes an empty string, which callPlugin rejects.
            callPlugin(message.optString("handlerName"), message.isNull("data") ? null : message.opt("data"), responseCallback);
        } catch (JSONException e) {
            WebLog.e(TAG, "页面报文解析失败：" + e.getMessage());
        }
    }

    /** handlerName 为 "插件标识/方法名" */
    private void callPlugin(String handlerName, Object data, WVJBResponseCallback responseCallback) {
        // Splits at the first slash: "a/b/c" gives tag "a" and method "b/c"; no slash, or a
        // leading one, is rejected.
        int index = handlerName.indexOf("/");
        if (index <= 0) {
            WebLog.e(TAG, "handlerName格式错误，应为 插件标识/方法名：" + handlerName);
            return;
        }
        String tag = handlerName.substring(0, index);
        PluginInterface plugin = PluginUtil.getInstance().getPluginInstance(webView.getActivity(), tag);
        // An unknown tag is dropped without answering the page's callback.
        if (plugin == null)
            return;
        // Bound to this web view on every call before the method runs.
        plugin.initialize(webView);
        plugin.exec(PluginUtil.getInstance().getClassName(tag), handlerName.substring(index + 1), data, responseCallback);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The app's interceptor claims a url by returning true, which stops the WebView from
        // loading it.
        if (httpRequestIntercept != null && httpRequestIntercept.intercept(url))
            return true;
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Called on a WebView background thread; returning null lets the request go to the
        // network.
        if (!allowNativeCache)
            return null;
        InputStream in = CacheManager.getInstance().getCacheFile(view.getContext(), url);
        if (in == null)
            return null;
        // MIME type from the url's extension, e.g. main/css/app.css gives css; the encoding is
        // always given as UTF-8, even for binary files.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
        WebLog.d(TAG, "本地缓存：" + url + "," + mimeType);
        return new WebResourceResponse(mimeType, "UTF-8", in);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Each load starts clean, so only an error in this load counts in onPageFinished.
        loadError = false;
        super.onPageStarted(view, url, favicon);
    }

    /** 仅主框架的错误会回调这里 */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        WebLog.e(TAG, "页面加载失败：" + errorCode + "," + description + "," + failingUrl);
        loadError = true;
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Injected again after every finish, error page included, since each new page starts
        // without the script.
        evaluateJavascript(getBridgeScript());
        String errorUrl = webView.getErrorUrl();
        // the error page's own finish is not news of the url that failed
        if (url.equals(errorUrl))
            return;
        if (!loadError) {
            if (loadUrlFinishListener != null)
                loadUrlFinishListener.onSuccess();
            return;
        }
        // A failed page reports onFailure and loads errorUrl; when that page finishes, its url
        // equals errorUrl and returns early, so even a failing error page is not reloaded in a
        // loop.
        if (loadUrlFinishListener != null)
            loadUrlFinishListener.onFailure();
        // Nothing is loaded when no error url is set or it is empty.
        if (errorUrl != null && !"".equals(errorUrl))
            webView.loadUrl(errorUrl);
    }

    /**
     * Synchronized so concurrent first calls read the resource only once.
     */
    private static synchronized String getBridgeScript() {
        if (bridgeScript == null) {
            try {
                // Read from a resource beside this class; a missing resource also ends in the
                // catch, which returns an empty script.
                InputStream in = WVJBWebViewClient.class.getResourceAsStream("WebViewJavascriptBridge.js");
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) != -1)
                    out.write(buffer, 0, len);
                in.close();
                bridgeScript = out.toString("UTF-8");
            } catch (Exception e) {
                WebLog.e(TAG, "WebViewJavascriptBridge.js读取失败：" + e.getMessage());
                return "";
            }
        }
        return bridgeScript;
    }
}
