package com.google.firebase.auth;

/** Stand-in for the Firebase auth entry class (not served by Maven Central); only held and passed on here. */
public class FirebaseAuth {}
