package androidx.appcompat.widget;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for an R8-merged class no registry serves: a component container (a looks a component
 * up by its class) and an event builder (g adds a metadata entry, i builds the event).
 */
public final class u {
    public final Map<Class<?>, Object> components = new HashMap<>();
    public String name;
    public byte[] payload;
    public final Map<String, String> metadata = new HashMap<>();

    public Object a(Class cls) {
        return components.get(cls);
    }

    public u g(String key, String value) {
        metadata.put(key, value);
        return this;
    }

    public com.google.android.datatransport.runtime.h i() {
        return new com.google.android.datatransport.runtime.h(name, payload, metadata);
    }
}
