package com.honeywell.plugins;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The layer over the camera preview that holds the views of the loaded plugins.
 */
public class PluginUILayer extends FrameLayout
{
	public PluginUILayer(Context context)
	{
		super(context);
	}
}
