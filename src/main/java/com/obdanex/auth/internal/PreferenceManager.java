/*
 * Persists two separate token sets, a user pool session and an Apple credential set, as encrypted
 * JSON in app-private SharedPreferences. Public methods turn an IdentityUser or JSONObject into a
 * String map, the Credentials or AppleCredentials helper serializes that map with Jackson, and
 * KeyStoreAccess encrypts the JSON with an AES key from the Android Keystore and stores it
 * Base64-encoded; loading runs the same path backwards. Each set uses an alias made of the package
 * name plus a suffix, and that alias names both the keystore key and the preferences file. The key
 * is generated on the first load or save. The four get and set methods log failures and return
 * null or do nothing instead of throwing.
 */
package com.obdanex.auth.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obdanex.auth.ERAuthError;
import com.obdanex.auth.ERAuthSecurityError;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.security.auth.x500.X500Principal;

import org.json.JSONObject;

public class PreferenceManager {
    /**
     * Supplies the package name for both aliases and opens the preferences files; every helper
     * built here reads it through getContext on each call.
     */
    private Context context;

    public PreferenceManager(Context context) {
        this.context = context;
    }

    private Context getContext() {
        return this.context;
    }

    /**
     * Null stays null so a missing number can be stored; otherwise the decimal text, so 42 becomes
     * "42".
     */
    private String fromLong(Long value) {
        if (value == null) {
            return null;
        }
        return value.toString();
    }

    /**
     * Treats null and the empty string as missing; any other text, even whitespace, passes.
     */
    private boolean isValid(String value) {
        if (value == null) return false;
        if ("".equals(value)) return false;
        return true;
    }

    /**
     * Inverse of fromLong; non-numeric text makes Long.parseLong throw NumberFormatException,
     * which getAppleCredentials catches and turns into null.
     */
    private Long toLong(String value) {
        if (value == null) {
            return null;
        }
        return Long.parseLong(value);
    }


    /**
     * Rebuilds the Apple token set as a JSONObject from the decrypted map. It returns null when no
     * map loads, when accessToken is absent, or when any step throws, because the catch logs and
     * swallows every exception. A missing expiresAt gives null from toLong, and JSONObject.put
     * with a null value leaves that key out.
     */
    public JSONObject getAppleCredentials() {
        JSONObject jsonCredentials = null;
        try {
            AppleCredentials credentials = new AppleCredentials();
            Map<String, String> map = credentials.load();
            if (null != map && map.get("accessToken") != null) {
                jsonCredentials = new JSONObject();
                jsonCredentials.put("accessToken", map.get("accessToken"));
                jsonCredentials.put("refreshToken", map.get("refreshToken"));
                jsonCredentials.put("idToken", map.get("idToken"));
                jsonCredentials.put("expiresAt", toLong(map.get("expiresAt")));
            }
        } catch (Exception e) {
            Log.e("ERROR", e.toString());
            return null;
        }
        return jsonCredentials;
    }

    public void removeAppleCredentials() {
        AppleCredentials credentials = new AppleCredentials();
        credentials.remove();
    }

