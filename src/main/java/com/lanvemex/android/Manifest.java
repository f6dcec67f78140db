/*
 * Declares one constant holding the app's C2D_MESSAGE permission name.
 */
package com.lanvemex.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.gngsms.android.permission.C2D_MESSAGE";
    }
}
