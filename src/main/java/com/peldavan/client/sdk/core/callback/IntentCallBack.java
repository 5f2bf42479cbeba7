/*
 * Receives the result Intent of an activity started for a result.
 */
package com.peldavan.client.sdk.core.callback;

import android.content.Intent;

public interface IntentCallBack {

	public void onIntent(Intent data);
}
