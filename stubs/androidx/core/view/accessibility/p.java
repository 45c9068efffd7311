package androidx.core.view.accessibility;

import android.view.View;

/** Stand-in for the obfuscated accessibility command interface of androidx.core: perform on a view. */
public interface p {
    boolean c(View view);
}