    /**
     * Restores the last signed-in user: the stored username selects the user from IdentityUserPool
     * and the three stored tokens become its session. It returns null when the map has no
     * username, when any of the four values is null or empty, or when loading throws.
     */
    public IdentityUser getLastUser() {
        IdentityUser user = null;

        try {
            Credentials credentials = new Credentials();
            Map<String, String> map = credentials.load();
            if (null != map) {
                if (map.get("username") != null) {
                    user = IdentityUserPool.getUser(map.get("username"));

                    String idToken = map.get("idToken");
                    String accessToken = map.get("accessToken");
                    String refreshToken = map.get("refreshToken");
                    // The username is checked again because the earlier test only ruled out null,
                    // not the empty string.
                    if (isValid(map.get("username")) && isValid(idToken) && isValid(accessToken) && isValid(refreshToken)) {
                        user.setSession(new IdentityUserSession(idToken, accessToken, refreshToken));
                    } else {
                        return null;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("ERROR", e.toString());
            return null;
        }

        return user;
    }

    public void removeLastUser() {
        Credentials credentials = new Credentials();
        credentials.remove();
    }

    /**
     * Null clears the Apple preferences file. Otherwise all four fields are read before save runs,
     * so a missing key makes getString or getLong throw JSONException, the catch logs it, and the
     * set stored before stays untouched.
     */
    public void setAppleCredentials(JSONObject jsonCredentials) {
        try {
            AppleCredentials credentials = new AppleCredentials();
            if (jsonCredentials == null) {
                credentials.remove();
            } else {
                Map<String, String> map = new HashMap<>();
                map.put("idToken", jsonCredentials.getString("idToken"));
                map.put("accessToken", jsonCredentials.getString("accessToken"));
                map.put("refreshToken", jsonCredentials.getString("refreshToken"));
                // getLong returns a primitive that boxes to a non-null Long, so fromLong always
                // yields text here; getLong also accepts a numeric string such as "42".
                map.put("expiresAt", fromLong(jsonCredentials.getLong("expiresAt")));
                credentials.save(map);
            }
        } catch (Exception e) {
            Log.e("ERROR", e.toString());
        }
    }

    /**
     * Null clears the stored session. Otherwise the username and tokens are copied into a map; a
     * null session or token anywhere in the chain throws, the catch logs it and nothing is
     * written, so the earlier entry stays in place.
     */
    public void setLastUser(IdentityUser user) {
        try {
            Credentials credentials = new Credentials();
            if (user == null) {
                credentials.remove();
            } else {
                Map<String, String> map = new HashMap<>();
                map.put("username", user.getUsername());
                map.put("idToken", user.getSession().getIdToken().getJWTToken());
                map.put("accessToken", user.getSession().getAccessToken().getJWTToken());
                // The refresh token is read through getToken while the other two use getJWTToken;
                // getLastUser reads all three back as plain strings.
                map.put("refreshToken", user.getSession().getRefreshToken().getToken());
                // expiresAt holds the decimal text of getTime() on the access token's expiration.
                map.put("expiresAt", Long.toString(user.getSession().getAccessToken().getExpiration().getTime()));

                credentials.save(map);
            }
        } catch (Exception e) {
            Log.e("ERROR", e.toString());
        }

    }

    /**
     * Encrypts strings with one AES key and keeps them in one preferences file; the alias names
     * both the keystore entry and the file, so the two stay paired.
     */
    private class KeyStoreAccess {
        /**
         * Its 16 characters become the 16-byte IV that AES-CBC needs; encrypt and decrypt must use
         * the same bytes or the first decrypted block comes out wrong.
         */
        private static final String IVKEY = "cafebabecafebabe";
        private static final String ALGORITHM = "AES/CBC/PKCS7Padding";
        private static final String KEY_STORE_PROVIDER = "AndroidKeyStore";

        private String keyStoreAlias;

        public KeyStoreAccess(String id) {
            this.keyStoreAlias = id;
        }

        /**
         * Reverses encrypt: Base64-decodes with NO_WRAP, streams the bytes through a decrypting
         * AES-CBC cipher one byte at a time, and reads the result as UTF-8. A null input returns
         * null, which is how a missing preference reaches callers. Each checked failure is
         * rethrown as ERAuthSecurityError.
         */
        private String decrypt(KeyStore keyStore, String encrypted) throws ERAuthError {
            if (encrypted == null) return encrypted;
            try {
                // Android Keystore keys carry no password, hence null; prepareKeyStore has to have
                // created the alias first.
                SecretKey key = (SecretKey) keyStore.getKey(keyStoreAlias, null);

                IvParameterSpec ivParamSpec = new IvParameterSpec(IVKEY.getBytes());
                Cipher c = Cipher.getInstance(ALGORITHM);
                c.init(Cipher.DECRYPT_MODE, key, ivParamSpec);

                CipherInputStream cipherInputStream = new CipherInputStream(
                        new ByteArrayInputStream(Base64.decode(encrypted, Base64.NO_WRAP)), c);
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                int b;
                while ((b = cipherInputStream.read()) != -1) {
                    outputStream.write(b);
                }
                outputStream.close();
                String decrypted = outputStream.toString("UTF-8");
                return decrypted;
            } catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableKeyException |
                    InvalidKeyException | NoSuchPaddingException | InvalidAlgorithmParameterException |
                    UnsupportedEncodingException e) {
                throw new ERAuthSecurityError(e);
            } catch (IOException e) {
                throw new ERAuthSecurityError(e);
            }
        }

        /**
         * Encodes the string as UTF-8, encrypts it with the keystore key and the IVKEY bytes, and
         * Base64-encodes the cipher text without line breaks. PKCS7 padding rounds up to 16-byte
         * blocks, so a 5-byte value gives 16 bytes and 24 Base64 characters.
         */
        private String encrypt(KeyStore keyStore, String raw) throws ERAuthError {
            if (raw == null) return raw;
            try {
                SecretKey key = (SecretKey) keyStore.getKey(keyStoreAlias, null);
                IvParameterSpec ivParamSpec = new IvParameterSpec(IVKEY.getBytes());
                Cipher c = Cipher.getInstance(ALGORITHM);
                c.init(Cipher.ENCRYPT_MODE, key, ivParamSpec);
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, c);
                cipherOutputStream.write(raw.getBytes("UTF-8"));
                // Closing flushes the final padded block into outputStream; reading the bytes
                // before this would drop it.
                cipherOutputStream.close();
                String encrypted = Base64.encodeToString(outputStream.toByteArray(),
                        Base64.NO_WRAP);
                return encrypted;
            } catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableKeyException |
                    InvalidKeyException | NoSuchPaddingException | InvalidAlgorithmParameterException |
                    UnsupportedEncodingException e) {
                throw new ERAuthSecurityError(e);
            } catch (IOException e) {
                throw new ERAuthSecurityError(e);
            }
        }

        /**
         * Makes sure the key exists, then decrypts the stored entry; a missing entry gives null,
         * and any exception is logged and also yields null.
         */
        protected String load(String key) throws ERAuthError {
            try {
                KeyStore keyStore = prepareKeyStore();
                SharedPreferences prefs = getContext().getSharedPreferences(keyStoreAlias, Context.MODE_PRIVATE);
                String encrypted = prefs.getString(key, null);
                return decrypt(keyStore, encrypted);
            } catch (Exception e) {
                Log.e("ERROR", e.toString());
                return null;
            }
        }

        /**
         * Clears every entry in this alias's preferences file and commits synchronously; the
         * keystore key is left in place, so later saves reuse it.
         */
        protected void remove() {
            SharedPreferences.Editor editor = getContext().getSharedPreferences(keyStoreAlias, Context.MODE_PRIVATE).edit();
            editor.clear();
            editor.commit();
        }

        /**
         * Encrypts, then writes with apply, which updates the in-memory preferences at once and
         * writes to disk in the background; exceptions are logged, not rethrown.
         */
        protected void save(String key, String value) throws ERAuthError {
            try {
                KeyStore keyStore = prepareKeyStore();

                SharedPreferences prefs = getContext().getSharedPreferences(keyStoreAlias, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                value = encrypt(keyStore, value);
                editor.putString(key, value);
                editor.apply();
            } catch (Exception e) {
                Log.e("ERROR", e.toString());
            }
        }

        /**
         * Loads the AndroidKeyStore, which needs load(null) before use, and on first use of the
         * alias generates an AES key limited to CBC with PKCS7 padding for encrypt and decrypt.
         * The keystore is returned so callers fetch the key from it.
         */
        public KeyStore prepareKeyStore() throws ERAuthSecurityError {
            try {
                KeyStore keyStore = KeyStore.getInstance(KEY_STORE_PROVIDER);
                keyStore.load(null);
                if (!keyStore.containsAlias(keyStoreAlias)) {
                    KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE_PROVIDER);
                    keyGenerator.init(new KeyGenParameterSpec.Builder(keyStoreAlias,
                            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setCertificateSubject(new X500Principal("CN=" + keyStoreAlias))
                            .setCertificateSerialNumber(BigInteger.ONE)
                            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                            .setRandomizedEncryptionRequired(false)
                            .build());
                    keyGenerator.generateKey();
                }
                return keyStore;
            }
            catch(Exception exc){
                throw new ERAuthSecurityError(exc);
            }
        }
    }

    /**
     * Stores the user pool session as one JSON map under the key credentials, in a file and key
     * alias named by the package name plus ".credentials". load rethrows Jackson parse and IO
     * failures as ERAuthSecurityError.
     */
    private class Credentials {
        private static final String KEY = "credentials";
        private KeyStoreAccess keyStoreAccess;

        public Credentials() {
            keyStoreAccess = new KeyStoreAccess(getContext().getPackageName() + "." + KEY);
        }

        public Map<String, String> load() throws ERAuthError {
            Map<String, String> map = null;
            try {
                ObjectMapper mapper = new ObjectMapper();
                String json = keyStoreAccess.load(KEY);
                map = mapper.readValue(json, new TypeReference<HashMap<String, String>>() {
                });
            } catch (JsonMappingException e) {
                throw new ERAuthSecurityError(e);
            } catch (JsonParseException e) {
                throw new ERAuthSecurityError(e);
            } catch (IOException e) {
                throw new ERAuthSecurityError(e);
            }

            return map;
        }

        public void remove() {
            keyStoreAccess.remove();
        }

        public void save(Map<String, String> map) throws ERAuthError {
            try {
                ObjectMapper mapper = new ObjectMapper();
                String json = mapper.writeValueAsString(map);
                keyStoreAccess.save(KEY, json);
            } catch (JsonProcessingException e) {
                throw new ERAuthSecurityError(e);
            }
        }
    }

    /**
     * Same scheme as Credentials with the key apple, so the Apple set lives in its own file under
     * its own key, and removing one set never touches the other.
     */
    private class AppleCredentials {
        private static final String KEY = "apple";
        private KeyStoreAccess keyStoreAccess;

        public AppleCredentials() {
            keyStoreAccess = new KeyStoreAccess(getContext().getPackageName() + "." + KEY);
        }

        public Map<String, String> load() throws ERAuthError {
            Map<String, String> map = null;
            try {
                ObjectMapper mapper = new ObjectMapper();
                String json = keyStoreAccess.load(KEY);
                map = mapper.readValue(json, new TypeReference<HashMap<String, String>>() {
                });
            } catch (JsonMappingException e) {
                throw new ERAuthSecurityError(e);
            } catch (JsonParseException e) {
                throw new ERAuthSecurityError(e);
            } catch (IOException e) {
                throw new ERAuthSecurityError(e);
            }

            return map;
        }

        public void remove() {
            keyStoreAccess.remove();
        }

        public void save(Map<String, String> map) throws ERAuthError {
            try {
                ObjectMapper mapper = new ObjectMapper();
                String json = mapper.writeValueAsString(map);
                keyStoreAccess.save(KEY, json);
            } catch (JsonProcessingException e) {
                throw new ERAuthSecurityError(e);
            }
        }
    }
}
