package androidx.appcompat.view;

/**
 * Stand-in for the obfuscated Dart executor's messenger (no registry serves this name): its
 * messages go through the in-process messenger it extends.
 */
public class l extends io.flutter.embedding.engine.dart.h {}
