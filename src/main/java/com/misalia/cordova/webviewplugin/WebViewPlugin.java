package com.misalia.cordova.webviewplugin;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin that shows a page in an InAppBrowserDialog. The callback of "open" is kept until
 * the dialog is closed, and then gets {"type":"close"}.
 */
public class WebViewPlugin extends CordovaPlugin {

    public static final String ACTION_OPEN = "open";

    private InAppBrowserDialog dialog;
    private CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if (ACTION_OPEN.equals(action)) {
            final String url = args.getString(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    openDialog(url, callbackContext);
                }
            });

            PluginResult res = new PluginResult(PluginResult.Status.NO_RESULT);
            res.setKeepCallback(true);
            callbackContext.sendPluginResult(res);
            return true;
        }
        return false;
    }

    /** A dialog that is still showing is closed first, so only one is ever open. */
    private void openDialog(String url, CallbackContext callbackContext) {
        if (dialog != null) {
            closeDialog();
        }
        this.callbackContext = callbackContext;
        dialog = new InAppBrowserDialog(cordova.getActivity(), android.R.style.Theme_NoTitleBar);
        dialog.setInAppBroswer(this);
        WebView webView = new WebView(cordova.getActivity());
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        dialog.setContentView(webView);
        dialog.show();
    }

    /**
     * Dismisses the dialog and ends the callback of "open".
     */
    public void closeDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        try {
            JSONObject event = new JSONObject();
            event.put("type", "close");
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, event));
        } catch (JSONException e) {
            // the event holds one string
        }
    }
}
