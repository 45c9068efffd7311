package androidx.fragment.app;

/**
 * Stand-in for androidx.fragment.app.i0, an obfuscated name (not in the fragment library) under
 * which the UPI SDK hands out its payment fragment: a plain fragment of the real library.
 */
public class i0 extends Fragment {
}
