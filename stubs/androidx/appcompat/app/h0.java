package androidx.appcompat.app;

/**
 * Stand-in for an R8-merged class no registry serves: a role kind and a target b. Kind 7 is the
 * location-service listener: c(enabled) answers the Flutter reply held in b.
 */
public final class h0 {
    public final int a;
    public Object b;

    public h0(int kind) {
        this.a = kind;
    }

    public h0(Object target, int kind) {
        this.b = target;
        this.a = kind;
    }

    public void c(boolean enabled) {
        ((io.flutter.embedding.engine.systemchannels.m) b).c(Boolean.valueOf(enabled));
    }
}
