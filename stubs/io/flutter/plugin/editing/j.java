package io.flutter.plugin.editing;

/** Stand-in for the obfuscated Flutter text-input target type. */
public enum j {
    NO_TARGET,
    FRAMEWORK_CLIENT,
    VIRTUAL_DISPLAY_PLATFORM_VIEW,
    PHYSICAL_DISPLAY_PLATFORM_VIEW
}
