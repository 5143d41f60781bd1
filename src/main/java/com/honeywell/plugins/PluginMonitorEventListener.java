package com.honeywell.plugins;

/**
 * Told by the PluginManager when plugins are added or removed and when a plugin has a result.
 */
public interface PluginMonitorEventListener
{
	void onPluginAdded(SwiftPlugin plugin);

	void onPluginRemoved(SwiftPlugin plugin);

	void onPluginResultFound();
}
