package io.flutter.plugin.mouse;

import java.util.HashMap;

/** Stand-in for the obfuscated Flutter cursor-name table: cursor name to Android pointer icon type. */
public class a extends HashMap<String, Integer> {}
