package com.peldavan.client.sdk.core;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.peldavan.client.sdk.TestSupport;
import com.peldavan.client.sdk.core.util.ImageLoadUtil;
import com.peldavan.client.sdk.network.okhttp.core.OkHttpClientManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoadUtilTest {

	@After
	public void reset() throws Exception {
		ImageLoader.getInstance().destroy();
		TestSupport.forgetSingletons(ImageLoadUtil.class);
		OkHttpClientManager.cookie = "";
		// ImageLoadUtil keeps its disc cache at a fixed /data/data path, which is on the host here.
		File dir = new File("/data/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/ImageCache");
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			files[i].delete();
		for (; dir.getPath().startsWith("/data/data"); dir = dir.getParentFile())
			dir.delete();
	}

	@Test
	public void loadsServedPngIntoImageViewWithSessionCookie() throws Exception {
		Bitmap red = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.PNG, 100, png);
		String[] cookie = new String[1];
		HttpServer server = TestSupport.serve(ex -> {
			cookie[0] = ex.getRequestHeaders().getFirst("Cookie");
			ex.sendResponseHeaders(200, png.size());
			ex.getResponseBody().write(png.toByteArray());
			ex.close();
		});
		try {
			OkHttpClientManager.cookie = "sid=abc";
			Application app = RuntimeEnvironment.getApplication();
			ImageView view = new ImageView(app);
			ImageLoadUtil.getInstance(app).loadImage(view, TestSupport.base(server) + "a.png", 0);
			TestSupport.idleUntil(() -> view.getDrawable() instanceof BitmapDrawable);
			assertEquals(Color.RED, ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0));
			assertEquals("sid=abc", cookie[0]);
		} finally {
			server.stop(0);
		}
	}
}
