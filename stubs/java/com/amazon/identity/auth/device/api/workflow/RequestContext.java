/*
 * Stand-in for the Login with Amazon SDK (com.amazon.identity.auth.device), a sign-in service that
 * no registry here serves: only the members this app calls. It signs in one local account.
 */
package com.amazon.identity.auth.device.api.workflow;

import android.app.Activity;

import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.User;

import java.util.UUID;

/** Ties authorizations to an activity: their outcome reaches the registered listener on onResume. */
public class RequestContext {
    /** The one local account that this stand-in signs in. */
    private static final User LOCAL_ACCOUNT = new User("amzn1.account.local", "Local User", "local.user@localhost");

    private AuthorizeListener listener;
    private AuthorizeRequest pendingRequest;

    private RequestContext() {
    }

    public static RequestContext create(Activity activity) {
        return new RequestContext();
    }

    public void registerListener(AuthorizeListener listener) {
        this.listener = listener;
    }

    public void setPendingRequest(AuthorizeRequest request) {
        this.pendingRequest = request;
    }

    public void onResume() {
        if (pendingRequest != null && listener != null) {
            pendingRequest = null;
            listener.onSuccess(new AuthorizeResult(LOCAL_ACCOUNT, "Atza|" + UUID.randomUUID()));
        }
    }
}
