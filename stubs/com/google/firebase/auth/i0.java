package com.google.firebase.auth;

/** Stand-in for an obfuscated auth-library user metadata type (no members are called). */
public class i0 {}
