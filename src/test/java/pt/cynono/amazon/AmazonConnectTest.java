package pt.cynono.amazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import pt.shelf.ai.assistente.CordovaAppTest;

public class AmazonConnectTest extends CordovaAppTest {

    /** Runs the sign-in screen that the plugin started and hands its result back to the app. */
    private JsMessage runSignInScreen(String callbackId, boolean cancel) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AmazonActivity.class.getName(), started.intent.getComponent().getClassName());
        ActivityController<AmazonActivity> screen = Robolectric.buildActivity(AmazonActivity.class, started.intent).create();
        if (cancel) {
            screen.get().onResult("cancel", false, null);
        } else {
            screen.start().resume();
        }
        assertTrue(screen.get().isFinishing());
        shadowOf(activity).receiveResult(started.intent, shadowOf(screen.get()).getResultCode(),
                shadowOf(screen.get()).getResultIntent());
        JsMessage sent = onlyMessage(callbackId);
        assertTrue(sent.keepCallback);
        return sent;
    }

    /** A7: login carries the signed-in account's fields; logout answers. */
    @Test
    public void a7_loginAndLogout() throws Exception {
        String login = exec("AmazonConnect", "login", "[]");
        assertTrue(messages().isEmpty());
        JSONObject event = runSignInScreen(login, false).json();
        assertEquals("login", event.getString("type"));
        assertEquals("amzn1.account.local", event.getString("user_id"));
        assertEquals("Local User", event.getString("name"));
        assertEquals("local.user@localhost", event.getString("email"));
        assertTrue(event.getString("access_token").length() > 0);

        String logout = exec("AmazonConnect", "logout", "[]");
        event = runSignInScreen(logout, false).json();
        assertEquals("logout", event.getString("type"));
        assertFalse(event.has("user_id"));
    }

    /** A cancelled login reports its type and no account. */
    @Test
    public void aCancelledLoginReportsItsType() throws Exception {
        String login = exec("AmazonConnect", "login", "[]");
        JSONObject event = runSignInScreen(login, true).json();
        assertEquals("cancel", event.getString("type"));
        assertFalse(event.has("user_id"));
    }
}
