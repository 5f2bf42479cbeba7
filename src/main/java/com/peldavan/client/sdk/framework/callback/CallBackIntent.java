/*
 * Callback interface that hands an Intent result back to its caller.
 */
package com.peldavan.client.sdk.framework.callback;

import android.content.Intent;

public interface CallBackIntent {
	
	void onResult(Intent intent);
}
