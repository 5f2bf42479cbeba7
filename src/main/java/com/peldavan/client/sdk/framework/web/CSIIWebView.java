/*
 * Wraps the platform WebView with fixed settings, a thin red progress bar and one
 * WVJBWebViewClient, through which every page load, realm check, cache switch, request intercept
 * and script call passes. Construction binds the view to its host Activity, applies the settings
 * in setup, then builds the progress bar and installs the bridge client and a chrome client. That
 * order matters, because loadUrl and the callJs methods assume the client already exists. Each
 * load pushes the Network cookie for the app server's host and gives the url's host to the client
 * before the platform load runs. The progress bar moves only after showProgessView has been
 * called.
 */
package com.peldavan.client.sdk.framework.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.peldavan.client.sdk.core.interf.UIInterface;
import com.peldavan.client.sdk.core.util.Constant;
import com.peldavan.client.sdk.core.util.LogUtil;
import com.peldavan.client.sdk.framework.callback.WVJBResponseCallback;
import com.peldavan.client.sdk.framework.core.WVJBWebViewClient;
import com.peldavan.client.sdk.framework.intf.OnLoadUrlFinishListener;
import com.peldavan.client.sdk.framework.util.WebLog;
import com.peldavan.client.sdk.network.Network;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;

public class CSIIWebView extends WebView {
    private static final String TAG = "WebBridge-CIWebView";

    /**
     * When true, detaching from the window destroys the view. It starts false.
     */
    private boolean is_gone = false;
    /**是否开启硬件加速，默认开启*/
    private boolean isHardwareAcceleration = true;

    /**
     * Host Activity. init uses it for the window flag, and setup uses its application context for
     * storage paths.
     */
    private Activity act;
    private UIInterface uiInterface;
    private WVJBWebViewClient webViewClient;

    //webview发起交易需要的参数
    public static final String ActionData = "Data";//data--交易数据
    public static final String ActionUrl = "Url";//url--交易路由
    public static final String ActionTitle = "Title";//标题App
    public static final String ActionId = "Id";//交易ID
    private String actionId = "";
    private String params = "";
    private String errorUrl = "";

    private ProgressBar progressbar;
    //是否显示进度条
    private boolean progressViewStatus = false;
    /**
     * Set only by the two-argument loadUrl. The one-argument override leaves it unchanged.
     */
    private String url = "";
    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public String getParams() {
        return params;
    }

    /**
     * A null argument is ignored, and the field starts as an empty string, so getParams never
     * returns null.
     */
    public void setParams(String params) {
        if (params == null)
            return;
        this.params = params;
    }

    /**
     * The cookie is tied to getUrl(), the page the view currently shows. Unlike syncCookie, this
     * method keeps the cookies already stored.
     */
    public void setCookie(String cookie){
        CookieSyncManager.createInstance(act);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(getUrl(), cookie);
        CookieSyncManager.getInstance().sync();
    }

    public void setUiInterface(UIInterface uiInterface) {
        this.uiInterface = uiInterface;
    }
    public UIInterface getUiInterface(){
        return this.uiInterface;
    }

    //初始化对象，并设置基本属性
    public CSIIWebView(Activity context) {
        super(context);
        init(context);
    }

    /**
     * The Context is cast to Activity, so passing a non-Activity Context fails with
     * ClassCastException during construction.
     */
    public CSIIWebView(Context context) {
        super(context);
        init((Activity) context);
    }

    public CSIIWebView(Context context, AttributeSet attributes) {
        super(context, attributes);
        init((Activity) context);
    }

    /**
     * Needs a non-null Activity. The flag set here applies to the whole Activity window, not just
     * this view.
     */
    private void init(Activity activity) {
        this.act = activity;
        if (isHardwareAcceleration)
            act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setWebView();
    }
    /**
     * 显示进度条
     */
    public void showProgessView() {
        // The flag is set first so onProgressChanged starts driving the bar. Call this only once:
        // a second call would add a bar that already has a parent, and ViewGroup rejects that with
        // IllegalStateException.
        progressViewStatus = true;
        addView(progressbar);
    }

