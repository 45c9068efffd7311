package com.google.crypto.tink;

import java.util.logging.Logger;

/**
 * Stand-in for an obfuscated class of the Tink crypto library that no registry serves under this
 * name: its one called member logs a warning and returns.
 */
public final class a {
    private static final Logger LOGGER = Logger.getLogger("tink");

    private a() {}

    public static void a(String message) {
        LOGGER.warning(message);
    }
}
