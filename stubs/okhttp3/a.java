package okhttp3;

import android.util.Log;

/** Stand-in for an obfuscated error-reporting helper (no registry serves this name): logs the message as an error. */
public final class a {
    private a() {}

    public static void m(String message) {
        Log.e("Error", message);
    }
}
