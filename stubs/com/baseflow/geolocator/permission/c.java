package com.baseflow.geolocator.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the location plug-in's obfuscated permission manager: a reads the location permission
 * status, c asks the user for the location permissions the manifest declares, and
 * onRequestPermissionsResult answers the pending request.
 */
public class c {
    public static final int REQUEST_CODE = 109;
    private static final String FINE = "android.permission.ACCESS_FINE_LOCATION";
    private static final String COARSE = "android.permission.ACCESS_COARSE_LOCATION";
    private static final String BACKGROUND = "android.permission.ACCESS_BACKGROUND_LOCATION";

    private Activity activity;
    private com.baseflow.geolocator.g resultCallback;
    private com.baseflow.geolocator.g errorCallback;

    /** The location permissions (fine, coarse) that the manifest declares. */
    static List<String> declared(Context context) throws com.baseflow.geolocator.errors.d {
        List<String> found = new ArrayList<>();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    if (FINE.equals(permission) || COARSE.equals(permission)) {
                        found.add(permission);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no package info: nothing declared
        }
        if (found.isEmpty()) {
            throw new com.baseflow.geolocator.errors.d();
        }
        return found;
    }

    public static b a(Context context) throws com.baseflow.geolocator.errors.d {
        boolean granted = false;
        for (String permission : declared(context)) {
            granted |= com.google.android.gms.dynamite.g.d(context, permission) == 0;
        }
        if (!granted) {
            return b.denied;
        }
        // This stub never returns deniedForever, which the plug-in gives for a denial the user has
        // blocked. On API 29 and later it checks the background grant without first checking that
        // the manifest declares it.
        if (Build.VERSION.SDK_INT < 29 || com.google.android.gms.dynamite.g.d(context, BACKGROUND) == 0) {
            return b.always;
        }
        return b.whileInUse;
    }

    public void c(Activity activity, com.baseflow.geolocator.g resultCallback, com.baseflow.geolocator.g errorCallback) throws com.baseflow.geolocator.errors.d {
        if (activity == null) {
            errorCallback.b(com.baseflow.geolocator.errors.c.activityMissing);
            return;
        }
        List<String> permissions = declared(activity);
        this.activity = activity;
        this.resultCallback = resultCallback;
        this.errorCallback = errorCallback;
        // Unlike the plug-in, this stub does not reject a new request while one is still pending.
        ActivityCompat.requestPermissions(activity, permissions.toArray(new String[0]), REQUEST_CODE);
    }

    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || resultCallback == null) {
            return false;
        }
        com.baseflow.geolocator.g callback = resultCallback;
        resultCallback = null;
        try {
            callback.a(a(activity));
        } catch (com.baseflow.geolocator.errors.d e) {
            errorCallback.b(com.baseflow.geolocator.errors.c.permissionDefinitionsNotFound);
        }
        return true;
    }
}
