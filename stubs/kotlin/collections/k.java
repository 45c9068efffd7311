package kotlin.collections;

import java.util.Arrays;
import java.util.List;

/** Stand-in for an obfuscated Kotlin collections helper: C is listOf(vararg), nulls kept, in order. */
public final class k {
    private k() {}

    public static List C(Object[] elements) {
        return Arrays.asList(elements);
    }
}
