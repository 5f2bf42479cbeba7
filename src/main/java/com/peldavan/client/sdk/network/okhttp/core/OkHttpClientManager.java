/*
 * Singleton around one OkHttpClient that runs requests, treats non-2xx status codes as errors,
 * parses bodies and delivers results on the main thread through a Handler. The client's cookie jar
 * keeps cookies per host in cookieStore and copies the latest host's cookies into the static
 * cookie string used by other HTTP code. The certificate, verification and timeout setters each
 * rebuild client through newBuilder, so they affect only calls made afterwards. initSsl is where
 * trust managers, key managers and the verify flag are turned into a socket factory. Stream calls
 * wrap the body in ProgressInputStream to report how much has been read.
 */
package com.peldavan.client.sdk.network.okhttp.core;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.peldavan.client.sdk.network.okhttp.OkLog;
import com.peldavan.client.sdk.network.okhttp.callback.ResultCallback;
import com.peldavan.client.sdk.network.okhttp.callback.ResultStreamCallback;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * OkHttpClient管理：请求执行、主线程回调、证书与Cookie
 */
public class OkHttpClientManager {

	private static final String TAG = "OkHttpClientManager";
	/** 双向认证的密钥库类型 **/
	public static String cerFormat = "BKS";
	/** 最近响应保存的会话Cookie，格式 name=value; name2=value2 **/
	public static String cookie = "";
	/**
	 * Created lazily by getInstance.
	 */
	private static OkHttpClientManager manager = null;

	/**
	 * Reassigned by setTimeOut, closeHostnameVerifier and initSsl; calls created earlier keep the
	 * client they started with.
	 */
	private OkHttpClient client;
	/**
	 * Bound to the main looper; sendSuccess and sendFailed post through it so callbacks run on the
	 * UI thread.
	 */
	private final Handler delivery = new Handler(Looper.getMainLooper());
	private final Gson gson = new Gson();
	/**
	 * Cookies by host name; access is synchronized on the map itself because the cookie jar runs
	 * on network threads.
	 */
	private final Map<String, List<Cookie>> cookieStore = new HashMap<String, List<Cookie>>();
	/**
	 * Certificates from the last setCertificates call that had a non-null array; getFingerprints
	 * hashes these.
	 */
	private List<X509Certificate> certificates = new ArrayList<X509Certificate>();
	private KeyManager[] keyManagers;
	private TrustManager[] trustManagers;
	/**
	 * Set to false by closeCertificateVerify(true); initSsl then installs a trust manager that
	 * accepts any chain.
	 */
	private boolean verifyCertificate = true;
	/**
	 * Null until initSsl completes.
	 */
	private SSLSocketFactory sslSocketFactory;
	/**
	 * Null until closeHostnameVerifier is called.
	 */
	private HostnameVerifier hostnameVerifier;

