package com.google.android.datatransport.runtime.scheduling.persistence;

/** Stand-in for the transport runtime's obfuscated function applied to the store's database. */
public interface d {
    Object apply(Object obj);
}
