/*
 * Dialog whose back button calls closeDialog on the attached WebViewPlugin, and dismisses only
 * itself while no plugin has been attached through setInAppBroswer.
 */
package com.misalia.cordova.webviewplugin;

import android.app.Dialog;
import android.content.Context;

public class InAppBrowserDialog extends Dialog {

    Context context;
    WebViewPlugin inAppBrowser = null;

    public InAppBrowserDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public void setInAppBroswer(WebViewPlugin browser) {
        this.inAppBrowser = browser;
    }

    @Override
    public void onBackPressed() {
        if (this.inAppBrowser == null) {
            this.dismiss();
        } else {
            this.inAppBrowser.closeDialog();
        }
    }
}
