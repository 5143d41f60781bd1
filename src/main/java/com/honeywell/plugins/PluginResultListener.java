package com.honeywell.plugins;

/**
 * The common type of the listeners that a SwiftPlugin hands its results to.
 */
public interface PluginResultListener
{
}
