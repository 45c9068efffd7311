package androidx.appcompat.app;

import android.widget.EditText;

/** Stand-in for an obfuscated AppCompat helper bound to one EditText (no registry serves this name). */
public final class w {
    public final EditText a;

    public w(EditText editText) {
        this.a = editText;
    }
}
