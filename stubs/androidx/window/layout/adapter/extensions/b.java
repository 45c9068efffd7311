package androidx.window.layout.adapter.extensions;

/** Stand-in for the obfuscated androidx.window callback that receives each window-layout value. */
public interface b {
    void a(Object value);
}
