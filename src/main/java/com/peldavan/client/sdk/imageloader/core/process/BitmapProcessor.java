package com.peldavan.client.sdk.imageloader.core.process;

import android.graphics.Bitmap;

/**
 * Provide post-decoding and pre-cache processing of images.<br/>
 * <br/>
 * Implements {@link #process(android.graphics.Bitmap)} method to realize you image processing.<br/>
 * <br/>
 */
public interface BitmapProcessor {
	/**
	 * Process incoming image
	 * 
	 * @param bitmap
	 *            {@link android.graphics.Bitmap} for processing
	 * @return Processed {@link android.graphics.Bitmap}
	 */
	Bitmap process(Bitmap bitmap);
}
