package com.google.android.gms.internal.firebase_auth_api;

/** Stand-in for the obfuscated token response of the auth API (no members are called). */
public final class p1 {}
