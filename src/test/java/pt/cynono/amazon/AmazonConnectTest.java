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

import java.util.function.Consumer;

import pt.shelf.ai.assistente.CordovaAppTest;

public class AmazonConnectTest extends CordovaAppTest {

    /** Runs the sign-in screen that the plugin started, as the user does, and hands its result back to the app. */
    private JsMessage runSignInScreen(String callbackId, Consumer<ActivityController<AmazonActivity>> user) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AmazonActivity.class.getName(), started.intent.getComponent().getClassName());
        ActivityController<AmazonActivity> screen = Robolectric.buildActivity(AmazonActivity.class, started.intent).create();
        user.accept(screen);
        assertTrue(screen.get().isFinishing());
        shadowOf(activity).receiveResult(started.intent, shadowOf(screen.get()).getResultCode(),
                shadowOf(screen.get()).getResultIntent());
        JsMessage sent = onlyMessage(callbackId);
        assertTrue(sent.keepCallback);
        return sent;
    }

    /** login carries the signed-in account's fields; logout answers. */
    @Test
    public void loginAndLogout() throws Exception {
        String login = exec("AmazonConnect", "login", "[]");
        assertTrue(messages().isEmpty());
        JSONObject event = runSignInScreen(login, screen -> screen.start().resume()).json();
        assertEquals("login", event.getString("type"));
        assertEquals("amzn1.account.local", event.getString("user_id"));
        assertEquals("Local User", event.getString("name"));
        assertEquals("local.user@localhost", event.getString("email"));
        assertTrue(event.getString("access_token").length() > 0);

        String logout = exec("AmazonConnect", "logout", "[]");
        event = runSignInScreen(logout, screen -> screen.start().resume()).json();
        assertEquals("logout", event.getString("type"));
        assertFalse(event.has("user_id"));
    }

    /** A cancelled login reports its type and no account, also when the user presses back. */
    @Test
    public void aCancelledLoginReportsItsType() throws Exception {
        String login = exec("AmazonConnect", "login", "[]");
        JSONObject event = runSignInScreen(login, screen -> screen.get().onResult("cancel", false, null)).json();
        assertEquals("cancel", event.getString("type"));
        assertFalse(event.has("user_id"));

        login = exec("AmazonConnect", "login", "[]");
        event = runSignInScreen(login, screen -> screen.get().onBackPressed()).json();
        assertEquals("cancel", event.getString("type"));
        assertFalse(event.has("user_id"));
    }
}
