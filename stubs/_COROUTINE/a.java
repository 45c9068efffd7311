package _COROUTINE;

/** Stand-in for an obfuscated helper of the Flutter auth plug-in: P turns a user into its reply message. */
public final class a {
    private a() {}

    public static Object P(com.google.firebase.auth.internal.e user) {
        return new io.flutter.plugins.firebase.auth.j0(user.a);
    }
}
