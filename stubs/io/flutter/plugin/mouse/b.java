package io.flutter.plugin.mouse;

import android.view.PointerIcon;

/** Stand-in for the obfuscated Flutter mouse-cursor view interface. */
public interface b {
    void setPointerIcon(PointerIcon icon);
}
