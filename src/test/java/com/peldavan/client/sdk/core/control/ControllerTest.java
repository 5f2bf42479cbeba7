package com.peldavan.client.sdk.core.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.action.pay.TransferFragment;
import com.peldavan.client.sdk.core.base.BaseActivity;
import com.peldavan.client.sdk.core.base.BaseFragment;
import com.peldavan.client.sdk.core.callback.ObserverCallback;
import com.peldavan.client.sdk.core.util.Constant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ControllerTest {

	public static class Host extends BaseActivity {
		static final List<String> notices = new ArrayList<String>();

		@Override
		public void noticeReceiver(BaseActivity ctx, String cmd, String param, ObserverCallback callback) {
			notices.add(cmd + ":" + param);
		}
	}

	public static class Page extends BaseFragment {
		@Override
		public void noticeReceiver(BaseActivity ctx, String cmd, String param, ObserverCallback callback) {
		}
	}

	private final String[] result = new String[1];
	private final ObserverCallback callback = new ObserverCallback() {
		@Override
		public void setResult(Object obj) {
			result[0] = String.valueOf(obj);
		}
	};

	@After
	public void tearDown() {
		Controller.unregisterAll();
		Constant.isLogin = false;
		Host.notices.clear();
		TransferFragment.notices.clear();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Host host() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		shadowOf(host).clearNextStartedActivities(); // the emulator check's permission request
		return host;
	}

	private static ActionActivity open(Intent intent) {
		ActionActivity act = Robolectric.buildActivity(ActionActivity.class, intent).setup().get();
		idle();
		return act;
	}

	private static ActionActivity openTransfer() {
		return open(new Intent().putExtra(Constant.KEY_FRAGMENT_CLASSNAME, TransferFragment.class.getName()));
	}

	private static Fragment top(ActionActivity act) {
		idle();
		return act.getSupportFragmentManager().findFragmentById(4438).getChildFragmentManager().findFragmentById(4439);
	}

	private static String page(Intent intent) {
		return intent.getStringExtra(Constant.KEY_FRAGMENT_CLASSNAME);
	}

	@Test
	public void actionOpensItsFragmentAndPluginIdsRunThePlugin() {
		Host host = host();
		Controller.startAction(host, "F", "Pay_Transfer", "p1", callback);
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(ActionActivity.class.getName(), intent.getComponent().getClassName());
		ActionActivity act = open(intent);
		TransferFragment transfer = (TransferFragment) top(act);
		assertEquals("p1", transfer.getParams());
		transfer.forResult("done");
		assertTrue(act.isFinishing());
		shadowOf(host).receiveResult(intent, shadowOf(act).getResultCode(), shadowOf(act).getResultIntent());
		assertEquals("done", result[0]);

		Controller.startAction(host, "F", "TestEcho/Echo", "hi", callback);
		assertEquals("echo:hi", result[0]);
	}

	@Test
	public void otherLoginTypesLogInFirstAndOpenTheActionOnlyWhenLoggedIn() {
		Host host = host();
		Controller.startAction(host, "T", "Pay_Transfer", "p", callback);
		Intent login = shadowOf(host).getNextStartedActivity();
		assertEquals("com.action.auth.LoginFragment", page(login));
		shadowOf(host).receiveResult(login, Activity.RESULT_OK, new Intent());
		assertNull(shadowOf(host).getNextStartedActivity());

		Controller.startAction(host, "T", "Pay_Transfer", "p", callback);
		login = shadowOf(host).getNextStartedActivity();
		Constant.isLogin = true;
		shadowOf(host).receiveResult(login, Activity.RESULT_OK, new Intent());
		assertEquals(TransferFragment.class.getName(), page(shadowOf(host).getNextStartedActivity()));
	}

	@Test
	public void notificationsReachEveryLiveScreen() {
		ActivityController<Host> gone = Robolectric.buildActivity(Host.class).setup();
		Host live = host();
		openTransfer();
		ActivityController<Host> early = Robolectric.buildActivity(Host.class,
				new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)).setup();
		assertTrue(early.get().isFinishing());
		gone.destroy();
		Controller.sendNotification(live, "Test|Ping", "x", null);
		assertEquals(Arrays.asList("Test|Ping:x"), Host.notices);
		assertEquals(Arrays.asList("Test|Ping:x"), TransferFragment.notices);
		early.destroy();
	}

	@Test
	public void fragmentStackMovesAndLeavingTheLastFinishes() {
		ActionActivity act = openTransfer();
		BaseFragment root = (BaseFragment) top(act);
		Page b = new Page(), c = new Page();
		root.startFragment(b, true);
		idle();
		b.startFragment(c, true);
		assertSame(c, top(act));
		c.backToFragment(b);
		assertSame(b, top(act));
		b.startFragment(c = new Page(), true);
		idle();
		c.backToFragment(root);
		assertSame(root, top(act));

		root.startFragment(new Page(), true);
		idle();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(act.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertSame(root, top(act));
		assertFalse(act.isFinishing());
		act.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(act.isFinishing());
	}
}
