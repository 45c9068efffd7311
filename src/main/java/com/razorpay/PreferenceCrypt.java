/*
 * Encrypts and decrypts single preference strings with AES-GCM under one AES-256 Android Keystore
 * key, packing the result as a JSON envelope holding the format version, IV, ciphertext and
 * optional SDK version. Both directions feed the same associated data from buildAad, so an
 * envelope copied to another preference name or SDK version fails authentication. encrypt creates
 * the key on first use, while decrypt only reads an existing key and throws when none exists.
 */
package com.razorpay;

import android.annotation.TargetApi;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.google.crypto.tink.a;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Encrypts SDK preference values with an Android Keystore key.
 */
@TargetApi(Build.VERSION_CODES.M)
final class PreferenceCrypt {
    private static final String KEY_ALIAS = "com.razorpay.sdk.preferences.v1";
    private static final String KEYSTORE_PROVIDER = "AndroidKeyStore";
    private static final int ENCRYPTION_VERSION = 1;

    private PreferenceCrypt() {}

    /** Encrypts one preference value. The preference name and SDK version are authenticated context. */
    public static JSONObject encrypt(String preferenceName, String value, String sdkVersion) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // Passing true generates the key if the alias is absent. The IV is not supplied here
        // because the key requires randomized encryption, so the cipher picks a fresh one that
        // getIV reads below.
        cipher.init(Cipher.ENCRYPT_MODE, obtainKey(true));
        cipher.updateAAD(buildAad(preferenceName, sdkVersion));

        JSONObject encrypted = new JSONObject();
        encrypted.put("encryption_version", ENCRYPTION_VERSION);
        encrypted.put("iv", Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP));
        encrypted.put(
                "data",
                Base64.encodeToString(
                        cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)),
                        Base64.NO_WRAP
                )
        );
        // A null version is left out of the envelope, and decrypt reads that absence back as null,
        // so both sides build identical associated data.
        if (sdkVersion != null) {
            encrypted.put("sdk_version", sdkVersion);
        }
        return encrypted;
    }

    /** Decrypts an envelope if this build understands its format version. */
    public static String decrypt(String preferenceName, JSONObject encrypted) throws Exception {
        int version = encrypted.getInt("encryption_version");
        // An envelope from another format version yields null rather than an exception, leaving
        // the caller to treat it as unreadable.
        if (version != ENCRYPTION_VERSION) {
            a.a("Unknown preference format");
            return null;
        }

        String sdkVersion = encrypted.has("sdk_version") ? encrypted.getString("sdk_version") : null;
        byte[] iv = Base64.decode(encrypted.getString("iv"), Base64.NO_WRAP);
        // Only 12-byte GCM IVs are accepted.
        if (iv.length != 12) {
            a.a("Invalid preference IV");
            return null;
        }

        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // A 128-bit tag is used, and doFinal throws AEADBadTagException if the ciphertext, IV or
        // associated data differ from those used when encrypting.
        cipher.init(Cipher.DECRYPT_MODE, obtainKey(false), new GCMParameterSpec(128, iv));
        cipher.updateAAD(buildAad(preferenceName, sdkVersion));
        byte[] data = Base64.decode(encrypted.getString("data"), Base64.NO_WRAP);
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }

    /**
     * The method is synchronized so two first calls cannot both generate a key under the same
     * alias. load(null) initializes the keystore without a stream or password.
     */
    private static synchronized SecretKey obtainKey(boolean create) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER);
        keyStore.load(null);
        if (keyStore.containsAlias(KEY_ALIAS)) {
            return (SecretKey) keyStore.getKey(KEY_ALIAS, null);
        }
        if (!create) {
            throw new GeneralSecurityException("Preference key unavailable");
        }

        KeyGenerator keyGenerator = KeyGenerator.getInstance(
                KeyProperties.KEY_ALGORITHM_AES,
                KEYSTORE_PROVIDER
        );
        keyGenerator.init(
                new KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .setKeySize(256)
                        .setRandomizedEncryptionRequired(true)
                        .build()
        );
        return keyGenerator.generateKey();
    }

    /**
     * For name "theme" and a null version this yields the UTF-8 bytes of [1,"theme",null]. Quoting
     * keeps each field distinct even when a name contains a separator character.
     */
    private static byte[] buildAad(String preferenceName, String sdkVersion) {
        // JSON encoding prevents delimiter-boundary ambiguity between name and version fields.
        return new JSONArray()
                .put(ENCRYPTION_VERSION)
                .put(preferenceName)
                .put(sdkVersion == null ? JSONObject.NULL : sdkVersion)
                .toString()
                .getBytes(StandardCharsets.UTF_8);
    }
}
