/*
 * Encrypts and decrypts text with DES in ECB mode and PKCS5 padding under a built-in key, carrying
 * ciphertext as Base64 with no line breaks. Plaintext and decrypted bytes are UTF-8. Both
 * directions return an empty string for null or empty input, and for any failure after logging it.
 */
package com.peldavan.client.sdk.framework.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES加解密，密文为Base64文本
 */
public class DESUtils {

	private static final String TAG = "DESUtils";

	/** 固定密钥（8字节） **/
	private static final byte[] KEY = "Cs1iW3bK".getBytes(StandardCharsets.UTF_8);

	public static String encrypt(String data) {
		if (data == null || "".equals(data)) {
			return "";
		}
		try {
			byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			WebLog.e(TAG, "加密失败：" + e.getMessage());
			return "";
		}
	}

	public static String decrypt(String data) {
		if (data == null || "".equals(data)) {
			return "";
		}
		try {
			// Invalid Base64, a wrong block length or bad padding all throw here and end in the
			// empty result.
			byte[] out = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(data, Base64.NO_WRAP));
			return new String(out, StandardCharsets.UTF_8);
		} catch (Exception e) {
			WebLog.e(TAG, "解密失败：" + e.getMessage());
			return "";
		}
	}

	private static Cipher cipher(int mode) throws Exception {
		// Builds a new Cipher on each call, so separate calls share no cipher state.
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY, "DES"));
		return cipher;
	}
}
