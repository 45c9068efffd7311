package androidx.window.core;

import java.lang.reflect.Method;

/** Stand-in for the obfuscated subscription of androidx.window: the remove method, its target and the registered consumer. */
public final class e {
    public final Method a;
    public final Object b;
    public final Object c;

    public e(Method removeMethod, Object target, Object consumer) {
        this.a = removeMethod;
        this.b = target;
        this.c = consumer;
    }
}
