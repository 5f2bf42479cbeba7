/*
 * Computes a file's MD5 by streaming it in 8 KB chunks into a MessageDigest and formatting the
 * 16-byte result as hex.
 */
package com.peldavan.client.sdk.framework.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件MD5计算
 */
public class MD5Util {

	/**
	 * 文件的MD5值，32位小写十六进制
	 */
	public static String getFileMD5String(File file) throws IOException {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// Wrapped so callers handle a single IOException type.
			throw new IOException(e);
		}
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
		} finally {
			// Closed in finally so the stream is released even when a read fails.
			in.close();
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : digest.digest()) {
			// Masking to an unsigned value and using %02x keeps leading zeros: byte -1 becomes ff
			// and 5 becomes 05, giving 32 characters in all.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
