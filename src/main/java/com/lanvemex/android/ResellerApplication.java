/*
 * Runs once per process before any screen opens, so everything it sets up here is already in place
 * for all of them.
 */
package com.lanvemex.android;

import android.app.Application;

import com.github.orangegangsters.lollipin.lib.managers.LockManager;
import com.lanvemex.android.util.CustomPinActivity;

import net.danlew.android.joda.JodaTimeAndroid;

/**
 * Sets up what every screen relies on: Joda's time zones and the app lock behind the PIN
 * screen.
 */
public class ResellerApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any Joda-Time zone lookup; Application.onCreate precedes every activity,
        // so putting it here guarantees that order.
        JodaTimeAndroid.init(this);
        LockManager<CustomPinActivity> lockManager = LockManager.getInstance();
        lockManager.enableAppLock(this, CustomPinActivity.class);
    }
}
