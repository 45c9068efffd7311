package io.flutter.plugin.editing;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;
import android.view.autofill.AutofillManager;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import io.flutter.embedding.engine.systemchannels.r;
import io.flutter.embedding.engine.systemchannels.t;

/**
 * Stand-in for the obfuscated state of Flutter's text-input plug-in: view a, input method manager
 * b, autofill manager c, input target e_2, client configuration f, autofill configurations g (by
 * autofill id hash), client listener h, editing state l, editable rect m (view coordinates),
 * open input connection o, virtual-display input lock p.
 */
public class k {
    public final View a;
    public final InputMethodManager b;
    public final AutofillManager c;
    public androidx.appcompat.app.j e_2 = new androidx.appcompat.app.j(0, 7, j.NO_TARGET);
    public r f;
    public SparseArray<r> g;
    public final H h;
    public t l;
    public Rect m;
    public InputConnection o;
    public boolean p;

    public k(View view, InputMethodManager inputMethodManager, AutofillManager autofillManager, H clientListener) {
        this.a = view;
        this.b = inputMethodManager;
        this.c = autofillManager;
        this.h = clientListener;
    }

    /** Closes the open input connection, if any. */
    public void c() {
        if (o != null) {
            o.closeConnection();
            o = null;
        }
    }

    /** Keeps the autofill configuration of the given client configuration (none: cleared). */
    public void d(Object configuration) {
        r config = (r) configuration;
        if (config == null || config.j == null) {
            g = null;
            return;
        }
        g = new SparseArray<>();
        g.put(config.j.a.hashCode(), config);
    }

    /** Told when the text-input client is cleared. */
    public interface H {
        void e(k plugin);
    }
}
