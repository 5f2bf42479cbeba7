/*
 * Reads a file from the app's assets as UTF-8 text.
 */
package com.peldavan.client.sdk.core.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Util {

	private static final String TAG = "Util";

	/**
	 * 读取assets下的文件为UTF-8文本，文件不存在时返回""
	 */
	public static String getAssetsString(Context context, String fileName) {
		try {
			InputStream in = context.getAssets().open(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			// Copies in 1024-byte chunks until read returns -1 at end of stream.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			LogUtil.e(TAG, "读取assets文件失败：" + fileName);
			return "";
		}
	}
}
