/*
 * Holds a signed-in user's credential, ID token, user agent and UUID, and converts it to and from
 * the stored text behind ERPrefs.loginUserDataPreference. The Converter turns a user into JSON
 * with Gson and passes it through Utils.encryptWithBase64; reading reverses these steps.
 * invalidUser, with every field null, is returned when the stored text is empty or cannot be
 * decrypted.
 */
package com.obdanex.sdk.ersdk.core;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.f2prateek.rx.preferences2.Preference;
import com.google.gson.Gson;
import com.obdanex.sdk.ersdk.util.Utils;

import java.io.Serializable;
import java.util.UUID;

public class UserData implements Serializable {
    private String credential;
    private String idToken;
    private String userAgent;
    private UUID uuId;

    public UserData(String credential, String idToken, String userAgent, UUID uuId) {
        this.credential = credential;
        this.idToken = idToken;
        this.userAgent = userAgent;
        this.uuId = uuId;
    }

    public String getCredential() {
        return this.credential;
    }

    public String getIdToken() {
        return this.idToken;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public UUID getUuId() {
        return uuId;
    }

    static class Converter implements Preference.Converter<UserData> {

        @Override
        public UserData deserialize(@NonNull String serialized) {
            // Empty text returns invalidUser without trying to decrypt.
            if (TextUtils.isEmpty(serialized)) {
                return UserData.invalidUser;
            }
            Gson gson = Utils.createGson();
            String jsonString = Utils.decryptWithBase64(serialized);
            // A null from decryption means the stored text could not be read, so invalidUser is
            // returned instead of parsing.
            if (jsonString == null) {
                return invalidUser;
            }
            return gson.fromJson(jsonString, UserData.class);
        }

        @NonNull
        @Override
        public String serialize(@NonNull UserData value) {

            String dataString = Utils.createGson().toJson(value);
            String dataEncryptedStringBase64 = Utils.encryptWithBase64(dataString);
            // Gives an empty string when encryption returns null or empty, so that saved value
            // reads back as invalidUser.
            return TextUtils.isEmpty(dataEncryptedStringBase64) ? "" : dataEncryptedStringBase64;
        }

    }

    /**
     * A shared instance with all four fields null, returned by the converter and used as the
     * preference default.
     */
    public static final UserData invalidUser = new UserData(null, null, null, null);

}
