package io.flutter.plugins.firebase.auth;

/** Stand-in for an obfuscated Flutter auth plug-in interface: collect one name. */
public interface m {
    void h(String name);
}
