/*
 * Lets a notification's receiver pass a result back to its sender.
 */
package com.peldavan.client.sdk.core.callback;

public interface ObserverCallback {

	public void setResult(Object obj);
}
