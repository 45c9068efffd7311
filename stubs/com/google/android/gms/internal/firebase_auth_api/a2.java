package com.google.android.gms.internal.firebase_auth_api;

/** Stand-in for the obfuscated base type of the auth backend's responses. */
public abstract class a2 {}
