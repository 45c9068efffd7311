package io.flutter.plugins.firebase.auth;

/** Stand-in for the obfuscated Flutter auth reply message with a user's details: the user id a. */
public final class j0 {
    public final String a;

    public j0(String uid) {
        this.a = uid;
    }
}
