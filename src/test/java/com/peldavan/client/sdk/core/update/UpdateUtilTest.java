package com.peldavan.client.sdk.core.update;

import static com.peldavan.client.sdk.TestSupport.click;
import static com.peldavan.client.sdk.TestSupport.find;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.peldavan.client.sdk.TestSupport;
import com.peldavan.client.sdk.core.util.Constant;
import com.peldavan.client.sdk.framework.cache.CacheUtil;
import com.peldavan.client.sdk.framework.manager.CacheManager;
import com.sun.net.httpserver.HttpServer;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UpdateUtilTest {
	private final String ip = Constant.Ip;
	private final List<String> got = new ArrayList<>();
	private HttpServer server;
	private Activity activity;
	private volatile String answer;
	private volatile int status = 200;
	private volatile byte[] file = "APK-BYTES".getBytes();

	@Before
	public void setUp() throws Exception {
		TestSupport.forgetFileProviderRoots();
		server = TestSupport.serve(ex -> {
			if (ex.getRequestURI().getPath().endsWith(Constant.Trade_UpDate)) {
				TestSupport.reply(ex, status, answer);
				return;
			}
			ex.sendResponseHeaders(200, file.length);
			ex.getResponseBody().write(file, 0, ex.getRequestURI().getPath().endsWith("cut.zip") ? file.length / 2 : file.length);
			ex.close();
		});
		Constant.Ip = TestSupport.base(server);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		server.stop(0);
		Constant.Ip = ip;
		Constant.isCheckTamper = false;
		UpdateUtil.getInstance().singleThreadExecutor.shutdown();
		TestSupport.forgetSingletons(UpdateUtil.class, CacheManager.class, CacheUtil.class);
	}

	@Test
	public void optionalUpdateGoesOnAndForcedExitFails() throws Exception {
		check(ok("\"ClientUpdate\":\"0\",\"ForceUpdate\":\"1\""));
		Dialog d = dialogWith("取消");
		assertNull(find(d, "退出"));
		click(d, "取消");
		assertEquals(List.of(answer), got);
		check(ok("\"ClientUpdate\":\"0\",\"ForceUpdate\":\"0\""));
		click(dialogWith("退出"), "退出");
		assertEquals(List.of("客户端更新失败！"), got);
	}

	@Test
	public void forcedUpdateDownloadsApkAndOpensInstaller() throws Exception {
		check(ok("\"ClientUpdate\":\"0\",\"ForceUpdate\":\"0\""));
		click(dialogWith("退出"), "更新");
		Dialog progress = ShadowDialog.getLatestDialog();
		TestSupport.idleUntil(() -> !progress.isShowing());
		assertNotNull(find(progress, "正在下载新版本，请稍候..."));
		assertNotNull(find(progress, "100%"));
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(file, TestSupport.read(activity.getContentResolver().openInputStream(install.getData())));
		assertEquals(List.of(), got);
	}

	@Test
	public void zipUpdateFillsTheCacheAndForcedZipExitFails() throws Exception {
		file = zip("index.html", "<p>cached</p>", "pw");
		String zips = ",\"ZipList\":[{\"ZipUpdate\":\"1\",\"ZipId\":\"old\"},{\"ZipUpdate\":\"0\",\"ZipId\":\"web\","
				+ "\"ZipVersionId\":\"2\",\"ZipPassword\":\"pw\",\"ZipVersionURL\":\"" + Constant.Ip + "web.zip\"}]";
		check(ok("\"ClientUpdate\":\"1\"" + zips));
		Dialog d = dialogWith("100%");
		View percent = find(d, "100%"), bar = ((ViewGroup) percent.getParent()).getChildAt(0);
		assertTrue(bar.getBottom() > 0 && percent.getTop() >= bar.getBottom());
		UpdateUtil.getInstance().singleThreadExecutor.submit(() -> { }).get(10, TimeUnit.SECONDS);
		String page = new String(TestSupport.read(CacheManager.getInstance().getCacheFile(activity, "http://h/index.html")));
		assertEquals("<p>cached</p>", page);
		assertEquals(List.of(), got);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(d.isShowing());
		assertEquals(List.of(answer), got);
		check(ok("\"ClientUpdate\":\"1\",\"ZipDiaFlag\":\"00\",\"ZipDescription\":\"请更新缓存\"" + zips));
		click(dialogWith("请更新缓存"), "退出");
		assertEquals(List.of("EXIT"), got);
	}

	@Test
	public void brokenZipDownloadFailsOnceClosesItsDialogAndLaterDownloadsRun() throws Exception {
		file = zip("index.html", "<p>cached</p>", "pw");
		String web = zipEntry("web", Constant.Ip + "web.zip");
		for (String broken : new String[] { "http://127.0.0.1:1/gone.zip", Constant.Ip + "cut.zip" }) {
			ExecutorService worker = UpdateUtil.getInstance().singleThreadExecutor;
			check(ok("\"ClientUpdate\":\"1\",\"ZipList\":[" + zipEntry("gone", broken) + "," + web + "]"));
			TestSupport.idleUntil(() -> !got.isEmpty());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertTrue(worker.awaitTermination(10, TimeUnit.SECONDS));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertEquals(List.of("通讯异常，请检查网络！"), got);
		}
		check(ok("\"ClientUpdate\":\"1\",\"ZipList\":[" + web + "]"));
		dialogWith("100%");
		UpdateUtil.getInstance().singleThreadExecutor.submit(() -> { }).get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(List.of(answer), got);
	}

	private static String zipEntry(String id, String url) {
		return "{\"ZipUpdate\":\"0\",\"ZipId\":\"" + id + "\",\"ZipPassword\":\"pw\",\"ZipVersionURL\":\"" + url + "\"}";
	}

	@Test
	public void tamperServerErrorAndBadAnswersFail() throws Exception {
		Constant.isCheckTamper = true;
		String down = "无法连接服务器，请检查您的网络连接！";
		assertEquals("客户端安全信息不一致，可能已经被篡改，请重新下载客户端！", result(ok("\"ClientUpdate\":\"1\",\"InterpolatedFlag\":\"1\"")));
		status = 500;
		assertEquals(down, result("{}"));
		status = 200;
		assertEquals(down, result("<html>"));
		assertEquals(down, result("{\"_RejCode\":\"EE0001\"}"));
	}

	private String ok(String fields) {
		return "{\"_RejCode\":\"000000\",\"HintMessage\":\"修复问题\",\"ClientVersionName\":\"2.0\",\"ClientVersionURL\":\""
				+ Constant.Ip + "app.apk\"," + fields + "}";
	}

	private void check(String json) {
		answer = json;
		got.clear();
		UpdateUtil.getInstance().checkAppUpdate(activity, Constant.Trade_UpDate, new UpdateUtil.CheckUpdateCallBack() {
			@Override
			public void onSuccess(String result) {
				got.add(result);
			}

			@Override
			public void onFaild(String message) {
				got.add(message);
			}
		});
	}

	private String result(String json) throws Exception {
		check(json);
		TestSupport.idleUntil(() -> !got.isEmpty());
		return got.get(0);
	}

	private byte[] zip(String name, String text, String password) throws Exception {
		File f = new File(activity.getCacheDir(), "src.zip");
		ZipParameters p = new ZipParameters();
		p.setFileNameInZip(name);
		p.setSourceExternalStream(true);
		p.setEncryptFiles(true);
		p.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
		p.setPassword(password);
		new ZipFile(f).addStream(new ByteArrayInputStream(text.getBytes()), p);
		return Files.readAllBytes(f.toPath());
	}

	private Dialog dialogWith(String text) throws Exception {
		TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& find(ShadowDialog.getLatestDialog(), text) != null);
		return ShadowDialog.getLatestDialog();
	}
}
