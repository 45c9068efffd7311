package androidx.collection;

/** Stand-in for the obfuscated array map of androidx.collection; the served ArrayMap does the work. */
public class f<K, V> extends ArrayMap<K, V> {}
