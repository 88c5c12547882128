/*
 * Keeps the app's session state in a private SharedPreferences file and encrypts the API token
 * with an AES-GCM key held in the Android Keystore. The plain values (session id, scheduled end,
 * exit request id, office position and radius, grace minutes, device id) are read and written
 * directly, and apply() makes each write visible in memory at once while saving to disk later.
 * saveToken and token both go through key(), which creates the keystore key on first use and
 * reuses it afterwards. clear() empties the preferences, including the stored token, but leaves
 * the keystore key in place.
 */
package com.ralrinix.crewattendance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class SecureStore {
    private final Context context;
    private final SharedPreferences prefs;
    /**
     * Keystore alias used both to look up and to generate the key, so encryption and decryption
     * always use the same key.
     */
    private final String alias = "crew_attendance_api_token";

    public SecureStore(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("crew_attendance", Context.MODE_PRIVATE);
    }

    /**
     * Returns null until a session id is stored; setSessionId(null) removes the entry, so later
     * reads return null again.
     */
    public final String getSessionId() { return prefs.getString("session_id", null); }
    public final void setSessionId(String id) { prefs.edit().putString("session_id", id).apply(); }
    public final void setScheduledEndEpoch(long epoch) { prefs.edit().putLong("scheduled_end_epoch", epoch).apply(); }
    public final void setExitRequestId(long id) { prefs.edit().putLong("exit_request_id", id).apply(); }
    /**
     * Both getters return 0 when the value was never stored.
     */
    public final long getScheduledEndEpoch() { return prefs.getLong("scheduled_end_epoch", 0L); }
    public final long getExitRequestId() { return prefs.getLong("exit_request_id", 0L); }

    /**
     * SharedPreferences has no double type, so the coordinate is kept as its raw 64-bit pattern
     * and restored bit for bit by longBitsToDouble in the getter; an unset value reads as 0L,
     * which decodes to 0.0.
     */
    public final void setOfficeLatitude(double value) { prefs.edit().putLong("office_latitude", Double.doubleToRawLongBits(value)).apply(); }
    public final void setOfficeLongitude(double value) { prefs.edit().putLong("office_longitude", Double.doubleToRawLongBits(value)).apply(); }
    public final void setOfficeRadius(float value) { prefs.edit().putFloat("office_radius", value).apply(); }
    public final void setGraceMinutes(long value) { prefs.edit().putLong("grace_minutes", value).apply(); }
    public final double getOfficeLatitude() { return Double.longBitsToDouble(prefs.getLong("office_latitude", 0L)); }
    public final double getOfficeLongitude() { return Double.longBitsToDouble(prefs.getLong("office_longitude", 0L)); }
    /**
     * The defaults of 150 and 5 apply until the matching setter has run.
     */
    public final float getOfficeRadius() { return prefs.getFloat("office_radius", 150F); }
    public final long getGraceMinutes() { return prefs.getLong("grace_minutes", 5L); }
    public final String getBaseUrl() { return System.getProperty("crew.api.url", "https://api.example"); }

    /**
     * Reads ANDROID_ID once and caches it, so later calls return the stored value; if the lookup
     * returns null, nothing usable is cached and the lookup repeats on the next call.
     */
    public final String getDeviceId() {
        String existing = prefs.getString("device_id", null);
        if (existing != null) return existing;
        @SuppressLint("HardwareIds")
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        prefs.edit().putString("device_id", id).apply();
        return id;
    }

    /**
     * Initialising without an IV lets the keystore pick a fresh random IV for each save; that IV
     * is read back and stored with the ciphertext as "base64(IV):base64(ciphertext)" because
     * decryption must rebuild it.
     */
    public final void saveToken(String token) throws IOException, java.security.InvalidAlgorithmParameterException, java.security.InvalidKeyException, java.security.KeyStoreException, java.security.NoSuchAlgorithmException, java.security.NoSuchProviderException, java.security.UnrecoverableKeyException, java.security.cert.CertificateException, javax.crypto.BadPaddingException, javax.crypto.IllegalBlockSizeException, javax.crypto.NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key());
        String iv = Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP);
        byte[] cipherText = cipher.doFinal(token.getBytes(Charsets.UTF_8));
        String encoded = Base64.encodeToString(cipherText, Base64.NO_WRAP);
        prefs.edit().putString("token", iv + ":" + encoded).apply();
    }

    /**
     * Returns null both when no token is stored and when anything fails: a missing key, a
     * malformed stored value or a GCM tag check that fails all end in the catch.
     */
    public final String token() {
        String stored = prefs.getString("token", null);
        if (stored == null) return null;
        try {
            // The Base64 alphabet contains no ':', so the split yields exactly the IV part and the
            // ciphertext part written by saveToken.
            List<String> parts = StringsKt.split(stored, new char[] { ':' }, false, 0);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The 128-bit tag length matches the tag GCM appends during encryption here; a
            // different length would fail the tag check.
            cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, Base64.decode(parts.get(0), Base64.NO_WRAP)));
            return new String(cipher.doFinal(Base64.decode(parts.get(1), Base64.NO_WRAP)), Charsets.UTF_8);
        } catch (Throwable throwable) {
            return null;
        }
    }

    public final void clear() { prefs.edit().clear().apply(); }

    private final SecretKey key() throws IOException, java.security.InvalidAlgorithmParameterException, java.security.KeyStoreException, java.security.NoSuchAlgorithmException, java.security.NoSuchProviderException, java.security.UnrecoverableKeyException, java.security.cert.CertificateException {
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        // An AndroidKeyStore instance must be loaded, with a null parameter, before keys can be
        // read from it.
        store.load(null);
        Key existing = store.getKey(alias, null);
        // A missing alias gives null, which fails the instanceof test and falls through to
        // generating a new key.
        if (existing instanceof SecretKey value) return value;
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        // The key is limited to GCM with no padding, matching the "AES/GCM/NoPadding"
        // transformation; a cipher using another mode could not be initialised with this key.
        generator.init(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .build());
        return generator.generateKey();
    }
}
