/*
 * Lazily created singleton with format conversions between bitmaps, drawables, Base64 text and
 * UTF-8 bytes.
 */
package com.peldavan.client.sdk.core.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * 数据格式转换
 */
public class FormatTools {

	private static FormatTools formatTools = null;
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static FormatTools getInstance() {
		if (formatTools == null) {
			formatTools = new FormatTools();
		}
		return formatTools;
	}

	public Drawable Bitmap2Drawable(Bitmap bitmap) {
		// System resources give the drawable the system's default density rather than the app's.
		return new BitmapDrawable(Resources.getSystem(), bitmap);
	}

	/**
	 * 图片压缩为PNG后的Base64文本
	 */
	public String bitmaptoString(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect; NO_WRAP keeps the Base64 on one
		// line.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	public String Bytes2String(byte[] bytes) {
		// UTF-8 is fixed here and in String2Bytes, independent of the platform default charset.
		return new String(bytes, UTF8);
	}

	public byte[] String2Bytes(String str) {
		return str.getBytes(UTF8);
	}
}
