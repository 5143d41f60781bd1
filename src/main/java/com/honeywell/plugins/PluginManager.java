package com.honeywell.plugins;

import android.content.Context;
import android.widget.FrameLayout;

import com.honeywell.barcode.HSMDecodeResult;
import com.honeywell.misc.HSMLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Manages the externally loaded plugins
 */
public class PluginManager {
	/**
	 * Process-wide state. The lists are synchronized per call, but iterating them still needs an
	 * explicit lock on the list.
	 */
	private static List<SwiftPlugin> loadedPlugins = Collections.synchronizedList(new ArrayList<SwiftPlugin>());
	private static List<PluginMonitorEventListener> monitorEventListeners = Collections.synchronizedList(new ArrayList<PluginMonitorEventListener>());
	private static PluginUILayer uiLayer = null;
    private static boolean isRunning = false;
	
	/**
	 * Adds a plugin to the manager, starting it if the plugins are running
	 */
	public static void addPlugin(SwiftPlugin plugin) {
		try {
			// Duplicates are ignored. A plugin added while running is started at once so it
			// matches the others.
			if (!loadedPlugins.contains(plugin)) {
				PluginManager.loadedPlugins.add(plugin);
				if (isRunning) {
					plugin.onStart();
				}
				
				//event changes
				synchronized (monitorEventListeners) {
					for (PluginMonitorEventListener listener : monitorEventListeners) {
						listener.onPluginAdded(plugin);
					}
				}
			}
		} catch (Exception ex) { HSMLog.e(ex); }
	}

	/**
	 * Removes a plugin from the manager
	 */
	public static void removePlugin(SwiftPlugin plugin) {
		try {
			// onStop runs and listeners are told even if the plugin was never added.
			plugin.onStop();
			PluginManager.loadedPlugins.remove(plugin);
			
			if (uiLayer != null) {
				uiLayer.removeView(plugin);
			}
			
			//event changes
			synchronized (monitorEventListeners) {
				for (PluginMonitorEventListener listener : monitorEventListeners) {
					listener.onPluginRemoved(plugin);
				}
			}
		} catch (Exception ex) { HSMLog.e(ex); }
	}

	/**
	 * Unloads all plugins
	 */
	public static void removeAllPlugins() {
		try {
			// removePlugin takes the same lock again, which works because Java monitors are
			// reentrant.
			synchronized (loadedPlugins) {
				// iterate over a copy since removePlugin modifies the list
				for (SwiftPlugin plugin : new ArrayList<SwiftPlugin>(loadedPlugins)) {
					PluginManager.removePlugin(plugin);
				}
			}
		} catch (Exception ex) { HSMLog.e(ex); }
	}

	/**
	 * Creates a new UILayer holding all loaded plugins and attaches it to the PluginManager
	 */
	public static PluginUILayer getUILayer(Context appContext) {
		try {
			//remove old views
			if (uiLayer != null) {
				// A view can only have one parent, so plugins are detached from the previous layer
				// before joining the new one.
				for (SwiftPlugin plugin : loadedPlugins) {
					uiLayer.removeView(plugin);
				}
			}
			
			//create new uilayer for all plugins
			uiLayer = new PluginUILayer(appContext);
			// One LayoutParams instance is shared by all plugins, and each plugin fills the layer.
			FrameLayout.LayoutParams matchParrent = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			
			for (SwiftPlugin plugin : loadedPlugins) {
				uiLayer.addView(plugin, matchParrent);
			}
			
			// Returns null if creation fails.
			return uiLayer;
		} catch (Exception ex) { HSMLog.e(ex); return null; }
	}
	
	/**
	 * Called when the plugin manager detects a plugin has returned a result
	 */
	public static void onPluginResultFound() {
		try {
			for (PluginMonitorEventListener listener : monitorEventListeners) {
				listener.onPluginResultFound();
			}
		} catch (Exception ex) { HSMLog.e(ex); }
	}
	
	/**
	 * Adds a monitor to the plugin manager event handler chain, this enables for plugin addition/removal events
	 * @param eventListener A handle to a plugin monitor event listener that receives notifications when the monitor state changes
	 */
	public static void addPluginMonitorEventListener(PluginMonitorEventListener eventListener) {
		try {
			monitorEventListeners.add(eventListener);
		} catch (Exception ex) { HSMLog.e(ex); }
	}
	
	/**
	 * Removes a monitor from the plugin manager event handler chain
	 * @param eventListener A handle to a plugin event listener that should be removed from the chain
	 */
	public static void removePluginMonitorEventListener(PluginMonitorEventListener eventListener) {
		try {
			monitorEventListeners.remove(eventListener);
		} catch (Exception ex) { HSMLog.e(ex); }
	}
	
	/**
	 * Start all connected plugins
	 */
	public static void startPlugins() {
		try {
			// Each call runs onStart on every loaded plugin, even ones already started.
			isRunning = true;
			synchronized (loadedPlugins) {
				for (SwiftPlugin plugin : loadedPlugins) {
					plugin.onStart();
				}	
			}
		} catch (Exception ex) { HSMLog.e(ex); }
	}
	
	/**
	 * Stop all connected plugins
	 */
	public static void stopPlugins() {
		try {
			isRunning = false;
			synchronized (loadedPlugins) {
				for (SwiftPlugin plugin : loadedPlugins) {
					plugin.onStop();
				}
			}
		} catch (Exception ex) { HSMLog.e(ex); }
	}
	
	/**
	 * Forward onDecode to all plugins
	 */
	public static void onDecode(HSMDecodeResult[] results) {
		try {
			synchronized (loadedPlugins) {
				for (SwiftPlugin plugin : loadedPlugins) {
					// Results and frames reach plugins only while running.
					if (isRunning) {
						plugin.onDecode(results);
					}
				}
			}
		} catch (Exception ex) {  HSMLog.e(ex); }
	}
	
	/**
	 * Forward onImage() to all plugins
	 */
	public static void onImage(byte[] image, int width, int height) {
		try {
			synchronized (loadedPlugins) {
				for (SwiftPlugin plugin : loadedPlugins) {
					if (isRunning) {
						plugin.onImage(image, width, height);
					}
				}
			}
		} catch (Exception ex) {  HSMLog.e(ex); }
	}
	
	/**
	 * Forward onDecodeFailed() to all plugins
	 */
	public static void onDecodeFailed() {
		try {
			synchronized (loadedPlugins) {
				for (SwiftPlugin plugin : loadedPlugins) {
					if (isRunning) {
						plugin.onDecodeFailed();	
					}
				}
			}
		} catch (Exception ex) {  HSMLog.e(ex); }
	}
}
