package com.honeywell.camera;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.honeywell.barcode.GlobalState;
import com.honeywell.misc.HSMLog;
import com.honeywell.plugins.PluginManager;
import com.honeywell.plugins.PluginMonitorEventListener;
import com.honeywell.plugins.SwiftPlugin;

/**
 * Full-screen activity that hosts the preview layout and closes itself when a plugin reports a
 * result. On a result it stops plugins before finishing.
 */
public class HSMCameraPreview extends Activity implements PluginMonitorEventListener {

/* --------------------------------------------------------
 * Override of base class functions.
 * -------------------------------------------------------- */
	
	/*
	 **************** FUNCTION (OVERRIDE) ***************
	 * 
	 * Handler when UI is created for the activity.
	 * 
	 * @param savedInstanceState - NA.
	 * @return nothing.
	 * 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		HSMLog.trace();
		
		try {

			// Any exception here, including one from super.onCreate, is only logged, so the
			// activity may remain without content.
			super.onCreate(savedInstanceState);

			/**
			 * Intialize the UI.
			 */
			InitializeUI();
			
		}
		catch(Exception e)
		{	
			HSMLog.e(e);
		}	

	}	
	
	/*
	 **************** FUNCTION (OVERRIDE) ***************
	 * 
	 * Handler when activity is started.
	 * 
	 * @param none.
	 * @return nothing.
	 * 
	 */
	@Override
	public void onStart () {
		// The listener is registered in onStart and removed in onStop, so results close the
		// activity only while it is visible. Keep the two calls paired.
		super.onStart();
		
		// Register the PluginMonitorEventListener.
		PluginManager.addPluginMonitorEventListener(this);
	}
	
	/*
	 **************** FUNCTION (OVERRIDE) ***************
	 * 
	 * Handler called when activity is stopped.
	 * 
	 * @param none.
	 * @return nothing.
	 * 
	 */
	@Override
	public void onStop () {
		super.onStop();
		
		// Remove the PluginMonitorEventListener.
		PluginManager.removePluginMonitorEventListener(this);
	}
	
	
	/*
	 **************** FUNCTION (OVERRIDE) ***************
	 * 
	 * On back pressed: closes the preview screen.
	 * 
	 * @return nothing.
	 */
	@Override
	public void onBackPressed() {
		
		HSMLog.trace();
		
		try {		
			finish();
		}
		catch (Exception e) {
			HSMLog.e(e);
			
		}

	}

/* --------------------------------------------------------
 * Private.
 * -------------------------------------------------------- */
	
	/*
	 **************** FUNCTION ***************
	 * 
	 * Instantiate the UI elements for imaging.
	 * 
	 * @return nothing.
	 * 
	 */
	
	private void InitializeUI () {
		
		HSMLog.trace();
		
		try {
			
			/**
			 * Remove the title bar and go fullscreen.
			 */
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			// Fullscreen and no-title are both requested so the preview uses the whole display.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
								 WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			/**
			 * Keep the screen "on".
			 */
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);			
		
			// This must follow requestWindowFeature, which throws once content is set. The layout
			// is looked up by name at run time.
			setContentView(GlobalState.getResId(getApplication(), "layout", "hsm_preview"));
		}
		catch (Exception e) {
			HSMLog.e(e);
		}
	}

/* --------------------------------------------------------
 * Implements: PluginMonitorEventListener.
 * -------------------------------------------------------- */
	
	/**
	 * Result found.
	 */
	public void onPluginResultFound() {
		
		/**
		 * Stop the plugin.
		 */
		PluginManager.stopPlugins();
		
		/**
		 * Close activity.
		 */
		finish();
	}
	
	/**
	 * Plugin added.
	 */
	public void onPluginAdded(SwiftPlugin plugin) {
		
	}
	
	/**
	 * Plugin removed.
	 */
	public void onPluginRemoved(SwiftPlugin plugin) {
		
	}	
}
