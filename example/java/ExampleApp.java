import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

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
import java.io.InputStream;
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
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

	@Test
	public void start() throws Exception {
		AppServer server = new AppServer(new File("stubs/server-data"));
		Constant.Ip = server.start();
		say("stand-in server at " + Constant.Ip);
		Application app = RuntimeEnvironment.getApplication();
		open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, ActionControl.class));

		CSIIWebView web = null;
		for (int i = 0; i < 1500 && web == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Intent next;
			while ((next = shadowOf(app).getNextStartedActivity()) != null)
				open(next);
			for (Iterator<ActivityController<? extends Activity>> it = screens.iterator(); it.hasNext(); ) {
				ActivityController<? extends Activity> c = it.next();
				if (c.get().isFinishing()) {
					c.pause().stop().destroy();
					it.remove();
					say("screen closed: " + name(c.get()));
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
			InputStream in = CacheManager.getInstance().getCacheFile(app, Constant.Ip + page);
			assertNotNull("not in the native cache: " + page, in);
			String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			say("native cache serves " + Constant.Ip + page + " (" + text.length() + " chars): "
					+ text.split("\n")[0]);
		}

		JSONObject menu = new JSONObject(MenuDataUtil.getInstance().getMenuData());
		for (Iterator<String> keys = menu.keys(); keys.hasNext(); ) {
			String key = keys.next();
			StringBuilder sb = new StringBuilder();
			for (ActionItem item : MenuDataUtil.getInstance().getActionData(app, key))
				sb.append(" ").append(item.getActionName()).append("(").append(item.getActionId()).append(")");
			say("menu " + key + ":" + sb);
		}
		server.stop();
	}

	private void open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
		screens.add(c);
		say("screen opened: " + name(c.get()));
	}

	private static String name(Activity a) {
		String fragment = a.getIntent().getStringExtra(Constant.KEY_FRAGMENT_CLASSNAME);
		return a.getClass().getSimpleName() + (fragment == null ? "" : " with " + fragment);
	}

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
