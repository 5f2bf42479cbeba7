package com.peldavan.client.sdk.framework.plugins;

import com.peldavan.client.sdk.framework.web.CSIIPlugin;

/**
 * 视频相关插件
 */
public class CPVideo extends CSIIPlugin {
}
