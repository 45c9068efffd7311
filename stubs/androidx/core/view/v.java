package androidx.core.view;

import android.view.View;

/** Stand-in for the obfuscated window-insets listener interface of androidx.core. */
public interface v {
    t1 o(View view, t1 insets);
}
