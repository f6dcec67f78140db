/*
 * Receives the account's spreadsheets, or an error message, from
 * MySpreadsheetClient.getSpreadsheets on its worker thread.
 */
package com.lanvemex.android.spreadsheetclient.callback;

import com.pras.SpreadSheet;

import java.util.ArrayList;

public interface SpreadsheetListCallback {
    void onResult(ArrayList<SpreadSheet> spreadSheets);

    void onError(String message);
}
