/*
 * Declares a plugin type that adds no actions to CSIIPlugin.
 */
package com.peldavan.client.sdk.framework.plugins;

import com.peldavan.client.sdk.framework.web.CSIIPlugin;

public class CPAudio extends CSIIPlugin {

}
