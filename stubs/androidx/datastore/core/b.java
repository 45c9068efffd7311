package androidx.datastore.core;

import java.io.IOException;

/** Stand-in for the obfuscated corruption exception of androidx DataStore (its obfuscated build is not served). */
public class b extends IOException {
    public b(String message, Throwable cause) {
        super(message, cause);
    }
}
