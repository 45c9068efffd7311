package com.google.android.gms.internal.location;

import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for the obfuscated parcel helper of play-services location: writes a typed object (presence flag, then fields). */
public final class b {
    private b() {}

    public static void b(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, 0);
        }
    }
}
