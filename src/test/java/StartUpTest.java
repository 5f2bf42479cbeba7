import static org.junit.Assert.assertEquals;
import static com.peldavan.client.sdk.TestSupport.find;
import static com.peldavan.client.sdk.TestSupport.forgetSingletons;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.peldavan.client.sdk.core.control.ActionControl;
import com.peldavan.client.sdk.core.control.Controller;
import com.peldavan.client.sdk.core.update.UpdateUtil;
import com.peldavan.client.sdk.core.util.Constant;
import com.peldavan.client.sdk.core.util.MenuDataUtil;
import com.peldavan.client.sdk.framework.cache.CacheUtil;
import com.peldavan.client.sdk.framework.entity.CacheFileInfo;
import com.peldavan.client.sdk.framework.manager.CacheManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** Job 1: the start from the launcher intent, against the stand-in server and with the server down. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
	private final String ip = Constant.Ip;
	private Application app;

	@Before
	public void setUp() throws Exception {
		forgetSingletons(UpdateUtil.class, CacheManager.class, CacheUtil.class, MenuDataUtil.class);
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	@After
	public void tearDown() throws Exception {
		Constant.Ip = ip;
		Controller.unregisterAll();
		forgetSingletons(UpdateUtil.class, CacheManager.class, CacheUtil.class, MenuDataUtil.class);
	}

	@Test
	public void startsFromTheLauncherToTheMainScreen() throws Exception {
		AppServer server = new AppServer(new File("stubs/server-data"));
		Constant.Ip = server.start();
		try {
			Activity home = startUntil(a -> a.getIntent().getStringExtra(Constant.KEY_FRAGMENT_CLASSNAME) != null
					&& a.getIntent().getStringExtra(Constant.KEY_FRAGMENT_CLASSNAME).endsWith("HomeFragment"));
			assertEquals(Constant.Ip + "main/index.html", home.getIntent().getStringExtra(Constant.KEY_FRAGMENT_PARAMS));
			List<CacheFileInfo> cached = CacheManager.getInstance().getCacheFileList(app);
			assertEquals("main.zip", cached.get(0).getFileName());
			assertEquals("3", cached.get(0).getFileVersion());
			assertNotNull(CacheManager.getInstance().getCacheFile(app, Constant.Ip + "main/js/app.js"));
			assertEquals(new String(Files.readAllBytes(new File("stubs/server-data/menu.json").toPath()), "UTF-8"),
					MenuDataUtil.getInstance().getMenuData());
		} finally {
			server.stop();
		}
	}

	@Test
	public void withTheServerDownOffersOnlyExit() throws Exception {
		Constant.Ip = "http://127.0.0.1:9/";
		startUntil(a -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(find(dialog, "无法连接服务器，请检查您的网络连接！"));
		assertNotNull(find(dialog, "退出"));
		assertNull(find(dialog, "取消"));
	}

	@Test
	public void aLaunchThatOnlyBroughtTheTaskForwardStartsNothing() {
		Activity again = Robolectric.buildActivity(ActionControl.class, new Intent(Intent.ACTION_MAIN)
				.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)).setup().get();
		assertTrue(again.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	interface Until {
		boolean reached(Activity newest);
	}

	/** Launches ActionControl as the launcher does and opens each screen started, until the condition holds. */
	private Activity startUntil(Until until) throws Exception {
		Activity newest = Robolectric.buildActivity(ActionControl.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		for (long end = System.currentTimeMillis() + 30000; !until.reached(newest); Thread.sleep(10)) {
			assertTrue("start-up did not get there", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; )
				newest = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get();
		}
		return newest;
	}

}
