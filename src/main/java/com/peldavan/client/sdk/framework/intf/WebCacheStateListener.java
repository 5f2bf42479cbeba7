/*
 * Receives a cache state code with its related file path.
 */
package com.peldavan.client.sdk.framework.intf;

/**
 * 缓存回调接口
 */
public interface WebCacheStateListener {
    void onState(int state,String filePath);
}
