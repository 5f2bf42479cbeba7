/*
 * Reports whether loading a URL finished with success or failure.
 */
package com.peldavan.client.sdk.framework.intf;

public interface OnLoadUrlFinishListener {
     void onSuccess();

     void onFailure();
}
