package androidx.core.view;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/** Stand-in for an obfuscated androidx.core helper: the root window insets of a view, or null. */
public final class l0 {
    private l0() {}

    public static t1 a(View view) {
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(view);
        return insets == null ? null : new t1(insets);
    }
}
