package com.google.android.gms.dynamite;

import android.content.Context;
import android.os.Process;

/**
 * Stand-in for an obfuscated Play services helper that no registry serves under this name: its one
 * called member checks whether this app holds a permission (PERMISSION_GRANTED or DENIED).
 */
public final class g {
    private g() {}

    public static int d(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
