/*
 * Stand-in for the Login with Amazon SDK (com.amazon.identity.auth.device), a sign-in service that
 * no registry here serves: only the members this app calls. It signs in one local account.
 */
package com.amazon.identity.auth.device.api.authorization;

/** A part of the user's profile that an authorization asks for. */
public class ProfileScope {
    private ProfileScope() {
    }

    public static ProfileScope profile() {
        return new ProfileScope();
    }

    public static ProfileScope postalCode() {
        return new ProfileScope();
    }
}
