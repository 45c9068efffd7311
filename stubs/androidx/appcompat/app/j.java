package androidx.appcompat.app;

/**
 * Stand-in for an R8-merged class no registry serves; kind 7 is a text-input target: a the client
 * or platform-view id, c the target type (io.flutter.plugin.editing.j).
 */
public final class j {
    public final int a;
    public final int b;
    public final Object c;

    public j(int id, int kind, Object target) {
        this.a = id;
        this.b = kind;
        this.c = target;
    }
}
