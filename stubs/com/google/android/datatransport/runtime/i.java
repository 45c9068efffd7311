package com.google.android.datatransport.runtime;

import java.util.Arrays;
import java.util.Objects;

/** Stand-in for the obfuscated transport context: backend name a, extras b, priority c. */
public final class i {
    public final String a;
    public final byte[] b;
    public final com.google.android.datatransport.d c;

    /**
     * There are no null checks here; the library's context rejects a null backend name or
     * priority, while extras may be null.
     */
    public i(String backendName, byte[] extras, com.google.android.datatransport.d priority) {
        this.a = backendName;
        this.b = extras;
        this.c = priority;
    }

    /** A builder with the default priority. */
    public static androidx.appcompat.app.y0 a() {
        androidx.appcompat.app.y0 builder = new androidx.appcompat.app.y0(null, 0);
        builder.d_2 = com.google.android.datatransport.d.DEFAULT;
        return builder;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof i && a.equals(((i) o).a) && Arrays.equals(b, ((i) o).b) && c == ((i) o).c;
    }

    @Override
    public int hashCode() {
        return Objects.hash(a, Arrays.hashCode(b), c);
    }
}
