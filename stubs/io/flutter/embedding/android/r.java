package io.flutter.embedding.android;

import android.content.Context;
import android.view.View;

/** Stand-in for the obfuscated Flutter view: a plain View that takes the pointer icon the engine picks. */
public class r extends View implements io.flutter.plugin.mouse.b {
    public r(Context context) {
        super(context);
    }
}
