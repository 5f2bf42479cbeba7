/*
 * Image downloader for Universal Image Loader that gives image connections the same TLS settings
 * and session cookie as OkHttpClientManager. HTTPS connections get the manager's socket factory
 * and hostname verifier when those are set. Any connection gets the shared cookie string when it
 * is not empty.
 */
package com.peldavan.client.sdk.imageloader.control;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.peldavan.client.sdk.network.okhttp.core.OkHttpClientManager;

import java.io.IOException;
import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;

/**
 * 图片下载器：HTTPS使用OkHttpClientManager的证书与校验设置，并带上会话Cookie
 */
public class AuthImageDownloader extends BaseImageDownloader {

	public AuthImageDownloader(Context context, int connectTimeout, int readTimeout) {
		super(context, connectTimeout, readTimeout);
	}

	@Override
	protected HttpURLConnection createConnection(String url) throws IOException {
		// The parent creates the connection with the configured timeouts; it is adjusted here
		// before it connects.
		HttpURLConnection conn = super.createConnection(url);
		OkHttpClientManager manager = OkHttpClientManager.getInstance();
		if (conn instanceof HttpsURLConnection) {
			// Null until setCertificates or closeCertificateVerify has built one, in which case
			// the platform default stays.
			if (manager.getSslSocketFactory() != null) {
				((HttpsURLConnection) conn).setSSLSocketFactory(manager.getSslSocketFactory());
			}
			if (manager.getHostnameVerifier() != null) {
				((HttpsURLConnection) conn).setHostnameVerifier(manager.getHostnameVerifier());
			}
		}
		// The static string written by the manager's cookie jar; "".equals also returns false for
		// null, so a null cookie would still be sent.
		if (!"".equals(OkHttpClientManager.cookie)) {
			conn.setRequestProperty("Cookie", OkHttpClientManager.cookie);
		}
		return conn;
	}
}
