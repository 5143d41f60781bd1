package com.honeywell.plugins.decode;

import android.content.Context;

import com.honeywell.barcode.HSMDecodeResult;
import com.honeywell.misc.HSMLog;
import com.honeywell.plugins.DecodeBasePlugin;
import com.honeywell.plugins.PluginResultListener;

/**
 * The standard plugin of HSMDecoder: it shows the base aimer and text, and on a decode it beeps,
 * reports the result to the plugin monitor and hands the results to its listeners.
 */
public class DefaultDecodePlugin extends DecodeBasePlugin {

    public DefaultDecodePlugin(Context context) {
        super(context);
    }

    @Override
    protected void onDecode(HSMDecodeResult[] results) {
        try {
            super.onDecode(results);
            beepIfSoundEnabled();
            this.finish();
            for (PluginResultListener l : this.getResultListeners()) {
                ((DecodeResultListener) l).onHSMDecodeResult(results);
            }
        } catch (Exception e) {
            HSMLog.e(e);
        }
    }
}
