/*
 * Exercises encryption of preference values under a device keystore key: the envelope's fields,
 * the need to decrypt under the same name used to encrypt, and how malformed envelopes or a
 * missing key fail.
 */
package com.razorpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.AEADBadTagException;

import keystore.AndroidKeyStoreProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceCryptTest {
    @Before
    public void installDeviceKeystore() throws Exception {
        // Deleting the entry gives each test a keystore with no key, which
        // decryptBeforeAnyKeyThrows depends on; the first encrypt in a test runs with no key
        // present.
        AndroidKeyStoreProvider.install();
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        store.load(null);
        store.deleteEntry("com.razorpay.sdk.preferences.v1");
    }

    @Test
    public void encryptsAndDecryptsUnderTheSameName() throws Exception {
        JSONObject envelope = PreferenceCrypt.encrypt("p", "hello", "1.6.0");
        // The envelope carries version 1, a 12-byte IV and the SDK version passed in; a different
        // name fails authentication, so the name takes part in the tag check.
        assertEquals(1, envelope.getInt("encryption_version"));
        assertEquals(12, Base64.decode(envelope.getString("iv"), Base64.NO_WRAP).length);
        assertEquals("1.6.0", envelope.getString("sdk_version"));
        assertEquals("hello", PreferenceCrypt.decrypt("p", envelope));
        try {
            PreferenceCrypt.decrypt("q", envelope);
            fail("another name must fail the tag check");
        } catch (AEADBadTagException expected) {
        }
    }

    @Test
    public void unknownVersionOrIvLengthGivesNull() throws Exception {
        JSONObject envelope = PreferenceCrypt.encrypt("p", "hello", null);
        assertEquals("hello", PreferenceCrypt.decrypt("p", envelope));
        // An unsupported version, or an IV of 16 bytes instead of 12, makes decrypt return null
        // rather than throw; the copies are made through toString so the original envelope stays
        // valid.
        assertNull(PreferenceCrypt.decrypt("p", new JSONObject(envelope.toString()).put("encryption_version", 2)));
        String shortIv = Base64.encodeToString(new byte[16], Base64.NO_WRAP);
        assertNull(PreferenceCrypt.decrypt("p", new JSONObject(envelope.toString()).put("iv", shortIv)));
    }

    @Test(expected = GeneralSecurityException.class)
    public void decryptBeforeAnyKeyThrows() throws Exception {
        // The envelope is well formed but the store has no key, so decrypt throws a
        // GeneralSecurityException instead of returning null.
        JSONObject envelope = new JSONObject()
                .put("encryption_version", 1)
                .put("iv", Base64.encodeToString(new byte[12], Base64.NO_WRAP))
                .put("data", "AAAA");
        PreferenceCrypt.decrypt("p", envelope);
    }
}
