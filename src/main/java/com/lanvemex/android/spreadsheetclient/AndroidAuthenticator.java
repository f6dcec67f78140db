/*
 * Adapts Android's AccountManager to the spreadsheet library's Authenticator interface, so the
 * library can ask for a token by service name and always gets one for the single account given at
 * construction.
 */
package com.lanvemex.android.spreadsheetclient;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.pras.Authenticator;

/**
 * Gets the chosen account's auth token for the spreadsheet service through AccountManager.
 */
public class AndroidAuthenticator implements Authenticator {

    private final Account account;
    private final AccountManager manager;

    public AndroidAuthenticator(Context context, Account account, AccountManager manager) {
        this.account = account;
        this.manager = manager;
    }

    /**
     * Blocks until AccountManager answers; null when the account gives no token.
     */
    @Override
    public String getAuthToken(String service) {
        try {
            // This call blocks until AccountManager answers, so it must not run on the main
            // thread; passing true lets AccountManager post a notification when the user has to
            // act before a token is issued.
            return manager.blockingGetAuthToken(account, service, true);
        } catch (Exception e) {
            // Any failure, whether cancelled, an I/O error or an authenticator error, is printed
            // and turned into a null token, so callers never see an exception from here.
            e.printStackTrace();
            return null;
        }
    }
}
