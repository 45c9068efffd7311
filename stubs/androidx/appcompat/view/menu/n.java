package androidx.appcompat.view.menu;

import android.content.Context;

import androidx.appcompat.view.menu.MenuBuilder;

/** Stand-in for the obfuscated AppCompat menu type: the library's MenuBuilder under its short name. */
public class n extends MenuBuilder {
    public n(Context context) {
        super(context);
    }
}
