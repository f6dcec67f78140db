/*
 * Binds the system account manager to an authenticator that supports only adding accounts.
 * addAccount hands back an intent for the register screen, carrying the manager's response object
 * so that screen can report the result. Every other operation throws.
 */
package com.lanvemex.android.commonUtility;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.lanvemex.android.ui.RegisterActivity;

/**
 * The authenticator of the app's account type "com.lanvemex.android": adding an account opens
 * the login screen, which adds it after a successful login.
 */
public class AuthenticatorService extends Service {

    /**
     * Created in onCreate, which the system calls before onBind, so onBind never sees it null.
     */
    private Authenticator authenticator;

    @Override
    public void onCreate() {
        authenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // AccountManager reaches the authenticator through this binder.
        return authenticator.getIBinder();
    }

    static class Authenticator extends AbstractAccountAuthenticator {

        private final Context context;

        Authenticator(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                                 String[] requiredFeatures, Bundle options) {
            // The response travels in the intent, so the activity, not this method, completes the
            // request once the user logs in.
            Intent intent = new Intent(context, RegisterActivity.class)
                    .putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            Bundle bundle = new Bundle();
            // A bundle holding KEY_INTENT tells AccountManager to start that activity instead of
            // treating the call as finished.
            bundle.putParcelable(AccountManager.KEY_INTENT, intent);
            return bundle;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                   Bundle options) {
            // The exception reaches the caller of AccountManager, so no token can be obtained
            // through this authenticator.
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                        Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
            throw new UnsupportedOperationException();
        }
    }
}
