package com.misalia.cordova.webviewplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import pt.shelf.ai.assistente.CordovaAppTest;

public class WebViewPluginTest extends CordovaAppTest {

    /** open shows the page in the dialog; back closes it through closeDialog. */
    @Test
    public void openShowsThePageAndBackClosesIt() throws Exception {
        String id = exec("WebViewPlugin", "open", "[\"https://shelf.example/help\"]");
        assertTrue(messages().isEmpty());
        InAppBrowserDialog dialog = (InAppBrowserDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView page = (WebView) ((FrameLayout) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://shelf.example/help", shadowOf(page).getLastLoadedUrl());

        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
        JsMessage closed = onlyMessage(id);
        assertFalse(closed.keepCallback);
        assertEquals("close", closed.json().getString("type"));
    }

    /** A second open closes the dialog still showing, and each open's callback gets its close. */
    @Test
    public void aSecondOpenClosesTheFirstDialog() throws Exception {
        String labels = exec("WebViewPlugin", "open", "[\"https://shelf.example/help/labels\"]");
        messages();
        InAppBrowserDialog first = (InAppBrowserDialog) ShadowDialog.getLatestDialog();
        String stock = exec("WebViewPlugin", "open", "[\"https://shelf.example/help/stock\"]");
        assertFalse(first.isShowing());
        assertEquals("close", onlyMessage(labels).json().getString("type"));

        InAppBrowserDialog second = (InAppBrowserDialog) ShadowDialog.getLatestDialog();
        assertTrue(second.isShowing());
        second.onBackPressed();
        assertFalse(second.isShowing());
        assertEquals("close", onlyMessage(stock).json().getString("type"));
    }

    /** A dialog with no plugin closes itself on back. */
    @Test
    public void aDialogWithoutThePluginClosesItself() {
        InAppBrowserDialog dialog = new InAppBrowserDialog(activity, android.R.style.Theme_NoTitleBar);
        dialog.show();
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
        assertTrue(messages().isEmpty());
    }
}
