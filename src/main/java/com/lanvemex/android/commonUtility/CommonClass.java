/*
 * Static helpers with one piece of shared state: the last progress dialog, which show_PDialog sets
 * and callers dismiss through the public field.
 */
package com.lanvemex.android.commonUtility;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Helpers shared by the screens: network check, progress dialog, toasts and schedule times.
 */
public class CommonClass {

    /**
     * The progress dialog last shown by show_PDialog; null until one is shown.
     */
    public static ProgressDialog dialog;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A null manager and no active network both give false. A connected network counts as
        // available even if the gateway itself can't be reached.
        return info != null && info.isConnected();
    }

    public static void show_PDialog(Context context, String message) {
        // Each call replaces the field, so only the dialog shown last can be dismissed through it.
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        // Back presses don't close the dialog; it stays until code dismisses it.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void showSuperToast(Context context, String text) {
        Toast.makeText(context, text == null ? "" : text, Toast.LENGTH_SHORT).show();
    }

    /**
     * A schedule time as PreviewMessageActivity builds it ("yyyy-MM-d H:mm:00") to epoch
     * milliseconds; 0 when it does not parse.
     */
    public static long formatDateTime(String dateTime) {
        try {
            // Parsed in the device's default time zone. A one-digit day or hour reads as well as
            // two digits, and the trailing seconds fill the ss field.
            return new SimpleDateFormat("yyyy-MM-d H:mm:ss", Locale.US).parse(dateTime).getTime();
        } catch (ParseException e) {
            // For text in any other shape, callers get 0 instead of an exception.
            return 0;
        }
    }
}
