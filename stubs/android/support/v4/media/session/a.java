package android.support.v4.media.session;

/** Stand-in for an obfuscated helper of the Flutter auth plug-in: J turns a task's exception into a host-API error. */
public final class a {
    private a() {}

    public static io.flutter.plugins.firebase.auth.n J(Exception exception) {
        if (exception == null) {
            return new io.flutter.plugins.firebase.auth.n("unknown", "An unknown error occurred.", null);
        }
        if (exception instanceof io.flutter.plugins.firebase.auth.n) {
            return (io.flutter.plugins.firebase.auth.n) exception;
        }
        return new io.flutter.plugins.firebase.auth.n("unknown", exception.getMessage(), null);
    }
}
