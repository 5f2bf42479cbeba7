/*
 * One-method callback that receives response data of any type as an Object.
 */
package com.peldavan.client.sdk.framework.callback;

public interface WVJBResponseCallback {
    void callback(Object responseData);
}
