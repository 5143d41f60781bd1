/*
 * Checks that every plugin named in PLUGINS is registered with Cordova's PluginManager under that
 * name and answers calls. An unknown service gets a class-not-found answer.
 */
package pt.shelf.ai.assistente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.apache.cordova.PluginResult;
import org.junit.Test;

public class MainActivityTest extends CordovaAppTest {

    private static final String[] PLUGINS = {
            "AppOpener", "AmazonConnect", "BarcodeReader", "SpeechRecognition", "HWBarcodeReader", "WebViewPlugin" };

    /** each plugin of config.xml is reached by its name through Cordova's PluginManager. */
    @Test
    public void theSixPluginsAreReachedByName() {
        for (String name : PLUGINS) {
            assertNotNull(name, webView.getPluginManager().getPlugin(name));
            // An unknown action must come back as an INVALID_ACTION failure, which shows the call
            // reached the plugin itself.
            String id = exec(name, "noSuchAction", "[]");
            JsMessage sent = onlyMessage(id);
            assertFalse(sent.success);
            assertEquals(name, PluginResult.Status.INVALID_ACTION.ordinal(), sent.status);
        }

        exec("NoSuchPlugin", "show", "[]");
        // Only the first message is read here, with its status checked.
        assertEquals(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION.ordinal(), messages().get(0).status);
    }
}
