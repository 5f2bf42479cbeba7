package com.peldavan.client.sdk.core.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.peldavan.client.sdk.core.callback.ObserverCallback;
import com.peldavan.client.sdk.core.control.ActionControl;
import com.peldavan.client.sdk.core.control.Controller;
import com.peldavan.client.sdk.core.receiver.HomeKeyEventReceiver;
import com.peldavan.client.sdk.core.util.Constant;
import com.peldavan.client.sdk.network.okhttp.core.OkHttpClientManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	public static class Host extends BaseActivity {
		static final List<String> notices = new ArrayList<String>();

		@Override
		public void noticeReceiver(BaseActivity ctx, String cmd, String param, ObserverCallback callback) {
			notices.add(cmd + ":" + param);
		}
	}

	@After
	public void tearDown() {
		Controller.unregisterAll();
		Host.notices.clear();
		Constant.IsPreventScreenShot = true;
		Constant.isLogin = false;
		HomeKeyEventReceiver.isHomeKey = false;
		OkHttpClientManager.cookie = "";
	}

	private static Host host() {
		return Robolectric.buildActivity(Host.class).setup().get();
	}

	private static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static boolean hasText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return true;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (hasText(((ViewGroup) v).getChildAt(i), text))
				return true;
		return false;
	}

	@Test
	public void screenShotsAreBlockedOnlyWhenAsked() {
		assertNotEquals(0, host().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
		Constant.IsPreventScreenShot = false;
		assertEquals(0, host().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
	}

	@Test
	public void emulatorNoticeOnlyOnAnEmulator() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ShadowBuild.setFingerprint("acme/phone/phone:15/AP1/1:user/release-keys");
		host();
		assertFalse(Host.notices.contains("Secure|IsEmulator:"));
		ShadowBuild.setFingerprint("generic/sdk_phone/generic:15/AP1/1:userdebug/test-keys");
		host();
		assertTrue(Host.notices.contains("Secure|IsEmulator:"));
	}

	@Test
	public void leavingTheAppAlarmsUnlessTheHomeKeySentItAway() throws Exception {
		Robolectric.buildActivity(ActionControl.class).create();
		ActivityController<Host> screen = Robolectric.buildActivity(Host.class).setup();
		screen.pause().stop();
		idleFor(600);
		assertTrue(Host.notices.contains("Secure|TaskBackgrounder:"));
		assertEquals(Constant.ALarmText, ShadowToast.getTextOfLatestToast());
		Thread.sleep(30);
		screen.restart().resume();
		String awake = Host.notices.get(Host.notices.size() - 1);
		assertTrue(awake, awake.startsWith("Global|Awake:") && Long.parseLong(awake.substring(13)) >= 30);

		Host.notices.clear();
		int toasts = ShadowToast.shownToastCount();
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		idleFor(0);
		screen.pause().stop();
		idleFor(600);
		assertTrue(Host.notices.contains("Secure|TaskBackgrounder:"));
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void checkResponseByRejectCode() throws Exception {
		Host host = host();
		assertTrue(host.checkResponse(new JSONObject("{_RejCode:'000000'}")));
		assertFalse(host.checkResponse(new JSONObject("{_RejCode:'999999',jsonError:[{_exceptionMessage:'余额不足'}]}")));
		assertTrue(hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "余额不足"));

		Constant.isLogin = true;
		OkHttpClientManager.cookie = "JSESSIONID=1";
		assertFalse(host.checkResponse(new JSONObject("{_RejCode:'888888',jsonError:[{_exceptionMessage:'会话超时'}]}")));
		assertEquals("会话超时,请从新登录！", ShadowToast.getTextOfLatestToast());
		assertFalse(Constant.isLogin);
		assertTrue(Host.notices.contains("Global|Logout:"));
		assertEquals("", OkHttpClientManager.cookie);

		assertFalse(host.checkResponse(new JSONObject("{_RejCode:'123456'}")));
		assertEquals("服务器返回报文出错!", ShadowToast.getTextOfLatestToast());
	}
}
