package androidx.appcompat.app;

import android.content.ClipDescription;
import android.net.Uri;

/**
 * Stand-in for an R8-merged class no registry serves, one object per role: kind 4 holds an input
 * content (content uri, description, link uri); otherwise it is an instance provider (get) or a
 * transport-context builder (H sets the backend name, d_2 the priority, c_2 the extras, j builds).
 */
public final class y0 {
    public final int a;
    public Object b;
    public Object c;
    public Object e;
    public com.google.android.datatransport.d d_2;
    public byte[] c_2;

    public y0(Uri contentUri, ClipDescription description, Uri linkUri, int kind) {
        this.a = kind;
        this.b = contentUri;
        this.c = description;
        this.e = linkUri;
    }

    public y0(Object instance, int kind) {
        this.a = kind;
        this.b = instance;
    }

    public Object get() {
        return b;
    }

    public y0 H(String backendName) {
        if (backendName == null) {
            throw new NullPointerException("Null backendName");
        }
        b = backendName;
        return this;
    }

    public com.google.android.datatransport.runtime.i j() {
        if (b == null || d_2 == null) {
            throw new IllegalStateException("Missing required properties: backendName, priority");
        }
        return new com.google.android.datatransport.runtime.i((String) b, c_2, d_2);
    }
}
