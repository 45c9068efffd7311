package com.google.android.gms.common.api.internal;

/** Stand-in for the obfuscated remote-call interface of play-services: run a call on a client, completing a task source. */
public interface l {
    void accept(Object client, Object completion);
}
