/*
 * Abstract plugin view that draws a red crosshair at the view centre and one line of text near the
 * bottom edge, and can switch that text white or black from the brightness of each camera frame.
 * It gets the decoder in onStart to turn the flash on, and turns the flash off in onStop.
 * adjustGUIScalars sets the shared half sizes, aimer size and text sizes on every resize and every
 * draw. Horizontal flings near the right edge set the settings-bar open flag; the other gesture
 * callbacks do nothing.
 */
package com.honeywell.plugins;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.honeywell.barcode.HSMDecodeResult;
import com.honeywell.barcode.HSMDecoder;
import com.honeywell.misc.HSMLog;

public abstract class DecodeBasePlugin extends SwiftPlugin implements GestureDetector.OnGestureListener {
	private Context appContext = null;
	private Paint paintAimer, paintBlack, paintSettingsText, paintText, paintSettingsBar;
	private int aimerSize, halfWidth, halfHeight; 
	private HSMDecoder decoder;
	
	protected boolean enableAimer, enableSound, enableFlash, enableAutoContrast, enableSettingsBar, isSettingsBarOpen;
	protected String overlayText;
	protected boolean hideAimer, hideOverlayText;
	
	public void setAimerColor(int c) {
		paintAimer.setColor(c);
	}
	
	public void setTextColor(int c) {
		paintText.setColor(c);
	}
	
	public void setText(String text) {
		this.overlayText = text;
	}
	
	public void enableAutoContrastText(boolean enable) {
		this.enableAutoContrast = enable;
	}
	
	public void enableAimer(boolean enable) {
		this.enableAimer = enable;
	}
	
	public void enableSound(boolean enable) {
		this.enableSound = enable;
	}
	
	public void enableFlash(boolean enable) {
		this.enableFlash = enable;
	}
	
	public boolean isFlashEnabled() {
		return this.enableFlash;
	}
	
	public boolean isSoundEnabled()  {
		return this.enableSound;
	}
	
	public void enableSettingsBar(boolean enable) {
		this.enableSettingsBar = enable;
	}
	
	protected void hideAimer(boolean hide) {
		this.hideAimer = hide;
	}
	
	protected void hideOverlayText(boolean hide) {
		this.hideOverlayText = hide;
	}
	
	@Override
	protected void onStart()  {
		try {
			super.onStart();
			// The decoder is fetched on each start; onStop checks it for null because it stays
			// null until a start gets this far.
			decoder = HSMDecoder.getInstance(appContext);
			if (enableFlash) {
				decoder.toggleFlash(true);
			}
		} catch (Exception ex) { HSMLog.e(ex); }
	}
	
	@Override
	protected void onStop()  {
		try {
			super.onStop();
			// The flash is switched off only when the decoder reports it on, so stopping without
			// flash enabled leaves the decoder alone.
			if (decoder != null && decoder.isFlashToggled()) {
				decoder.toggleFlash(false);
			}
		} catch (Exception ex) { HSMLog.e(ex); }
	}
	
	@Override
	protected void onImage(byte[] image, int width, int height) {
		try {
			super.onImage(image, width, height);
			
			if (enableAutoContrast) {
				int tot = 0;
				// Sums the bottom rows of the frame's luminance plane, one row per pixel of text
				// size, taking width bytes per row.
				for (int i = (int) (width * (height - paintText.getTextSize())); i < width * height; i++) {
					tot += image[i];
				}
				
				// Java bytes are signed, so values 0 to 127 add and 128 to 255 subtract, and the
				// test is simply average > 0. A strip of all 200 gives -56 per byte and black
				// text; all 50 gives white. The average has the sum's sign, so the sum is tested.
				if (tot > 0) {
					paintText.setColor(Color.WHITE);
				} else {
					paintText.setColor(Color.BLACK);
				}
			}
			
		} catch (Exception ex) { HSMLog.e(ex); }
	}
	
	@Override
	protected void onDecode(HSMDecodeResult[] results) {
		// Passes the results to the parent unchanged, so subclasses can call up to this class.
		super.onDecode(results);
	}
			
