/*
 * Listener with one method for each of two choices, positive and negative.
 */
package com.peldavan.client.sdk.framework.callback;

public interface onAlertClickListener {
    void onPositive();
    void onNegative();
}
