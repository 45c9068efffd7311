package com.google.android.gms.internal.firebase_auth_api;

/** Stand-in for the obfuscated auth-API response type. */
public interface h0 {}
