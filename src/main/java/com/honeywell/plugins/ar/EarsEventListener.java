/*
 * Callbacks for when speech begins, when it ends, and what was recognized.
 */
package com.honeywell.plugins.ar;

import java.util.ArrayList;

/**
 * Receives what Ears hears.
 */
public interface EarsEventListener
{
	void onSpeachRecognition(ArrayList<String> results);

	void onBeginningOfSpeech();

	void onEndOfSpeech();
}
