/*
 * Tests NetWorkUtil against a local HttpServer whose handle method logs each request as one line
 * in seen, so has() can check method, path, query, content type, X-App header, cookie and body of
 * the latest request. Each request is made through call(), which passes a fresh Answer as the
 * result callback; value() then waits until it is done and asserts it came on the main thread
 * without error. The tests cover request forms, cookies, error and cancel, the crypto hook, and
 * one-way and two-way TLS. tearDown restores the static Constant.Ip, cookie and cerFormat and
 * forgets the singletons so settings don't reach the next test.
 */
package com.peldavan.client.sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.peldavan.client.sdk.TestSupport;
import com.peldavan.client.sdk.core.interf.CryptoInterface;
import com.peldavan.client.sdk.core.util.Constant;
import com.peldavan.client.sdk.core.util.NetWorkUtil;
import com.peldavan.client.sdk.network.okhttp.callback.ResultStreamCallback;
import com.peldavan.client.sdk.network.okhttp.core.OkHttpClientManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManagerFactory;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetworkTest {

	/**
	 * Synchronized because server threads add lines while the test thread reads them.
	 */
	private final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Holds the /slow handler for up to 10 seconds; tearDown counts it down so that handler
	 * returns before the server stops.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	private HttpServer server;
	private String base;
	private String ip;
	private NetWorkUtil net;

	@Before
	public void setUp() throws IOException {
		server = TestSupport.serve(this::handle);
		base = TestSupport.base(server);
		ip = Constant.Ip;
		// Relative names resolve against this; the test expects "some/dir/get" to arrive as
		// /ctx/get.
		Constant.Ip = base + "ctx/";
		net = NetWorkUtil.getInstance(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() throws Exception {
		release.countDown();
		server.stop(0);
		Constant.Ip = ip;
		OkHttpClientManager.cookie = "";
		OkHttpClientManager.cerFormat = "BKS";
		TestSupport.forgetSingletons(NetWorkUtil.class, Network.class, OkHttpClientManager.class);
	}

	@Test
	public void requestsReachServerInTheirFormAndAnswersComeOnMainThread() throws Exception {
		net.setHeaders(map("X-App", "sdk"));
		net.setFixedRequestParams(map("channel", "android"));

		// Query params and fixed params go into the query string, and the custom header is sent;
		// getQuery on the server side decodes, so "1 2" is matched as is.
		assertEquals("ok /ctx/get", value(call(a -> net.requestGet("some/dir/get", null, map("q", "1 2"), a))));
		has("GET /ctx/get?", "q=1 2", "channel=android", "x=sdk");

		// An absolute URL is used as given; map params are sent form-encoded, with the fixed
		// params added.
		assertEquals("ok /form", value(call(a -> net.requestPost(base + "form", null, map("k", "v"), a))));
		has("POST /form", "ct=application/x-www-form-urlencoded", "k=v", "channel=android", "x=sdk");

		// A JSON string body must get the fixed params merged into its object.
		assertEquals("ok /json", value(call(a -> net.requestPost(base + "json", null, "{\"k\":\"v\"}", a))));
		has("POST /json", "ct=application/json", "body={\"k\":\"v\",\"channel\":\"android\"}");

		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "up.txt");
		Files.write(file.toPath(), "file text".getBytes(StandardCharsets.UTF_8));
		Map<String, File> files = new HashMap<String, File>();
		files.put("file", file);
		assertEquals("ok /up", value(call(a -> net.requestFileUpload(base + "up", null, map("note", "n1"), files, a))));
		// A multipart upload carries the fields, the file part with its name and contents, and the
		// fixed params as a field.
		has("POST /up", "ct=multipart/form-data", "name=\"note\"", "n1", "filename=\"up.txt\"", "file text", "name=\"channel\"");

		// The image download is expected as a POST decoded into a Bitmap; NATIVE graphics mode
		// makes encoding and decoding real, so size and pixel colour mean something.
		Bitmap bitmap = (Bitmap) value(call(a -> net.requestImageDownload(base + "png", null, null, a)));
		assertEquals(3, bitmap.getWidth());
		assertEquals(Color.RED, bitmap.getPixel(2, 1));
		has("POST /png");

		String[] stream = new String[1];
		boolean[] doneOnMain = new boolean[1];
		net.requestStreamAsyn(base + "stream", null, map("s", "1"), new ResultStreamCallback() {
			@Override
			public void onError(okhttp3.Request request, Exception e) {
				stream[0] = "error";
			}

			@Override
			public void onResponse(InputStream response) {
				try {
					stream[0] = new String(TestSupport.read(response), StandardCharsets.UTF_8);
				} catch (IOException e) {
					stream[0] = "error";
				}
			}

			@Override
			public void downloadProgress(float progress, boolean done) {
				// Set only when some progress call reports done at 1.0 on the main thread.
				doneOnMain[0] |= done && progress == 1f && Looper.myLooper() == Looper.getMainLooper();
			}
		});
		TestSupport.idleUntil(() -> doneOnMain[0]);
		assertEquals("ok /stream", stream[0]);
		has("GET /stream?", "s=1", "channel=android");
	}

	@Test
	public void cookiesAreKeptSentBackAndCleared() throws Exception {
		// The Set-Cookie of /login must be kept as "sid=abc", without the Path attribute.
		value(call(a -> net.requestGet(base + "login", null, null, a)));
		assertEquals("sid=abc", OkHttpClientManager.cookie);
		value(call(a -> net.requestPost(base + "next", null, map("k", "v"), a)));
		has("POST /next", "cookie=sid=abc");
		net.clearCookies();
		assertEquals("", OkHttpClientManager.cookie);
		value(call(a -> net.requestPost(base + "after", null, map("k", "v"), a)));
		// After clearCookies no Cookie header is sent, which the handler logs as "null".
		has("POST /after", "cookie=null");
	}

	@Test
	public void non2xxIsAnErrorAndCancelStopsTheTaggedCall() throws Exception {
		// The 500 from /fail must arrive through onError, with a value mentioning the status.
		Answer fail = call(a -> net.requestGet(base + "fail", null, null, a));
		TestSupport.idleUntil(() -> fail.done);
		assertTrue(fail.error && String.valueOf(fail.value).contains("500"));

		Answer slow = call(a -> net.requestPost(base + "slow", "tag1", map("k", "v"), a));
		// Two lines in seen mean /slow has reached the handler and is blocked, so the cancel hits
		// a request in flight.
		TestSupport.idleUntil(() -> seen.size() == 2);
		long cancelled = System.currentTimeMillis();
		net.cancelRequest("tag1");
		TestSupport.idleUntil(() -> slow.done);
		assertTrue(slow.error && slow.main && "Canceled".equals(slow.value));
		// The cancelled call must finish well before the 10 seconds the handler would block.
		assertTrue(System.currentTimeMillis() - cancelled < 5000);
	}

	@Test
	public void cryptoInterfaceEncryptsRequestsAndDecryptsAnswers() throws Exception {
		List<String> opcodes = new ArrayList<String>();
		net.setCryptoInterface(new CryptoInterface() {
			@Override
			public JSONObject encryptRequest(String opcode, JSONObject obj) {
				opcodes.add(opcode);
				try {
					// Reverses the JSON text and wraps it as "cipher"; decryptResponse tags its
					// input with the opcode, so both hooks show in the results.
					return new JSONObject().put("cipher", new StringBuilder(obj.toString()).reverse().toString());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}

			@Override
			public String decryptResponse(String opcode, String msg) {
				return "dec(" + msg + ")@" + opcode;
			}
		});
		assertEquals("dec(ok /ctx/q)@" + base + "ctx/q", value(call(a -> net.requestGet("q", null, map("k", "v"), a))));
		// {"k":"v"} reversed is }"v":"k"{; the trailing space checks the query ends there, since
		// the log line continues with " ct=".
		has("GET /ctx/q?cipher=}\"v\":\"k\"{ ");
		assertEquals("dec(ok /j)@" + base + "j", value(call(a -> net.requestPost(base + "j", null, "{\"k\":\"v\"}", a))));
		has("POST /j", "body={\"cipher\":\"}\\\"v\\\":\\\"k\\\"{\"}");
		// A body that is not JSON must fail while the crypto hook is set, and never reach the
		// server, so the last logged request is still /j.
		Answer plain = call(a -> net.requestPost(base + "p", null, "k=v", a));
		TestSupport.idleUntil(() -> plain.done);
		assertTrue(plain.error);
		has("POST /j");
		// The opcode handed to the hook is the full resolved URL, not the relative name.
		assertEquals(base + "ctx/q", opcodes.get(0));
	}

	@Test
	public void certificatesOneWayTwoWayAndUntrustedServer() throws Exception {
		char[] pw = "123456".toCharArray();
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		// Each store holds a fresh self-signed key; the server's TrustManagerFactory knows only
		// the client certificate.
		KeyStore serverKeys = keys(dir, "server", pw), clientKeys = keys(dir, "client", pw);
		KeyStore trusted = KeyStore.getInstance("PKCS12");
		trusted.load(null);
		trusted.setCertificateEntry("client", clientKeys.getCertificate("client"));
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(serverKeys, pw);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trusted);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl) {
			@Override
			public void configure(HttpsParameters params) {
				SSLParameters p = ssl.getDefaultSSLParameters();
				// Wanted, not needed: a client that sends no certificate still connects, and the
				// handler reports "none".
				p.setWantClientAuth(true);
				params.setSSLParameters(p);
			}
		});
		https.createContext("/", ex -> {
			String peer;
			try {
				peer = ((X509Certificate) ((HttpsExchange) ex).getSSLSession().getPeerCertificates()[0])
						.getSubjectX500Principal().getName();
			} catch (SSLPeerUnverifiedException e) {
				peer = "none";
			}
			TestSupport.reply(ex, 200, peer);
		});
		https.start();
		String url = "https://127.0.0.1:" + https.getAddress().getPort() + "/who";
		try {
			// Accepting only the client's certificate, the SDK must reject the server's and fail.
			net.AuthenticationOneway(cert(clientKeys, "client"));
			Answer untrusted = call(a -> net.requestGet(url, null, null, a));
			TestSupport.idleUntil(() -> untrusted.done);
			assertTrue(untrusted.error);

			// With the server's certificate accepted, one-way TLS works and no client certificate
			// is sent.
			net.AuthenticationOneway(cert(serverKeys, "server"));
			assertEquals("none", value(call(a -> net.requestGet(url, null, null, a))));

			// Two-way: the client presents the key from client.p12 and accepts the server's
			// certificate, so the server sees CN=client.
			net.AuthenticationBothwayForPKCS12(new FileInputStream(new File(dir, "client.p12")),
					new InputStream[] { cert(serverKeys, "server") }, "123456", "123456");
			assertEquals("CN=client", value(call(a -> net.requestGet(url, null, null, a))));
		} finally {
			https.stop(0);
		}
	}

	/**
	 * Logs each request as one line for has(); form bodies are URL-decoded first so parts like
	 * "k=v" match plainly.
	 */
	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		String body = TestSupport.body(ex);
		if (ct.startsWith("application/x-www-form-urlencoded"))
			body = URLDecoder.decode(body, "UTF-8");
		seen.add(ex.getRequestMethod() + " " + path + (ex.getRequestURI().getQuery() == null ? "" : "?" + ex.getRequestURI().getQuery())
				+ " ct=" + ct + " x=" + ex.getRequestHeaders().getFirst("X-App")
				+ " cookie=" + ex.getRequestHeaders().getFirst("Cookie") + " body=" + body);
		// /png answers a 3 by 2 red PNG and returns early because its body is binary.
		if (path.equals("/png")) {
			Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.RED);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
			ex.sendResponseHeaders(200, png.size());
			ex.getResponseBody().write(png.toByteArray());
			ex.close();
			return;
		}
		if (path.equals("/login"))
			ex.getResponseHeaders().add("Set-Cookie", "sid=abc; Path=/");
		if (path.equals("/slow")) {
			try {
				release.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException ignored) {
			}
		}
		// Every other path gets "ok " plus its path, with status 500 only for /fail.
		TestSupport.reply(ex, path.equals("/fail") ? 500 : 200, "ok " + path);
	}

	/** Asserts that the last request the server saw holds every part. */
	private void has(String... parts) {
		String last = seen.get(seen.size() - 1);
		for (String part : parts)
			assertTrue(last + " lacks " + part, last.contains(part));
	}

	private static Map<String, String> map(String key, String value) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		return map;
	}

	/** A PKCS12 store with a fresh self-signed key for CN=alias, made with the JDK's keytool. */
	private static KeyStore keys(File dir, String alias, char[] pw) throws Exception {
		File file = new File(dir, alias + ".p12");
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "EC",
				"-alias", alias, "-dname", "CN=" + alias, "-ext", "SAN=ip:127.0.0.1", "-validity", "2", "-storetype",
				"PKCS12", "-keystore", file.getPath(), "-storepass", new String(pw)).redirectErrorStream(true).start();
		TestSupport.read(p.getInputStream());
		assertTrue(p.waitFor(60, TimeUnit.SECONDS) && p.exitValue() == 0);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(new FileInputStream(file), pw);
		return ks;
	}

	private static InputStream cert(KeyStore ks, String alias) throws Exception {
		return new ByteArrayInputStream(ks.getCertificate(alias).getEncoded());
	}

	private interface Request {
		void send(Answer answer);
	}

	/**
	 * send only starts the request; the Answer is filled in later by the callback.
	 */
	private static Answer call(Request request) {
		Answer answer = new Answer();
		request.send(answer);
		return answer;
	}

	/** Waits for a successful answer that came on the main thread. */
	private static Object value(Answer answer) throws Exception {
		TestSupport.idleUntil(() -> answer.done);
		assertTrue(answer.main);
		assertFalse(String.valueOf(answer.value), answer.error);
		return answer.value;
	}

	/**
	 * Fields are volatile because a callback thread writes them while the test thread polls; done
	 * is written last, so once it reads true the others are set.
	 */
	private static class Answer implements NetWorkUtil.ResultCallBack {
		volatile Object value;
		volatile boolean done, error, main;

		@Override
		public void onSuccess(Object obj) {
			finish(obj, false);
		}

		@Override
		public void onError(Object obj) {
			finish(obj, true);
		}

		private void finish(Object obj, boolean failed) {
			main = Looper.myLooper() == Looper.getMainLooper();
			value = obj;
			error = failed;
			done = true;
		}
	}
}
