/*
 * Drives the JavaScript bridge plugins end to end under Robolectric. A CSIIWebView on a
 * CSIIActivity receives messages through its WVJBInterface as a page would send them. The plugin
 * runs, and its answer is read back from the last script the view evaluated. The tests play the
 * parts no page can: they press dialog buttons, return activity results, serve HTTP from a local
 * server and register a fake contacts provider. Constant.Ip and WebLog.IsDebug are static, so
 * tearDown restores them.
 */
package com.peldavan.client.sdk.framework.plugins;

import static com.peldavan.client.sdk.TestSupport.click;
import static com.peldavan.client.sdk.TestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.DatePicker;
import android.widget.TextView;

import com.peldavan.client.sdk.TestSupport;
import com.peldavan.client.sdk.core.interf.UIInterface;
import com.peldavan.client.sdk.core.util.Constant;
import com.peldavan.client.sdk.framework.callback.PluginCallBack;
import com.peldavan.client.sdk.framework.core.WVJBWebViewClient;
import com.peldavan.client.sdk.framework.manager.PluginManager;
import com.peldavan.client.sdk.framework.util.WebLog;
import com.peldavan.client.sdk.framework.web.CSIIActivity;
import com.peldavan.client.sdk.framework.web.CSIIWebView;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
	/**
	 * Start of the script the bridge evaluates to deliver a message to the page; its argument is
	 * the message JSON as a quoted string.
	 */
	private static final String PREFIX = "WebViewJavascriptBridge._handleMessageFromJava(";
	private final String ip = Constant.Ip;
	private CSIIActivity activity;
	private CSIIWebView view;
	/**
	 * Numbers the calls within one test, giving callbackIds cb1, cb2 and so on.
	 */
	private int ids;

	@Before
	public void setUp() {
		TestSupport.forgetFileProviderRoots();
		activity = Robolectric.buildActivity(CSIIActivity.class).setup().get();
		view = new CSIIWebView(activity);
		view.loadUrl("http://bank.example/index.html");
	}

	@After
	public void tearDown() {
		Constant.Ip = ip;
		WebLog.IsDebug = false;
	}

	/** Calls handler as the page would; returns the callbackId. */
	private String call(String handler, Object data) throws Exception {
		String id = "cb" + (++ids);
		((WVJBWebViewClient.WVJBInterface) shadowOf(view).getJavascriptInterface("WVJBInterface"))
				.notice(new JSONObject().put("handlerName", handler).put("data", data).put("callbackId", id).toString());
		// Plugins may queue work on the main thread, so it is run before returning.
		idle();
		return id;
	}

	/** The page's latest answer if it is for id, else null. */
	private Object answer(String id) throws Exception {
		String js = shadowOf(view).getLastEvaluatedJavascript();
		// Anything else evaluated last, or nothing yet, counts as no answer.
		if (js == null || !js.startsWith(PREFIX))
			return null;
		// nextValue reads only the quoted string argument and stops before the closing
		// parenthesis. For a script ending in ("{\"responseId\":\"cb2\",\"responseData\":\"\"}"),
		// the answer for cb2 is the empty string.
		JSONObject m = new JSONObject((String) new JSONTokener(js.substring(PREFIX.length())).nextValue());
		// An answer for an earlier call counts as none, so a plugin that stays silent shows as
		// null.
		return id.equals(m.optString("responseId")) ? m.opt("responseData") : null;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent started(String action) {
		// Takes, and so consumes, the next activity started for a result, and checks its action
		// before a test feeds a result back.
		Intent i = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(action, i.getAction());
		return i;
	}

	@Test
	public void alertsAnswerThePageOnlyOnConfirm() throws Exception {
		call("CPAlert/ShowHintMsgToast", "已提交");
		assertEquals("已提交", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		String id = call("CPAlert/ShowHintMsgDefaultConfirm", "确认转账？");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认转账？", shadowOf(confirm).getMessage().toString());
		// Cancelling the confirm sends nothing back to the page.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertNull(answer(id));
		id = call("CPAlert/ShowHintMsgCustomAlert", "网络异常");
		Dialog custom = ShadowDialog.getLatestDialog();
		assertTrue(find(custom, "网络异常") != null);
		click(custom, "确定");
		// Confirming the custom alert answers with an empty string and closes it.
		assertEquals("", answer(id));
		assertFalse(custom.isShowing());
	}

	@Test
	public void nativeCallThroughPluginManagerGetsResultAndUnknownTagGetsField() throws Exception {
		final List<String> got = new ArrayList<String>();
		PluginCallBack cb = new PluginCallBack() {
			public void onResult(Object data) { got.add("result:" + data); }
			public void onField(String field) { got.add("field:" + field); }
		};
		// Reaches the handler that the page calls as CPAction/StartNativeAction, but from Java,
		// with a callback object instead of a callbackId.
		PluginManager.getInstance().callHandler(activity, "CPAction", "StartNativeAction", new JSONObject()
				.put("ClassName", CSIIActivity.class.getName()).put("Data", "d1").put("Title", "转账").toString(), cb);
		Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(CSIIActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("d1", next.getStringExtra("Data"));
		assertEquals("转账", next.getStringExtra("Title"));
		assertFalse(next.hasExtra("Url"));
		// The Data extra of the returned intent becomes the value passed to onResult.
		shadowOf(activity).receiveResult(next, Activity.RESULT_OK, new Intent().putExtra("Data", "back"));
		assertEquals("[result:back]", got.toString());

		// An unknown plugin name reports through onField, not onResult.
		PluginManager.getInstance().callHandler(activity, "CPNoSuchPlugin", "Run", null, cb);
		assertEquals(2, got.size());
		assertTrue(got.get(1), got.get(1).startsWith("field:"));
	}

	@Test
	public void pagePluginsDriveTheViewAndTheActivity() throws Exception {
		final List<String> ui = new ArrayList<String>();
		view.setUiInterface(new UIInterface() {
			public void SetTitle(String title) { ui.add("title:" + title); }
			public void ShowBackButton() { ui.add("show"); }
			public void HideBackButton() { ui.add("hide"); }
		});
		assertEquals("", answer(call("CPUIRefresh/SetTitle", "我的账户")));
		call("CPUIRefresh/HideBackButton", "");
		assertEquals("[title:我的账户, hide]", ui.toString());
		view.setActionId("A01");
		assertEquals("A01", answer(call("CPVxHelper/GetActionId", "")));

		// GoBack answers the text "false" or "true", and calls goBack only in the second case.
		assertEquals("false", answer(call("CPApp/GoBack", "")));
		shadowOf(view).setCanGoBack(true);
		assertEquals("true", answer(call("CPApp/GoBack", "")));
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		call("CPApp/ClearCache", "");
		assertTrue(shadowOf(view).wasClearCacheCalled());
		call("CPApp/LoadUrl", "http://bank.example/next.html");
		assertEquals("http://bank.example/next.html", shadowOf(view).getLastLoadedUrl());
		call("CPAction/StartSystemBrowserAction", "http://www.example.com/");
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.example.com/", browser.getDataString());
		assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));

		Dialog mask = new Dialog(activity);
		// The mask plugins show and hide whichever dialog the activity holds as its mask.
		activity.setMaskDialog(mask);
		assertEquals("", answer(call("CPMask/ShowMask", "")));
		assertTrue(mask.isShowing());
		call("CPMask/HideMask", "");
		assertFalse(mask.isShowing());
		WebLog.IsDebug = true;
		call("CPLog/Error", "签名失败");
		assertEquals("签名失败", ShadowLog.getLogsForTag(CPLog.TAG).get(0).msg);
		call("CPApp/Exit", "");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void networkRequestsAnswerWithStatusAndData() throws Exception {
		// The server thread writes this list while the test thread reads it, so a concurrent list
		// is used.
		final List<String> seen = new CopyOnWriteArrayList<String>();
		HttpServer server = TestSupport.serve(ex -> {
			String q = ex.getRequestURI().getRawQuery();
			String body = TestSupport.body(ex);
			seen.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
			if (ex.getRequestURI().getPath().endsWith("drop.do")) {
				// the connection drops after the headers of a chunked answer
				ex.sendResponseHeaders(200, 0);
				throw new java.io.IOException("dropped");
			}
			// The reply echoes the raw query, or the body when there is none, so each answer shows
			// what the plugin sent; fail.do alone gets status 500.
			TestSupport.reply(ex, ex.getRequestURI().getPath().endsWith("fail.do") ? 500 : 200, q != null ? q : body);
		});
		try {
			Constant.Ip = TestSupport.base(server);
			final String post = call("CPNetwork/RequestPostForString",
					new JSONObject().put("Url", "pay/transfer.do").put("Params", "{\"amt\":\"5\"}"));
			// The request runs off the main thread, so the main looper is run repeatedly until
			// this id's answer appears.
			TestSupport.idleUntil(() -> answer(post) != null);
			JSONObject r = new JSONObject((String) answer(post));
			assertEquals(200, r.getInt("status"));
			// A JSON reply arrives as a parsed object under data, while the GET's plain k=v text
			// stays a string.
			assertEquals("5", r.getJSONObject("data").getString("amt"));
			final String get = call("CPNetwork/RequestGetForString",
					new JSONObject().put("Url", Constant.Ip + "query.do").put("Params", new JSONObject().put("k", "v")));
			TestSupport.idleUntil(() -> answer(get) != null);
			assertEquals("{\"status\":200,\"data\":\"k=v\"}", answer(get));
			final String fail = call("CPNetwork/RequestPostFormForString", new JSONObject().put("Url", "fail.do"));
			TestSupport.idleUntil(() -> answer(fail) != null);
			// A 500 reply and a connection dropped mid-answer both reach the page as status 0.
			assertEquals(0, new JSONObject((String) answer(fail)).getInt("status"));
			final String drop = call("CPNetwork/RequestImageForUpload", new JSONObject().put("Url", "drop.do"));
			TestSupport.idleUntil(() -> answer(drop) != null);
			assertEquals(0, new JSONObject((String) answer(drop)).getInt("status"));
			assertEquals("[POST /transfer.do, GET /query.do, POST /fail.do, POST /drop.do]", seen.toString());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void datePickerAnswersInThePagesFormat() throws Exception {
		// The data is the format the page wants for the chosen date.
		String id = call("CPWidget/DatePicker", "yyyy/MM/dd");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) shadowOf(dialog).getView()).updateDate(2024, 1, 29);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("2024/02/29", answer(id));

		// a page that passes no callback function
		((WVJBWebViewClient.WVJBInterface) shadowOf(view).getJavascriptInterface("WVJBInterface"))
				.notice(new JSONObject().put("handlerName", "CPWidget/DatePicker").put("data", "").toString());
		// With no callbackId to answer, confirming must still close the dialog.
		idle();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void contactWithTwoNumbersOffersASheetAndAnswersTheChosenOne() throws Exception {
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		String id = call("CPContacts/SearchBySystem", "");
		shadowOf(activity).receiveResult(started(Intent.ACTION_PICK), Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		// With two numbers nothing is answered yet; a sheet of the numbers is shown instead.
		assertNull(answer(id));
		// Choosing the second number answers with the contact's name and that number as one JSON
		// object.
		click(ShadowDialog.getLatestDialog(), "13900000002");
		JSONObject r = new JSONObject((String) answer(id));
		assertEquals("张三", r.getString("UserName"));
		assertEquals("13900000002", r.getString("UserNumber"));
	}

	/**
	 * A URI under /contacts yields one contact whose _ID is the URI's last segment. Any other URI
	 * yields a phone-number cursor.
	 */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() { return true; }

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			if (uri.getPath().startsWith("/contacts")) {
				MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID});
				c.addRow(new Object[]{"张三", uri.getLastPathSegment()});
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
			// Numbers come back only for the exact selection "contact_id = 7", so the test passes
			// only if the plugin filters by the picked contact's id in that form.
			if ((ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = 7").equals(selection)) {
				c.addRow(new Object[]{"13900000001"});
				c.addRow(new Object[]{"13900000002"});
			}
			return c;
		}

		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void imagesFromCameraWithCropAndFromGalleryReachThePageAsBase64() throws Exception {
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		String id = call("CPImage/CapturePhotoCrop", "");
		click(ShadowDialog.getLatestDialog(), "拍照");
		Intent camera = started(MediaStore.ACTION_IMAGE_CAPTURE);
		// Different widths, 4 for the camera image and 2 for the crop, show which file the page
		// finally receives.
		png(cached(camera), 4);
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		// A successful camera result leads to a crop request, not an answer.
		Intent crop = started("com.android.camera.action.CROP");
		assertNull(answer(id));
		png(cached(crop), 2);
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
		// The page receives the cropped image, width 2, not the camera's.
		assertEquals(2, width(answer(id)));

		id = call("CPImage/CapturePhotoStorage", "");
		File picked = new File(activity.getCacheDir(), "picked.png");
		png(picked, 3);
		shadowOf(activity).receiveResult(started(Intent.ACTION_PICK), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertEquals(3, width(answer(id)));
	}

	/** The file behind the intent's FileProvider output uri (cache-path "cache"). */
	private File cached(Intent intent) {
		Uri uri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// For a URI path "/cache/photo.jpg", this gives photo.jpg in the activity's cache dir.
		return new File(activity.getCacheDir(), uri.getPath().substring("/cache/".length()));
	}

	private static void png(File file, int width) throws Exception {
		// A black image one pixel high; only its width matters here.
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(width, 1, java.awt.image.BufferedImage.TYPE_INT_RGB);
		javax.imageio.ImageIO.write(img, "png", file);
	}

	private static int width(Object base64) {
		// The answer is Base64 text of the image bytes; decoding it and reading the bitmap's width
		// identifies the source file.
		byte[] bytes = Base64.decode((String) base64, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getWidth();
	}
}
