/*
 * Tests the AppOpener plugin's show action. A launcher activity is registered with Robolectric's
 * package manager, show is called with its package name, and the test checks the intent it started
 * and how its callback ends.
 */
package pt.shelf.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

import pt.shelf.ai.assistente.CordovaAppTest;

public class AppOpenerTest extends CordovaAppTest {

    /** show starts the installed app's launch intent; an unknown package starts nothing. */
    @Test
    public void showOpensTheInstalledApp() {
        ComponentName launcher = new ComponentName("com.example.stock", "com.example.stock.Main");
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN action with the LAUNCHER category gives the package a launch intent that show
        // can find.
        packages.addIntentFilterForActivity(launcher, filter);

        String id = exec("AppOpener", "show", "[\"com.example.stock\"]");
        assertEquals(launcher, shadowOf(activity).getNextStartedActivity().getComponent());
        JsMessage sent = onlyMessage(id);
        // The callback is closed with a NO_RESULT status rather than a payload.
        assertEquals(PluginResult.Status.NO_RESULT.ordinal(), sent.status);
        assertFalse(sent.keepCallback);

        id = exec("AppOpener", "show", "[\"com.example.missing\"]");
        // An unknown package starts nothing, yet its callback is still closed.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(onlyMessage(id).keepCallback);
    }
}
