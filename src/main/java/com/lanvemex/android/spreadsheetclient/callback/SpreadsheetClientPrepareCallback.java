/*
 * Reports whether MySpreadsheetClient.init built the spreadsheet factory; both methods run on its
 * worker thread.
 */
package com.lanvemex.android.spreadsheetclient.callback;

public interface SpreadsheetClientPrepareCallback {
    void onPrepared();

    void onError(String message);
}
