package com.peldavan.client.sdk.framework.plugins;

import com.peldavan.client.sdk.framework.entity.PluginEntity;
import com.peldavan.client.sdk.framework.web.CSIIPlugin;

/** A plugin found under the default plugin package that answers with its parameters. */
public class TestEcho extends CSIIPlugin {

	/**
	 * Called with the page's params; the reply goes back through the same entity's callback.
	 */
	public void Echo(PluginEntity entity) {
		// The reply is "echo:" plus the params, e.g. params "x" gives "echo:x".
		entity.getCallback().callback("echo:" + entity.getParams());
	}
}
