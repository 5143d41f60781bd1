/*
 * Stand-in for the Login with Amazon SDK (com.amazon.identity.auth.device), a sign-in service that
 * no registry here serves: only the members this app calls. It signs in one local account.
 */
package com.amazon.identity.auth.device.api.authorization;

/** An authorization that the user cancelled. */
public class AuthCancellation {
    private final String description;

    public AuthCancellation(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
