/*
 * Fills in the lollipin lock screen's callbacks. A forgotten PIN can only be reset by logging out
 * and in again, and each wrong attempt shows a toast.
 */
package com.lanvemex.android.util;

import android.app.AlertDialog;

import com.github.orangegangsters.lollipin.lib.managers.AppLockActivity;
import com.lanvemex.android.commonUtility.CommonClass;

/**
 * The PIN screen of the app's lock (lollipin): sets a PIN the first time, asks for it to unlock.
 */
public class CustomPinActivity extends AppLockActivity {

    @Override
    public void showForgotDialog() {
        new AlertDialog.Builder(this)
                .setMessage("Log out and log in again to set a new PIN.")
                .setPositiveButton("OK", null)
                .show();
    }

    @Override
    public void onPinFailure(int attempts) {
        // Shows the attempt count it is given; for example, 2 gives "Wrong PIN (2)".
        CommonClass.showSuperToast(this, "Wrong PIN (" + attempts + ")");
    }

    /**
     * AppLockActivity closes the screen itself after a right PIN.
     */
    @Override
    public void onPinSuccess(int attempts) {
    }
}
