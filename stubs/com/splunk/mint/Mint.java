/*
 * Stand-in for the crash and event reporting SDK (not served): a plain stand-in that writes the
 * events to the log instead of sending them.
 */
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

public class Mint {

    private static final String TAG = "Mint";

    /**
     * apiKey is ignored; the SDK starts a session reporting under it.
     */
    public static void initAndStartSession(Context context, String apiKey) {
        Log.d(TAG, "session started");
    }

    public static void logEvent(String event) {
        Log.d(TAG, event);
    }

    public static void logEvent(String event, MintLogLevel level, String key, String value) {
        Log.d(TAG, event + " [" + level + "] " + key + "=" + value);
    }

    public static void logException(Exception exception) {
        Log.w(TAG, exception);
    }
}
