package androidx.datastore.core;

/** Stand-in for the obfuscated corruption-handler interface of androidx DataStore: the data that replaces a corrupt file. */
public interface c {
    Object b(b exception);
}
