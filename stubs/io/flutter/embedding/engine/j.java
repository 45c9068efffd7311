package io.flutter.embedding.engine;

/** Stand-in for the obfuscated Flutter engine part that holds the view's content-sensitivity helper b. */
public class j {
    public Object b;

    public j(Object sensitiveContent) {
        this.b = sensitiveContent;
    }
}
