/*
 * Drives the app's start-up under Robolectric against a local AppServer serving stubs/server-data,
 * then prints what the SDK ended up with. start points Constant.Ip at the server and stops it once
 * run returns or throws. run launches ActionControl, then loops: it idles the main looper, opens
 * each activity the app asked for and retires finished ones, until some live screen holds a
 * CSIIWebView. It then checks that two pages come out of the native cache and lists the cached
 * packages and menu actions.
 */
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;

import com.peldavan.client.sdk.core.control.ActionControl;
import com.peldavan.client.sdk.core.entity.ActionItem;
import com.peldavan.client.sdk.core.util.Constant;
import com.peldavan.client.sdk.core.util.MenuDataUtil;
import com.peldavan.client.sdk.framework.entity.CacheFileInfo;
import com.peldavan.client.sdk.framework.manager.CacheManager;
import com.peldavan.client.sdk.framework.web.CSIIWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The example app's start: `mvn -q test -Dtest=ExampleApp`. Runs the start-up from ActionControl to
 * the main screen against the stand-in server (stubs/AppServer) and prints each step.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {
	/**
	 * Controllers of every activity built by open and not yet destroyed; the wait loop in run
	 * prunes finishing ones and searches the rest for the web view.
	 */
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

	@Test
	public void start() throws Exception {
		AppServer server = new AppServer(new File("stubs/server-data"));
		// Set before any screen opens, since CPUI and the cache lookups below build page urls from
		// Constant.Ip.
		Constant.Ip = server.start();
		say("stand-in server at " + Constant.Ip);
		try {
			run();
		} finally {
			server.stop();
		}
	}

	private void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE); // the user allows BaseActivity's check
		// An explicit launcher intent, so open sees a component and builds ActionControl as the
		// first screen.
		open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, ActionControl.class));

		// Stays null until some live screen's view tree holds a CSIIWebView; that ends the wait
		// loop, and the 120-second wall-clock bound ends it otherwise.
		CSIIWebView web = null;
		// OkHttp answers on its own threads; idleFor also moves the paused looper's clock, for the
		// SDK's postDelayed steps (UpdateUtil waits a second after the last zip).
		for (long end = System.currentTimeMillis() + 120000; web == null && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Intent next;
			// Each activity the app started since the last pass is built here, so a chain such as
			// splash then main screen is followed in order.
			while ((next = shadowOf(app).getNextStartedActivity()) != null)
				open(next);
			for (Iterator<ActivityController<? extends Activity>> it = screens.iterator(); it.hasNext(); ) {
				ActivityController<? extends Activity> c = it.next();
				// A finishing activity is driven through pause, stop and destroy and dropped from
				// the list, so it is never searched for the web view.
				if (c.get().isFinishing()) {
					c.pause().stop().destroy();
					it.remove();
					say("screen closed: " + name(c.get().getIntent()));
				} else if (web == null) {
					web = find(c.get().getWindow().getDecorView());
				}
			}
			Thread.sleep(10);
		}
		assertNotNull("the main screen did not come up", web);
		say("main screen up: CSIIWebView loading " + shadowOf(web).getLastLoadedUrl());

		for (CacheFileInfo info : CacheManager.getInstance().getCacheFileList(app))
			say("cached package: " + info.getFileName() + " version " + info.getFileVersion() + ", "
					+ info.getFileLenth() + " bytes, MD5 " + info.getFileMD5());
		for (String page : new String[] {"main/index.html", "main/css/app.css"}) {
			// what the page's WebView gets for this url: the client's native cache (switched on)
			WebResourceResponse res = web.getWebViewClient().shouldInterceptRequest(web, Constant.Ip + page);
			assertNotNull("not in the native cache: " + page, res);
			// Runs of whitespace collapse to one space, so a newline plus indent becomes a single
			// space, and at most 90 characters are printed.
			String text = new String(res.getData().readAllBytes(), StandardCharsets.UTF_8).replaceAll("\\s+", " ");
			say("native cache serves " + Constant.Ip + page + " (" + res.getMimeType() + "): "
					+ text.substring(0, Math.min(90, text.length())));
		}

		// The menu data is a JSON object; each top-level key is passed back to getActionData to
		// list that menu's actions by name and id.
		JSONObject menu = new JSONObject(MenuDataUtil.getInstance().getMenuData());
		for (Iterator<String> keys = menu.keys(); keys.hasNext(); ) {
			String key = keys.next();
			StringBuilder sb = new StringBuilder();
			for (ActionItem item : MenuDataUtil.getInstance().getActionData(app, key))
				sb.append(" ").append(item.getActionName()).append("(").append(item.getActionId()).append(")");
			say("menu " + key + ":" + sb);
		}
	}

	private void open(Intent intent) throws ClassNotFoundException {
		// Intents without a component, such as implicit ones, are only logged, since there is no
		// activity class to build.
		if (intent.getComponent() == null) {
			say("intent started (not a screen of the app): " + intent);
			return;
		}
		// Throws if the named class is not an Activity; setup runs the activity through create,
		// start and resume so its views exist for find.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		say("screen opened: " + name(intent));
		screens.add(Robolectric.buildActivity(cls, intent).setup());
	}

	private static String name(Intent intent) {
		String fragment = intent.getStringExtra(Constant.KEY_FRAGMENT_CLASSNAME);
		// The greedy pattern strips everything up to the last dot, so com.action.loading.X with
		// fragment extra F reads "X with F".
		return intent.getComponent().getClassName().replaceAll(".*\\.", "") + (fragment == null ? "" : " with " + fragment);
	}

	/**
	 * Depth-first search in child order; returns the first CSIIWebView found, or null.
	 */
	private static CSIIWebView find(View v) {
		if (v instanceof CSIIWebView)
			return (CSIIWebView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				CSIIWebView w = find(((ViewGroup) v).getChildAt(i));
				if (w != null)
					return w;
			}
		return null;
	}

	private static void say(String s) {
		System.out.println("[start] " + s);
	}
}
