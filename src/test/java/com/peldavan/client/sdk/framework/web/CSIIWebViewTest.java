/*
 * Tests CSIIWebView under Robolectric: session cookies copied on load depending on the host, the
 * JavaScript bridge in both directions, the realm check on page calls, the error page after a
 * failed load, and serving resources from a zipped web cache. The page's side of the bridge is
 * played through the registered WVJBInterface object, and the view's answers are read back from
 * the last JavaScript it evaluated. Constant.Ip, OkHttpClientManager.cookie and
 * CacheUtil.cacheUtil are static, so setUp and tearDown reset them.
 */
package com.peldavan.client.sdk.framework.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;

import com.peldavan.client.sdk.TestSupport;
import com.peldavan.client.sdk.core.util.Constant;
import com.peldavan.client.sdk.framework.cache.CacheUtil;
import com.peldavan.client.sdk.framework.core.WVJBWebViewClient;
import com.peldavan.client.sdk.framework.intf.OnLoadUrlFinishListener;
import com.peldavan.client.sdk.framework.manager.CacheManager;
import com.peldavan.client.sdk.network.okhttp.core.OkHttpClientManager;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CSIIWebViewTest {
	private static final String URL = "http://bank.example/app/index.html";
	/**
	 * Kept at construction because a test overwrites the static Constant.Ip; tearDown puts it
	 * back.
	 */
	private final String ip = Constant.Ip;
	private CSIIWebView view;
	private WVJBWebViewClient.WVJBInterface page;

	@Before
	public void setUp() {
		// Drops any CacheUtil instance kept statically by an earlier test, so this view's cache
		// starts fresh.
		CacheUtil.cacheUtil = null;
		view = new CSIIWebView(Robolectric.buildActivity(CSIIActivity.class).setup().get());
		// The view registers this object under "WVJBInterface"; calling notice on it stands in for
		// a message sent by the page.
		page = (WVJBWebViewClient.WVJBInterface) shadowOf(view).getJavascriptInterface("WVJBInterface");
	}

	@After
	public void tearDown() {
		OkHttpClientManager.cookie = "";
		CacheUtil.cacheUtil = null;
		Constant.Ip = ip;
	}

	/** The message the view last handed to WebViewJavascriptBridge._handleMessageFromJava. */
	private JSONObject sent() throws Exception {
		// The view answers by evaluating _handleMessageFromJava with the message as a JavaScript
		// string literal; JSONTokener reads that literal back to plain text, which is then parsed
		// as the message object.
		String js = shadowOf(view).getLastEvaluatedJavascript();
		String prefix = "WebViewJavascriptBridge._handleMessageFromJava(";
		assertTrue(js, js.startsWith(prefix));
		return new JSONObject((String) new JSONTokener(js.substring(prefix.length())).nextValue());
	}

	private void notice(String message) {
		page.notice(message);
		// Idling the main looper runs whatever the view posted in reply, so sent() then sees the
		// answer.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void loadCopiesSessionCookieAndPageCallsFromTrustedHostAreAnswered() throws Exception {
		// The host here matches URL's host, which is what lets the session cookie reach URL below.
		Constant.Ip = "http://bank.example/ctx/";
		OkHttpClientManager.cookie = "JSESSIONID=s1";
		view.setParams("{\"acct\":\"6222\"}");
		view.loadUrl(URL);
		// The cookie held by OkHttpClientManager is expected to be copied into CookieManager for
		// the loaded page.
		assertTrue(CookieManager.getInstance().getCookie(URL).contains("JSESSIONID=s1"));
		view.setCookie("lang=zh");
		assertTrue(CookieManager.getInstance().getCookie(URL).contains("lang=zh"));
		// a page on another host does not get the server's session
		view.loadUrl("http://partner.example/news.html");
		// String.valueOf turns a null, returned when the host has no cookies, into "null" so
		// contains still works.
		assertFalse(String.valueOf(CookieManager.getInstance().getCookie("http://partner.example/news.html")).contains("JSESSIONID"));
		view.loadUrl(URL);

		// GetParams must answer with the params set earlier, tagging the reply with the page's
		// callbackId as responseId.
		notice("{\"handlerName\":\"CPVxHelper/GetParams\",\"data\":\"\",\"callbackId\":\"cb1\"}");
		JSONObject answer = sent();
		assertEquals("cb1", answer.getString("responseId"));
		assertEquals("{\"acct\":\"6222\"}", answer.getString("responseData"));

		// a url java.net.URL does not parse leaves the realm check on
		view.loadUrl("about:blank");
		// the page navigated on its own to a host that was never loaded through the view
		shadowOf(view).pushEntryToHistory("http://evil.example/x.html");
		// This call must go unanswered, so the last evaluated JavaScript still holds cb1's reply.
		notice("{\"handlerName\":\"CPVxHelper/GetParams\",\"callbackId\":\"cb2\"}");
		assertEquals("cb1", sent().getString("responseId"));
		// With the realm check off, the same call from the same history entry is answered.
		view.setRealmCheck(false);
		notice("{\"handlerName\":\"CPVxHelper/GetParams\",\"callbackId\":\"cb3\"}");
		assertEquals("cb3", sent().getString("responseId"));
	}

	@Test
	public void callJsPluginReachesPageAndPageAnswerReachesCallback() throws Exception {
		view.loadUrl(URL);
		final List<Object> answers = new ArrayList<Object>();
		// The view must send handlerName, data and a callbackId it makes up; the page's reply
		// comes back with that id as responseId.
		view.callJsPlugin("Page/Refresh", "42", answers::add);
		JSONObject call = sent();
		assertEquals("Page/Refresh", call.getString("handlerName"));
		assertEquals("42", call.getString("data"));

		notice(new JSONObject().put("responseId", call.getString("callbackId")).put("responseData", "done").toString());
		assertEquals("[done]", answers.toString());
		// The callback is expected to be dropped after its first reply, so a second reply with the
		// same id adds nothing.
		notice(new JSONObject().put("responseId", call.getString("callbackId")).put("responseData", "again").toString());
		assertEquals(1, answers.size());
	}

	@Test
	public void failedMainFrameLoadReportsFailureAndShowsErrorPage() throws Exception {
		final List<String> heard = new ArrayList<String>();
		OnLoadUrlFinishListener listener = new OnLoadUrlFinishListener() {
			public void onSuccess() { heard.add("ok"); }
			public void onFailure() { heard.add("fail"); }
		};
		view.setErrorUrl("http://bank.example/error.html");
		view.loadUrl(URL, listener);
		// The client's callbacks are invoked by hand to play page loads.
		WVJBWebViewClient client = view.getWebViewClient();
		client.onPageStarted(view, URL, null);
		client.onPageFinished(view, URL);
		// After a clean finish the bridge script has been injected and no error page was loaded.
		assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("WebViewJavascriptBridge"));
		assertEquals(URL, shadowOf(view).getLastLoadedUrl());

		client.onPageStarted(view, URL, null);
		// Error code -2 (host lookup) on the main URL must make onPageFinished load the error URL
		// instead.
		client.onReceivedError(view, -2, "host lookup", URL);
		client.onPageFinished(view, URL);
		assertEquals("http://bank.example/error.html", shadowOf(view).getLastLoadedUrl());
		client.onPageStarted(view, "http://bank.example/error.html", null);
		// Loading the error page must not report again, so the listener hears exactly one success
		// then one failure.
		client.onPageFinished(view, "http://bank.example/error.html");
		assertEquals("[ok, fail]", heard.toString());
	}

	@Test
	public void nativeCacheSwitchServesZippedResource() throws Exception {
		// The entry is encrypted with the same password later given to updateWebCache for package
		// "web", version "1".
		File zip = new File(view.getContext().getCacheDir(), "src.zip");
		ZipParameters p = new ZipParameters();
		p.setSourceExternalStream(true);
		p.setFileNameInZip("app/js/main.js");
		p.setEncryptFiles(true);
		p.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
		p.setPassword("pw");
		new ZipFile(zip).addStream(new ByteArrayInputStream("var a=1;".getBytes()), p);
		CacheManager.getInstance().updateWebCache(view.getContext(), "web", "pw", "1", new FileInputStream(zip));

		String js = "http://bank.example/app/js/main.js";
		// With the switch off the request is not intercepted and null is returned; once on, a path
		// present in the zip is served from it, and an absent one still gives null.
		assertNull(view.getWebViewClient().shouldInterceptRequest(view, js));
		view.setNativeCacheSwitch(true);
		WebResourceResponse res = view.getWebViewClient().shouldInterceptRequest(view, js);
		assertEquals("var a=1;", new String(TestSupport.read(res.getData())));
		assertNull(view.getWebViewClient().shouldInterceptRequest(view, "http://bank.example/app/other.js"));
	}
}
