package com.google.android.gms.internal.location;

import android.location.Location;
import android.os.Binder;
import android.os.Parcel;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Stand-in for the obfuscated location callback binder of play-services: the remote side answers
 * (code 1) with a status code and, on status 0, a typed Location, which completes the task source.
 */
public final class d extends Binder {
    public final int a;
    private final TaskCompletionSource b;

    public d(int kind, TaskCompletionSource source) {
        this.a = kind;
        this.b = source;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code != 1) {
            return false;
        }
        int status = data.readInt();
        if (status == 0) {
            b.trySetResult(data.readInt() != 0 ? Location.CREATOR.createFromParcel(data) : null);
        } else {
            b.trySetException(new ApiException(new Status(status)));
        }
        return true;
    }
}
