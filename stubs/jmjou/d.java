package jmjou;

/** Stand-in for an obfuscated internal type of the UPI payment app SDK (no members are called). */
public class d {}
