/*
 * Stand-in for the Login with Amazon SDK (com.amazon.identity.auth.device), a sign-in service that
 * no registry here serves: only the members this app calls. It signs in one local account.
 */
package com.amazon.identity.auth.device.api.authorization;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;

/** Receives the outcome of an authorization: success, error or cancellation. */
public abstract class AuthorizeListener implements Listener<AuthorizeResult, AuthError> {
    public abstract void onCancel(AuthCancellation cancellation);
}
