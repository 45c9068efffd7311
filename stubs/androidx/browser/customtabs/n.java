package androidx.browser.customtabs;

/**
 * Stand-in for an obfuscated custom-tabs service connection class that no registry serves under
 * this name: the OTP-assist view model only declares a field of this type.
 */
public class n {
}
