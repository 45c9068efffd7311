package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import android.content.Context;

import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;

import java.util.concurrent.Executor;

/**
 * Stand-in for the transport runtime's obfuscated uploader: it keeps what it uploads with (context a,
 * backend registry b, event store d, scheduler c, executor e, lock guard g, clocks h and i, client
 * health store f).
 */
public final class l {
    public final Context a;
    public final com.google.android.datatransport.runtime.backends.e b;
    public final SQLiteEventStore d;
    public final androidx.appcompat.app.y0 c;
    public final Executor e;
    public final SQLiteEventStore g;
    public final com.google.android.material.shape.e h;
    public final com.baseflow.geolocator.location.i i;
    public final SQLiteEventStore f;

    public l(Context context, com.google.android.datatransport.runtime.backends.e registry, SQLiteEventStore eventStore, androidx.appcompat.app.y0 scheduler, Executor executor, SQLiteEventStore guard, com.google.android.material.shape.e clock, com.baseflow.geolocator.location.i uptimeClock, SQLiteEventStore healthStore) {
        this.a = context;
        this.b = registry;
        this.d = eventStore;
        this.c = scheduler;
        this.e = executor;
        this.g = guard;
        this.h = clock;
        this.i = uptimeClock;
        this.f = healthStore;
    }
}
