package androidx.core.view;

import androidx.core.view.WindowInsetsCompat;

/** Stand-in for the obfuscated implementation part of window insets: consumed state and visibility by type. */
public class p1 {
    private final WindowInsetsCompat a;

    public p1(WindowInsetsCompat insets) {
        this.a = insets;
    }

    public boolean q() {
        return a.isConsumed();
    }

    public boolean s(int typeMask) {
        return a.isVisible(typeMask);
    }
}
