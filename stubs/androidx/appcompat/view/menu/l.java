package androidx.appcompat.view.menu;

import android.view.MenuItem;

/** Stand-in for the obfuscated menu callback interface of AppCompat: an item was selected, the menu mode changed. */
public interface l {
    boolean j(n menu, MenuItem item);

    void u(n menu);
}
