/*
 * A FrameLayout that stacks a camera preview layer under the plugin UI layer, both filling the
 * component. It rebuilds that stack whenever PluginManager reports that a plugin was added or
 * removed. In a layout editor it shows only a grey placeholder label and never registers with
 * PluginManager, so camPreviewLayer stays null there. Callers should call dispose when finished so
 * that PluginManager drops its reference to this listener.
 */
package com.honeywell.barcode;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.honeywell.camera.CameraPreviewLayer;
import com.honeywell.plugins.PluginManager;
import com.honeywell.plugins.PluginMonitorEventListener;
import com.honeywell.plugins.SwiftPlugin;

public class HSMDecodeComponent  extends FrameLayout implements 
		PluginMonitorEventListener {

	private CameraPreviewLayer camPreviewLayer;
	private Context appContext;
	private LayoutParams matchParrent;

	public HSMDecodeComponent(Context context) {
		super(context);
		init(context);
	}

	public HSMDecodeComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HSMDecodeComponent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context ctx) {
		if (isInEditMode()) {
			TextView t = new TextView(ctx);
			t.setText("HSM Decode Component");
			t.setTextColor(0xFFFF0000);
			addView(t);
			setBackgroundColor(0xFFCCCCCC);
		} else {
			matchParrent = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			appContext = ctx;
			PluginManager.addPluginMonitorEventListener(this);
			reloadViews();
		}
	}

	public void dispose() {
		PluginManager.removePluginMonitorEventListener(this);
	}
	
	/**
	 * Clearing the children first stops repeated reloads from stacking duplicates; the preview is
	 * added first so that the UI layer draws on top of it.
	 */
	private void reloadViews() {
		removeAllViews();
		camPreviewLayer = new CameraPreviewLayer(appContext);
		addView(camPreviewLayer, matchParrent);
		addView(PluginManager.getUILayer(appContext), matchParrent);
	}

	/**
	 * Depends on reloadViews having set camPreviewLayer, and a null Boolean throws when it is
	 * unboxed.
	 */
	public void enableScanning(Boolean enable) {
		if (enable) {
			camPreviewLayer.startScanning();
		} else {
			camPreviewLayer.stopScanning();
		}
	}

	@Override
	public void onPluginAdded(SwiftPlugin plugin) {
		reloadViews();
	}

	@Override
	public void onPluginRemoved(SwiftPlugin plugin) {
		removeView(plugin);
		reloadViews();
	}

	@Override
	public void onPluginResultFound() {
		//Noop
	}

}
