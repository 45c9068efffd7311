package com.google.android.gms.internal.location;

import android.os.IBinder;

/** Stand-in for the obfuscated proxy of the play-services location service binder. */
public class w extends com.google.android.gms.internal.auth_api.a {
    public w(IBinder remote) {
        super(remote, "com.google.android.gms.location.internal.IGoogleLocationManagerService");
    }
}
