/*
 * Stand-in for the Login with Amazon SDK (com.amazon.identity.auth.device), a sign-in service that
 * no registry here serves: only the members this app calls. It signs in one local account.
 */
package com.amazon.identity.auth.device;

/** A failed authorization or sign-out. */
public class AuthError extends Exception {
    public AuthError(String message) {
        super(message);
    }
}
