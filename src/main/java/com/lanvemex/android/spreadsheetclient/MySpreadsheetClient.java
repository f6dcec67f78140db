/*
 * Holds one shared SpreadSheetFactory in a process-wide instance. init builds the factory from an
 * authenticator on a new thread and then reports onPrepared or onError. getSpreadsheets later
 * reads that same field on another new thread, so a caller has to wait for onPrepared before
 * listing.
 */
package com.lanvemex.android.spreadsheetclient;

import com.lanvemex.android.spreadsheetclient.callback.SpreadsheetClientPrepareCallback;
import com.lanvemex.android.spreadsheetclient.callback.SpreadsheetListCallback;
import com.pras.SpreadSheetFactory;

/**
 * Lists the spreadsheets of the account chosen for importing numbers. Both calls work on a
 * background thread and answer through their callbacks from there.
 */
public class MySpreadsheetClient {

    private static MySpreadsheetClient instance;
    private SpreadSheetFactory factory;

    /**
     * Creates the shared instance on first use; synchronized so that concurrent first calls get
     * the same object.
     */
    public static synchronized MySpreadsheetClient getInstance() {
        if (instance == null) {
            instance = new MySpreadsheetClient();
        }
        return instance;
    }

    public void init(final AndroidAuthenticator authenticator, final SpreadsheetClientPrepareCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    factory = SpreadSheetFactory.getInstance(authenticator);
                } catch (RuntimeException e) {
                    // String.valueOf turns a null exception message into the text "null", so
                    // onError never receives null.
                    callback.onError(String.valueOf(e.getMessage()));
                    return;
                }
                // Reached only when getInstance returned without throwing, so onPrepared and
                // onError are never both called.
                callback.onPrepared();
            }
        }).start();
    }

    public void getSpreadsheets(final SpreadsheetListCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If init has not succeeded yet, factory is still null, and the
                    // NullPointerException, being a RuntimeException, also ends up in onError.
                    callback.onResult(factory.getAllSpreadSheets());
                } catch (RuntimeException e) {
                    callback.onError(String.valueOf(e.getMessage()));
                }
            }
        }).start();
    }
}
