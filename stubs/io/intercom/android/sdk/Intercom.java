/*
 * Stand-in for the in-app help chat SDK (not served): a plain stand-in. It keeps the registered
 * user and logs the request to show the conversations; no chat service is reached.
 */
package io.intercom.android.sdk;

import android.util.Log;

import io.intercom.android.sdk.identity.Registration;

public class Intercom {

    private static final Intercom CLIENT = new Intercom();
    private Registration user;

    public static Intercom client() {
        return CLIENT;
    }

    public void registerIdentifiedUser(Registration registration) {
        user = registration;
    }

    public void displayConversationsList() {
        Log.i("Intercom", "conversations of " + (user == null ? "no user" : user.getUserId()));
    }
}