	private OkHttpClientManager() {
		client = new OkHttpClient.Builder().cookieJar(new CookieJar() {
			@Override
			public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
				// Cookies are replaced by name only, ignoring domain and path. Kept [a=1, b=2]
				// plus an incoming b=3 gives [a=1, b=3]; an incoming b that has already expired
				// just removes b.
				synchronized (cookieStore) {
					List<Cookie> kept = cookieStore.get(url.host());
					if (kept == null) {
						kept = new ArrayList<Cookie>();
						cookieStore.put(url.host(), kept);
					}
					for (Cookie c : cookies) {
						for (Iterator<Cookie> it = kept.iterator(); it.hasNext();) {
							if (it.next().name().equals(c.name())) {
								it.remove();
							}
						}
						// A cookie is stored only if its expiry is still in the future.
						if (c.expiresAt() > System.currentTimeMillis()) {
							kept.add(c);
						}
					}
					// Joins as name=value with "; " in kept order, for example "a=1; b=3"; an
					// empty list yields "".
					StringBuilder sb = new StringBuilder();
					for (Cookie c : kept) {
						sb.append(sb.length() == 0 ? "" : "; ").append(c.name()).append('=').append(c.value());
					}
					cookie = sb.toString();
				}
			}

			@Override
			public List<Cookie> loadForRequest(HttpUrl url) {
				// Only cookies stored under this exact host, and passing Cookie.matches for the
				// url's domain, path and secure rules, are sent; an unknown host gets an empty
				// list.
				List<Cookie> list = new ArrayList<Cookie>();
				synchronized (cookieStore) {
					if (cookieStore.get(url.host()) != null) {
						for (Cookie c : cookieStore.get(url.host())) {
							if (c.matches(url)) {
								list.add(c);
							}
						}
					}
				}
				return list;
			}
		}).build();
	}

	/**
	 * Synchronized so concurrent first calls still create a single instance.
	 */
	public static synchronized OkHttpClientManager getInstance() {
		if (manager == null) {
			manager = new OkHttpClientManager();
		}
		return manager;
	}

	/**
	 * 异步请求，结果在主线程回调：String类型返回响应体，其他类型Gson解析
	 */
	public void executeAsyn(final Request request, final ResultCallback callback) {
		// enqueue runs the call on OkHttp's dispatcher threads; both outcomes reach the callback
		// through delivery.
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				sendFailed(request, e, callback);
			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					// body throws IOException on a non-2xx response, and Gson may throw on
					// malformed JSON; both are sent to onError. A String mType receives the body
					// unparsed.
					String str = body(response);
					sendSuccess(callback.mType == String.class ? str : gson.fromJson(str, callback.mType), callback);
				} catch (Exception e) {
					sendFailed(request, e, callback);
				}
			}
		});
	}

	/**
	 * 同步请求，返回响应体
	 */
	public String executeSync(Request request) throws IOException {
		// Blocks the calling thread; body closes the response after reading.
		return body(client.newCall(request).execute());
	}

	/**
	 * 同步请求，响应体由Gson解析为clazz
	 */
	@SuppressWarnings("unchecked")
	public <T> T executeSync(Request request, Class<T> clazz) throws IOException {
		String str = executeSync(request);
		// Uses the same String shortcut as executeAsyn.
		return clazz == String.class ? (T) str : gson.fromJson(str, clazz);
	}

	/**
	 * 异步请求返回流，onResponse在网络线程回调，流读取时回调下载进度
	 */
	public void executeStreamAsyn(final Request request, final ResultStreamCallback callback) {
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				sendFailed(request, e, callback);
			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					// Runs directly on the OkHttp thread, not the main thread. The response is
					// closed in finally once onResponse returns, so the callback must finish
					// reading the stream before returning.
					callback.onResponse(stream(response, callback));
				} catch (IOException e) {
					// Only IOException from stream is routed to onError here.
					sendFailed(request, e, callback);
				} finally {
					response.close();
				}
			}
		});
	}

	/**
	 * 同步请求返回流，callback不为空时读取流回调下载进度
	 */
	public InputStream executeStreamSync(Request request, ResultStreamCallback callback) throws IOException {
		// The caller owns the returned stream and must close it to release the response. With a
		// null callback, the raw byte stream is returned.
		return stream(client.newCall(request).execute(), callback);
	}

	public Handler getDelivery() {
		return delivery;
	}

	/**
	 * 取消标志为tag的请求（排队中和执行中）
	 */
	public void cancelTag(Object tag) {
		// Queued and running calls are both scanned, with tags compared by equals, so tag must be
		// non-null. A cancelled enqueued call ends in onFailure, which still posts onError.
		for (Call call : client.dispatcher().queuedCalls()) {
			if (tag.equals(call.request().tag())) {
				call.cancel();
			}
		}
		for (Call call : client.dispatcher().runningCalls()) {
			if (tag.equals(call.request().tag())) {
				call.cancel();
			}
		}
	}

	/**
	 * 设置信任的证书；keyStore不为空时加载cerFormat类型的密钥库进行双向认证
	 */
	public void setCertificates(InputStream[] trusted, InputStream keyStore, String storePassword, String keyPassword) {
		try {
			if (trusted != null) {
				CertificateFactory factory = CertificateFactory.getInstance("X.509");
				KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
				// load(null) starts an empty keystore, so only the given certificates are trusted
				// and not the platform's default authorities.
				trustStore.load(null);
				List<X509Certificate> list = new ArrayList<X509Certificate>();
				// Each stream is closed after parsing; aliases run cert0, cert1 and so on from the
				// list size. Any exception is only logged. Fields set earlier in the call stay
				// set, but initSsl is not reached, so the client keeps its previous TLS setup.
				for (InputStream in : trusted) {
					X509Certificate cert = (X509Certificate) factory.generateCertificate(in);
					in.close();
					trustStore.setCertificateEntry("cert" + list.size(), cert);
					list.add(cert);
				}
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init(trustStore);
				trustManagers = tmf.getTrustManagers();
				certificates = list;
			}
			if (keyStore != null) {
				// Loaded in the cerFormat type, BKS by default; storePassword and keyPassword must
				// be non-null whenever keyStore is.
				KeyStore ks = KeyStore.getInstance(cerFormat);
				ks.load(keyStore, storePassword.toCharArray());
				keyStore.close();
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(ks, keyPassword.toCharArray());
				keyManagers = kmf.getKeyManagers();
			}
			// Runs even when both arguments are null, rebuilding the client with the current trust
			// and key managers.
			initSsl();
		} catch (Exception e) {
			OkLog.e(TAG, "setCertificates---Exception:" + e.getMessage());
		}
	}

	public List<X509Certificate> getCertificates() {
		return certificates;
	}

	/**
	 * 信任证书的SHA-256指纹（十六进制）
	 */
	public List<String> getFingerprints() {
		List<String> list = new ArrayList<String>();
		try {
			for (X509Certificate cert : certificates) {
				StringBuilder sb = new StringBuilder();
				// SHA-256 over the certificate's DER encoding, each byte written as two lowercase
				// hex digits, so each fingerprint has 64 characters. An exception stops the loop,
				// and the fingerprints computed so far are returned.
				for (byte b : MessageDigest.getInstance("SHA-256").digest(cert.getEncoded())) {
					sb.append(String.format("%02x", b));
				}
				list.add(sb.toString());
			}
		} catch (Exception e) {
			OkLog.e(TAG, "getFingerprints---Exception:" + e.getMessage());
		}
		return list;
	}

	/**
	 * 关闭域名校验
	 */
	public void closeHostnameVerifier() {
		// Accepts any hostname. It is stored so AuthImageDownloader can apply the same verifier to
		// its connections.
		hostnameVerifier = new HostnameVerifier() {
			@Override
			public boolean verify(String hostname, SSLSession session) {
				return true;
			}
		};
		client = client.newBuilder().hostnameVerifier(hostnameVerifier).build();
	}

	/**
	 * 关闭证书校验
	 * 
	 * @param close true：信任任何证书
	 */
	public void closeCertificateVerify(boolean close) {
		// true turns certificate checking off and false turns it back on; initSsl rebuilds the
		// client either way.
		verifyCertificate = !close;
		try {
			initSsl();
		} catch (Exception e) {
			OkLog.e(TAG, "closeCertificateVerify---Exception:" + e.getMessage());
		}
	}

	public void clearCookies() {
		// Uses the same lock as the cookie jar, so a response being saved cannot interleave with
		// the clear.
		synchronized (cookieStore) {
			cookieStore.clear();
			cookie = "";
		}
	}

	public void setTimeOut(long seconds) {
		// One value for connect, read and write; 30 sets each to 30 seconds.
		client = client.newBuilder().connectTimeout(seconds, TimeUnit.SECONDS).readTimeout(seconds, TimeUnit.SECONDS)
				.writeTimeout(seconds, TimeUnit.SECONDS).build();
	}

	/** 当前证书设置的SSLSocketFactory，未设置证书时为null **/
	public SSLSocketFactory getSslSocketFactory() {
		return sslSocketFactory;
	}

	/** 关闭域名校验后的HostnameVerifier，未关闭时为null **/
	public HostnameVerifier getHostnameVerifier() {
		return hostnameVerifier;
	}

	/**
	 * 按信任证书、客户端密钥与是否校验证书重建SSL
	 */
	private void initSsl() throws Exception {
		// Trust source in order of priority: the accept-all manager when verification is off, then
		// managers from setCertificates, then the platform default.
		TrustManager[] tms = trustManagers;
		if (!verifyCertificate) {
			tms = new TrustManager[] { new X509TrustManager() {
				@Override
				public void checkClientTrusted(X509Certificate[] chain, String authType) {
				}

				@Override
				public void checkServerTrusted(X509Certificate[] chain, String authType) {
				}

				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			} };
		} else if (tms == null) {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the system's default trusted certificates.
			tmf.init((KeyStore) null);
			tms = tmf.getTrustManagers();
		}
		SSLContext context = SSLContext.getInstance("TLS");
		// A null keyManagers means no client certificate is offered.
		context.init(keyManagers, tms, null);
		sslSocketFactory = context.getSocketFactory();
		// OkHttp needs the X509TrustManager alongside the factory; the first trust manager is the
		// one used.
		client = client.newBuilder().sslSocketFactory(sslSocketFactory, (X509TrustManager) tms[0]).build();
	}

	/** 非2xx响应视为错误，否则返回响应体字符串 **/
	private String body(Response response) throws IOException {
		// check closes the response and throws on non-2xx; string() reads the whole body, and
		// finally closes the response even if reading fails.
		check(response);
		try {
			return response.body().string();
		} finally {
			response.close();
		}
	}

	private InputStream stream(Response response, ResultStreamCallback callback) throws IOException {
		check(response);
		ResponseBody body = response.body();
		// contentLength is -1 when the server does not send a length; ProgressInputStream then
		// reports 0 until the end of the stream.
		return callback == null ? body.byteStream() : new ProgressInputStream(body.byteStream(), body.contentLength(), callback);
	}

	private void check(Response response) throws IOException {
		// isSuccessful means a status code of 200 to 299; the code and message come from the
		// status line, so they can still be read after close.
		if (!response.isSuccessful()) {
			response.close();
			throw new IOException("请求失败，响应码：" + response.code() + " " + response.message());
		}
	}

	private void sendSuccess(final Object result, final ResultCallback callback) {
		delivery.post(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				// The callback is raw, so result is not checked against T here; a type mismatch
				// fails at the callback's use site.
				callback.onResponse(result);
				callback.onAfter();
			}
		});
	}

	private void sendFailed(final Request request, final Exception e, final ResultCallback callback) {
		// Logged only when OkLog.IsDebug is true.
		OkLog.e(TAG, "request failed---url:" + request.url() + "---e:" + e.getMessage());
		delivery.post(new Runnable() {
			@Override
			public void run() {
				callback.onError(request, e);
				callback.onAfter();
			}
		});
	}

	/**
	 * 读取时回调下载进度的输入流，读完时回调(1f, true)
	 */
	private static class ProgressInputStream extends FilterInputStream {
		/**
		 * From contentLength; -1 when unknown.
		 */
		private final long total;
		private final ResultStreamCallback callback;
		private long read;
		/**
		 * Latches on end of stream or when read reaches total, so (1f, true) is reported once.
		 */
		private boolean done;

		ProgressInputStream(InputStream in, long total, ResultStreamCallback callback) {
			super(in);
			this.total = total;
			this.callback = callback;
		}

		@Override
		public int read() throws IOException {
			int b = super.read();
			// A single-byte read counts as 1; end of stream passes -1.
			progress(b < 0 ? -1 : 1);
			return b;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			int n = super.read(b, off, len);
			progress(n);
			return n;
		}

		private void progress(int n) {
			// Reads that return 0 bytes report nothing, as do any reads after done.
			if (done || n == 0) {
				return;
			}
			if (n > 0) {
				read += n;
			}
			// With total 1000, reads of 400 and then 600 report (0.4, false) and then (1.0, true);
			// a later -1 is ignored. With total -1, 0f is reported until -1 arrives, which reports
			// (1f, true).
			done = n < 0 || read == total;
			callback.downloadProgress(done ? 1f : total > 0 ? (float) read / total : 0f, done);
		}
	}
}
