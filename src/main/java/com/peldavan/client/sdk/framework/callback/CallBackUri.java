/*
 * Callback interface that hands a Uri result back to its caller.
 */
package com.peldavan.client.sdk.framework.callback;

import android.net.Uri;

public interface CallBackUri {
	void onResult(Uri uri);
}