    /**
     * 初始化WebView
     */
    private void setWebView() {
        // setup only touches view and settings state, so it can run before the client exists.
        setup();
        progressbar = new ProgressBar(this.act,null,android.R.attr.progressBarStyleHorizontal);
        // Spans full width at 4dp tall, pinned to the top-left. On a
        // density of 3.0, for example, dip2px gives (int)(4 * 3.0 + 0.5) = 12 px.
        progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, dip2px(act,4), 0, 0));
        //进度条设为红色
        Drawable drawable = new ClipDrawable(new ColorDrawable(Color.RED), Gravity.LEFT, ClipDrawable.HORIZONTAL);
        // ProgressBar sets the drawable's level from the progress value, so the ClipDrawable shows
        // the red fill from the left in proportion to progress.
        progressbar.setProgressDrawable(drawable);
        // The client receives this view and is kept in one field, so loads, realm settings and
        // bridge calls all reach the same instance.
        webViewClient = new WVJBWebViewClient(this);
        this.setWebViewClient(webViewClient);
        this.setWebChromeClient(new MyWebChromeClient());
    }

    class MyWebChromeClient extends WebChromeClient {
        /**
         * 数据库容量超限时，将容量扩大为预估大小的两倍
         */
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
                                            long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // For example, an estimated size of 1 MB gets a 2 MB quota, whatever currentQuota and
            // totalUsedQuota are.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        /**
         * 进度条的变化执行
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Leaves the bar alone until showProgessView has set the flag. The superclass call
            // below runs either way.
            if (progressViewStatus){
                // At 100 the bar hides. A later value such as 35, from the next load, makes it
                // visible again and then sets its progress to 35.
                if (newProgress == 100) {
                    progressbar.setVisibility(GONE);
                } else {
                    if (progressbar.getVisibility() == GONE)
                        progressbar.setVisibility(VISIBLE);
                    progressbar.setProgress(newProgress);
                }
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * view detached和gone 问题
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onDetachedFromWindow() {
        // Only when is_gone is set does detaching destroy the view, and any exception from destroy
        // is swallowed. Otherwise the method does nothing.
        if (this.is_gone) try {
            destroy();
            return;
        } catch (Exception e) {
            return;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Queues a redraw on every measure pass, then measures as usual.
        invalidate();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    //禁止file URL跨域访问
    @SuppressLint("NewApi")
    private static class Level16Apis {
        /**
         * setup reaches this only on API 16 or later, where both setters exist. The NewApi
         * suppression depends on that version check.
         */
        static void disableUniversalAccess(WebSettings settings) {
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setAllowFileAccessFromFileURLs(false);
        }
    }
    /**
     * 基本项设置
     */
    private void setup() {
        // A scale of 0 leaves the initial zoom to the WebView default.
        setInitialScale(0);
        setVerticalScrollBarEnabled(false);
        requestFocusFromTouch();
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setUseWideViewPort(true);
        try {
            // Looked up by reflection because the method is not present on every version. It is
            // invoked only below Honeycomb, and any lookup or call failure is only logged.
            Method gingerbread_getMethod = WebSettings.class.getMethod("setNavDump", boolean.class);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                gingerbread_getMethod.invoke(settings, true);
            }
        } catch (NoSuchMethodException e) {
            WebLog.d("WebBridge-CIWebView", "We are on a modern version of Android, we will deprecate HTC 2.3 devices in 2.8");
        } catch (IllegalArgumentException e) {
            WebLog.d("WebBridge-CIWebView", "Doing the NavDump failed with bad arguments");
        } catch (IllegalAccessException e) {
            WebLog.d("WebBridge-CIWebView", "This should never happen: IllegalAccessException means this isn't Android anymore");
        } catch (InvocationTargetException e) {
            WebLog.d("WebBridge-CIWebView", "This should never happen: InvocationTargetException means this isn't Android anymore.");
        }
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        // Greater than ICE_CREAM_SANDWICH_MR1 means API 16 or later.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            Level16Apis.disableUniversalAccess(settings);
        }
        // An app-private "database" directory, which getDir creates if it is absent. Web SQL uses
        // it only below Honeycomb, while geolocation uses it on every version.
        String databasePath = this.act.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            settings.setDatabaseEnabled(true);
            settings.setDatabasePath(databasePath);
        }
        settings.setGeolocationDatabasePath(databasePath);
        settings.setDomStorageEnabled(false);
        settings.setGeolocationEnabled(true);
        // 5 * 1024 * 1024 = 5,242,880 bytes. The app cache uses the same directory as the database
        // path.
        settings.setAppCacheMaxSize(5 * 1024 * 1024);
        String cachePath = this.act.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        settings.setAppCachePath(cachePath);
        settings.setAppCacheEnabled(true);
        getSettings().getUserAgentString();
    }

	/*
     * 同步cookie
     */
    public void syncCookie(Context context, String url, String cookiestr){
        // Clears every session and persistent cookie first, so afterwards only the cookie set here
        // remains. A failure anywhere after the clearing, such as an unparsable url or a null
        // cookiestr, is caught and only logged, and the store is left empty.
        try {
                CookieSyncManager.createInstance(context);
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                cookieManager.removeSessionCookie();
                cookieManager.removeAllCookie();
                String cookies = cookieManager.getCookie(url);
                WebLog.d(TAG, "http-cookie received");
                URL aURL = new URL(url);
                StringBuilder sbCookie = new StringBuilder();
                sbCookie.append(cookiestr);
                // These are plain substring tests. For cookiestr "k=v" and a url whose host is h,
                // the stored value becomes "k=v;domain=h;path=/". Any occurrence of "domain" or
                // "path" in the text, even inside a cookie name, suppresses that default.
                if (!cookiestr.contains("domain")) {
                    sbCookie.append(";domain=" + aURL.getHost());
                }
                if (!cookiestr.contains("path")) {
                    sbCookie.append(";path=/");
                }
                String cookieValue = sbCookie.toString();
                cookieManager.setCookie(url, cookieValue);
                    CookieSyncManager.getInstance().sync();
                cookies = cookieManager.getCookie(url);
                // Logs only whether a cookie is now present, never its value.
                LogUtil.d(TAG , "webview-cookie set:" + (cookies != null));
        } catch (Exception e) {
            LogUtil.e(TAG , e.getMessage());
        }
    }

    /**
     * The load goes through the override below, so cookie sync and realm registration still
     * happen. The listener is handed to the client after the load call returns.
     */
    public void loadUrl(String url, OnLoadUrlFinishListener listener){
        this.url = url;
        this.loadUrl(url);
        webViewClient.setLoadUrlFinishListener(listener);
    }

    /**
     * A load of a page on the app's server (the host of Constant.Ip) first replaces all cookies
     * with the Network cookie; no other host gets it. Every load then adds the url's host to the
     * realm check. A url that cannot be parsed adds no host and leaves the realm check unchanged.
     */
    @Override
    public void loadUrl(String url){
        //先同步http_cookie，仅限应用服务器的域名
        String httpcookie = Network.getInstance(act.getApplicationContext()).getCookie();
        // Compares hosts only, so scheme, port and path do not matter. A null url skips the sync.
        if (url != null && TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(Constant.Ip).getHost()))
            syncCookie(act.getApplicationContext(), url, httpcookie);
        try {
            // A url that java.net.URL cannot parse, such as one with a scheme it does not know, is
            // only logged and is still passed to the platform load.
            URL parseUrl = new URL(url);
            String realm = parseUrl.getHost();
            webViewClient.setRealmName(realm);
        } catch (MalformedURLException e){
            LogUtil.e(TAG, "URL解析失败，无法开启域名校验（url转URL失败）");
            LogUtil.e(TAG ,  e.getMessage());
        }
        super.loadUrl(url);
    }

    /**
     * Gives a host to the same client setter that loadUrl uses, without loading anything. An
     * unparsable url is only logged.
     */
    public void addAuthUrl(String url){
        try {
            URL u = new URL(url);
            String realm = u.getHost();
            webViewClient.setRealmName(realm);
        } catch (MalformedURLException e){
            LogUtil.e(TAG ,  "");
            LogUtil.e(TAG ,  e.getMessage());

        }
    }

    /**
     * 设置域名验证
     */
    public void setRealmCheck(boolean isCheck){
        // Switches the client's realm check on or off. The hosts it compares against come from
        // loadUrl and addAuthUrl.
        webViewClient.setRealmCheck(isCheck);
    }

    /**
     * 设置日志开关
     */
    public void setIsLog(boolean isLog){
        // WebLog.IsDebug is static, so this switches logging for every instance and for all other
        // WebLog callers.
        WebLog.IsDebug = isLog;
    }

    public Activity getActivity() {
        return act;
    }

    public void setErrorUrl(String errorUrl) {
        this.errorUrl = errorUrl;
    }

    public String getErrorUrl() {
        return errorUrl;
    }

    public void setBgTransparent() {
        this.setBackgroundColor(Color.TRANSPARENT);
    }

    /**开启硬件加速*/
    public void setHardwareAcceleration() {
        // Sets the flag on the whole Activity window. With no Activity yet, only the field
        // changes, and init applies it later.
        this.isHardwareAcceleration = true;
        if (act != null) {
            act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }

    /**调用js插件*/
    public void callJsPlugin(String handlerName) {
        // checkNull only logs. The call on the next line runs whether or not the client is
        // present.
        checkNull(webViewClient);
        webViewClient.callHandler(handlerName);
    }

    /**调用js插件*/
    public void callJsPlugin(String handlerName, String data) {
        checkNull(webViewClient);
        webViewClient.callHandler(handlerName, data);
    }

    /**调用js插件*/
    public void callJsPlugin(String handlerName, String data, WVJBResponseCallback responseCallback) {
        checkNull(webViewClient);
        webViewClient.callHandler(handlerName, data, responseCallback);
    }

    /**调用js方法*/
    public void callJs(String data){
        checkNull(webViewClient);
        webViewClient.send(data);
    }
    /**调用js方法*/
    public void callJs(String data, WVJBResponseCallback responseCallback){
        checkNull(webViewClient);
        webViewClient.send(data, responseCallback);
    }

    private void checkNull(Object obj){
        if (obj==null){
            WebLog.e("WebBridge-CIWebView" , obj+"is null!");
        }
    }
    public WVJBWebViewClient getWebViewClient(){
        return this.webViewClient;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // Only the class bits are compared. An input type of number with the signed flag, for
        // example, becomes number with the decimal flag, which drops the signed flag, so numeric
        // fields offer a decimal point.
        if ((outAttrs.inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER) {
            outAttrs.inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        }
        return connection;
    }

    public void setNativeCacheSwitch(boolean isAllow) {
        // Forwards to the client. It must not be called before construction completes, because the
        // client field is set there.
        this.webViewClient.setAllowNativeCache(isAllow);
    }

    public void setHttpRequestIntercept(WVJBWebViewClient.HttpRequestIntercept httpRequestIntercept){
        webViewClient.setHttpRequestIntercept(httpRequestIntercept);
    }

    private int dip2px(Activity context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel instead of
        // truncating them.
        return (int) (dpValue * scale + 0.5f);
    }
}