	/**
	 * Any exception here is logged and swallowed, so a failure can leave later paints null.
	 */
	public DecodeBasePlugin(Context context)  {
		super(context);
		
		try {
			appContext = context;
			
			paintAimer = new Paint();
			paintAimer.setStyle(Paint.Style.FILL_AND_STROKE);			
			paintAimer.setColor(Color.argb(255, 238, 49, 36));
			paintAimer.setStrokeWidth(2f);
			
			paintBlack = new Paint();
			paintBlack.setStyle(Paint.Style.STROKE);
			paintBlack.setColor(Color.argb(185, 40, 40, 40));
			paintBlack.setStrokeWidth(6f);
			
			paintSettingsText = new Paint();
			paintSettingsText.setStyle(Paint.Style.FILL_AND_STROKE);
			paintSettingsText.setColor(Color.WHITE);
			paintSettingsText.setStrokeWidth(1f);
			paintSettingsText.setTextSize(45f);
			paintSettingsText.setShadowLayer(2f, 2f, 2f, Color.BLACK);
			
			paintText = new Paint();
			paintText.setStyle(Paint.Style.FILL);
			paintText.setColor(Color.WHITE);
			paintText.setStrokeWidth(2f);
			paintText.setTextSize(35f);
			paintText.setShadowLayer(2f, 2f, 2f, Color.BLACK);
			
			paintSettingsBar = new Paint();
			paintSettingsBar.setStyle(Paint.Style.FILL_AND_STROKE);
			paintSettingsBar.setColor(Color.GRAY);
			// setAlpha must come after setColor, because setColor resets the alpha to that of
			// GRAY.
			paintSettingsBar.setAlpha(75);
			paintSettingsBar.setShadowLayer(6f, -6f, 0f, Color.BLACK);
			
			// Default values
			enableAimer = true;
			enableSound = true;
			enableFlash = false;
			enableAutoContrast = false;
			enableSettingsBar = false;
			isSettingsBarOpen = false;
			overlayText = "Place barcode completely inside viewfinder";
			hideAimer = false;
			hideOverlayText = false;
		} catch (Exception ex) { HSMLog.e(ex); }
	}
	
	/**
	 * Subclasses call this to play the shared beep, and only if the sound flag is set.
	 */
	protected void beepIfSoundEnabled() {
		if (isSoundEnabled()) {
			SwiftPluginHelper.beep(appContext);
		}
	}
			
	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w,h,oldw,oldh);
		adjustGUIScalars(w,h);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		try {
			// Scalars are recomputed on every draw, so an orientation change takes effect even
			// without a size change.
			adjustGUIScalars(getWidth(),getHeight());
			
			if (enableAimer && !hideAimer) {
				SwiftPluginHelper.drawAimer(canvas, halfWidth, halfHeight, aimerSize, paintAimer);
			}
			
			if (overlayText.length() > 0 && !hideOverlayText) {
				int overlayWidth = (int) paintText.measureText(overlayText);
				// The text is centred by subtracting half its measured width. Its baseline sits
				// one text height above the bottom. For width 1080, text size 43 and text 600
				// wide, x is 240.
				canvas.drawText(overlayText, halfWidth - (overlayWidth / 2), (getHeight() - paintText.getTextSize()), paintText);
			}
			
		} catch (Exception ex) { HSMLog.e(ex); }
		
		// Invalidating at the end of each draw schedules the next one, so the view redraws all the
		// time and picks up colour and flag changes.
		invalidate();
	}
	
	/**
	 * Adjust the size of the aimer and text based on the current screen dimensions 
	 * @param width Canvas width in pixels
	 * @param height Canvas height in pixels
	 */
	private void adjustGUIScalars(int width, int height) {
		try {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				// The aimer arm length is a share of the width, smaller in landscape: 1080 wide in
				// portrait gives 72 pixels each side of the centre.
				aimerSize = width / 15;
			} else {
				aimerSize = width / 19;
			}
			
			// Integer division capped at 43: a width of 720 gives 28, and 1920 gives 43.
			paintText.setTextSize(Math.min(width / 25, 43));
			paintSettingsText.setTextSize(width / 42);
			halfWidth = width / 2;
			halfHeight = height / 2;
		} catch (Exception ex) { HSMLog.e(ex); }
	}
	
	/**
	 * Returning false from the gesture callbacks leaves the events to other handlers.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) { }

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		try {
			float e1x = e1.getRawX();
			float e2x = e2.getRawX();
			
			// halfWidth*2 stands in for the view width and loses one pixel when the width is odd.
			// The edge zone is the last 100 pixels, from 980 on a 1080 view. Raw screen x is
			// compared with the view width.
			if ((e1x < e2x) && e2x >= (this.halfWidth*2 - 100)) {
				//swipe from left to right ending at the right edge closes the bar
				this.isSettingsBarOpen = false;
			} else if ((e1x > e2x) && e1x >= (this.halfWidth*2 - 100)) {
				//swipe from right to left starting at the right edge opens the bar
				this.isSettingsBarOpen = true;
			}
		} catch (Exception ex) { HSMLog.e(ex); }
		
		return false;
	}
}
