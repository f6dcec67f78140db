/*
 * Stand-in for the runtime permission helper (not served): small working replacement. check()
 * asks the activity for the permissions it does not hold yet and tells the listener whether all
 * are held.
 */
package com.gun0912.tedpermission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;

public class TedPermission {

    private final Context context;
    private PermissionListener listener;
    private String[] permissions = new String[0];

    public TedPermission(Context context) {
        this.context = context;
    }

    public TedPermission setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void check() {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
                    && !missing.contains(permission)) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty() && context instanceof Activity && Build.VERSION.SDK_INT >= 23) {
            ((Activity) context).requestPermissions(missing.toArray(new String[0]), 0);
        }
        // The listener is told at once, before the user answers the request. The library waits for
        // the answer and can show rationale and denial dialogs.
        if (listener == null) return;
        if (missing.isEmpty()) {
            listener.onPermissionGranted();
        } else {
            listener.onPermissionDenied(missing);
        }
    }
}
