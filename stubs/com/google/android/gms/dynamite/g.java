package com.google.android.gms.dynamite;

import android.content.Context;
import android.os.Process;

/** Stand-in for an obfuscated play-services helper: d checks a permission of this process (0 = granted). */
public final class g {
    private g() {}

    public static int d(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
