/*
 * Stand-in for the Login with Amazon SDK (com.amazon.identity.auth.device), a sign-in service that
 * no registry here serves: only the members this app calls. It signs in one local account.
 */
package com.amazon.identity.auth.device.api;

/** Receives the outcome of a call. */
public interface Listener<T, U> {
    void onSuccess(T result);

    void onError(U error);
}
