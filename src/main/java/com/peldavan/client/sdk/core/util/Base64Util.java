/*
 * Encodes strings as Base64 with the character order reversed, and decodes by reversing before
 * decoding, so decipheringB64 undoes encryptB64. Both return an empty string for null or empty
 * input.
 */
package com.peldavan.client.sdk.core.util;

import com.peldavan.client.sdk.secure.crypto.Base64;

public class Base64Util {

	public static String decipheringB64(String str) {
		String returnStr = "";
		if (str != null && !"".equals(str)) {
			String reversed = reverse(str);
			byte[] d64 = Base64.decode(reversed);
			returnStr = FormatTools.getInstance().Bytes2String(d64);
		}
		return returnStr;
	}
	
	public static String encryptB64(String str){
		String returnStr = "";
		String encoded = "";
		if (str != null && !"".equals(str)) {
			byte[] bytes = FormatTools.getInstance().String2Bytes(str);
			encoded = Base64.encode(bytes);
			encoded = reverse(encoded);
			returnStr = encoded;
		}
		return returnStr;
	}

	public static String reverse(String source) {
		return new StringBuffer(source).reverse().toString();
	}

}
