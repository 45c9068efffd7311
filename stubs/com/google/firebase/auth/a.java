package com.google.firebase.auth;

/**
 * Stand-in for the auth library's obfuscated action-code settings: continue URL a_3, iOS bundle id b,
 * iOS App Store id c, Android package d, install flag e, minimum version f, handle-in-app flag g,
 * dynamic link domain j, link domain k.
 */
public class a {
    public String a_3;
    public String b;
    public String c;
    public String d;
    public boolean e;
    public String f;
    public boolean g;
    public String j;
    public String k;
}
