package com.google.android.gms.location;

import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for an obfuscated play-services location request: priority a and maximum location age b (ms). */
public final class c implements Parcelable {
    public final int a;
    public final long b;

    public c(int priority, long maxAgeMillis) {
        this.a = priority;
        this.b = maxAgeMillis;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(a);
        dest.writeLong(b);
    }
}
