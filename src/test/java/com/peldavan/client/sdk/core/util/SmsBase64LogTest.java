/*
 * Checks three things: the SMS resend countdown shown on a button, Base64Util encoding and its
 * round trip, and LogUtil's switch that turns web and network logging on or off together. The main
 * looper's clock is advanced by hand so each timer tick can be seen second by second.
 */
package com.peldavan.client.sdk.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;

import com.peldavan.client.sdk.framework.util.WebLog;
import com.peldavan.client.sdk.network.okhttp.OkLog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmsBase64LogTest {
	/**
	 * These values are read when the test instance is built, before a test changes the static
	 * debug flags, so tearDown can put them back.
	 */
	private final boolean web = WebLog.IsDebug, ok = OkLog.IsDebug;

	@After
	public void tearDown() {
		WebLog.IsDebug = web;
		OkLog.IsDebug = ok;
	}

	@Test
	public void smsTimerCountsDownAndStopRestoresTheButton() {
		Button button = new Button(RuntimeEnvironment.getApplication());
		new SmsTimer(3000, 1000, button).start();
		// The first tick runs at start and shows one second less than the 3000 ms total. The
		// button stays unclickable until the countdown ends.
		idle(0);
		assertEquals("2秒", button.getText().toString());
		assertFalse(button.isClickable());
		idle(1000);
		assertEquals("1秒", button.getText().toString());
		idle(2000);
		assertEquals("发送验证码", button.getText().toString());
		assertTrue(button.isClickable());
		SmsTimer timer = new SmsTimer(60000, 1000, button);
		timer.start();
		idle(1000);
		assertEquals("58秒", button.getText().toString());
		// stop restores the label and the clickability at once, and no later tick overwrites them
		// over the next five seconds.
		timer.stop();
		idle(5000);
		assertEquals("发送验证码", button.getText().toString());
		assertTrue(button.isClickable());
	}

	@Test
	public void base64UtilReversesTheCodeAndRoundTrips() {
		// Standard Base64 of "abc" is "YWJj", and the expected value is that text reversed.
		assertEquals("jJWY", Base64Util.encryptB64("abc"));
		assertEquals("验证码 a+b/c", Base64Util.decipheringB64(Base64Util.encryptB64("验证码 a+b/c")));
		assertEquals("", Base64Util.encryptB64(null));
		assertEquals("", Base64Util.decipheringB64(""));
	}

	@Test
	public void logSwitchTurnsWebAndNetworkLogsOnAndOff() {
		LogUtil.isDebug(true);
		LogUtil.d("LogSwitch", "web on");
		OkLog.e("LogSwitch", "net on");
		LogUtil.isDebug(false);
		LogUtil.e("LogSwitch", "web off");
		OkLog.d("LogSwitch", "net off");
		// Only the two messages written while the switch was on reached the log, whichever logger
		// and level wrote them.
		List<String> logged = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LogSwitch"))
			logged.add(item.msg);
		assertEquals(List.of("web on", "net on"), logged);
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
