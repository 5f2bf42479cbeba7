/*
 * Supplies a local stream for a web URL, if one exists.
 */
package com.peldavan.client.sdk.framework.intf;

import java.io.InputStream;

/**
 * webview 资源拦截接口
 */
public interface NativeCacheInterface {
    InputStream getNativeCacheFile(String webUrl);
}
