package androidx.core.view;

import androidx.core.view.WindowInsetsCompat;

/**
 * Stand-in for the obfuscated name of androidx.core's WindowInsetsCompat: the library class itself
 * (copied from the given insets), with its implementation part a and the top system inset d().
 */
public class t1 extends WindowInsetsCompat {
    public final p1 a;

    public t1(WindowInsetsCompat insets) {
        super(insets);
        this.a = new p1(this);
    }

    public int d() {
        return getSystemWindowInsetTop();
    }
}
