/*
 * Stand-in for the Login with Amazon SDK (com.amazon.identity.auth.device), a sign-in service that
 * no registry here serves: only the members this app calls. It signs in one local account.
 */
package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;

/** Starts authorizations and signs out. */
public class AuthorizationManager {

    /** The authorization is answered when the request's context is resumed. */
    public static void authorize(AuthorizeRequest request) {
        request.getRequestContext().setPendingRequest(request);
    }

    public static void signOut(Context context, Listener<Void, AuthError> listener) {
        listener.onSuccess(null);
    }
}
