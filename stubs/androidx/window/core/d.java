package androidx.window.core;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Stand-in for the obfuscated consumer handler of androidx.window: answers a Consumer proxy's
 * accept(value) by handing the value, cast to the expected class, to the callback b.
 */
public final class d implements InvocationHandler {
    public final kotlin.reflect.KClass<?> a;
    public final androidx.window.layout.adapter.extensions.b b;

    public d(kotlin.reflect.KClass<?> type, androidx.window.layout.adapter.extensions.b callback) {
        this.a = type;
        this.b = callback;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "accept":
                if (args != null && args.length == 1) {
                    b.a(kotlin.jvm.JvmClassMappingKt.getJavaClass(a).cast(args[0]));
                    return null;
                }
                break;
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            case "toString":
                return "Consumer for " + kotlin.jvm.JvmClassMappingKt.getJavaClass(a).getName();
            default:
                break;
        }
        throw new UnsupportedOperationException("Unexpected method call " + method);
    }
}
