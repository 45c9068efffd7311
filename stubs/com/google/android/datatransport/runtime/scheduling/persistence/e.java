package com.google.android.datatransport.runtime.scheduling.persistence;

import java.util.Objects;

/** Stand-in for the transport runtime's obfuscated metadata entry: name a, value b. */
public final class e {
    public final String a;
    public final String b;

    public e(String name, String value) {
        this.a = name;
        this.b = value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof e && Objects.equals(a, ((e) o).a) && Objects.equals(b, ((e) o).b);
    }

    @Override
    public int hashCode() {
        return Objects.hash(a, b);
    }
}
