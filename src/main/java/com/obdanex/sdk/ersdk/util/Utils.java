/*
 * Realm access goes through getRealm, which builds one RealmConfiguration on first use and opens a
 * new instance per call; usingRealm ties such an instance to an Observable's lifetime.
 * refreshToken and whenRetryInvalidToken form the retry path that removeMyApplet plugs into
 * retryWhen: a 401 becomes an invalid-credential error, the session is refreshed and the request
 * sent once more. createGson bundles the adapters and @Expose rules the conversion helpers use,
 * and pureJSONObject turns mixed values back into plain org.json. Applet ID lists live in ERPrefs
 * as comma-joined strings.
 */
package com.obdanex.sdk.ersdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.obdanex.auth.ERAuth;
import com.obdanex.auth.ERAuthToken;
import com.obdanex.auth.IERAuthGetTokenCallback;
import com.obdanex.sdk.ersdk.Completion0;
import com.obdanex.sdk.ersdk.ERApplet;
import com.obdanex.sdk.ersdk.ERError;
import com.obdanex.sdk.ersdk.ERSDK;
import com.obdanex.sdk.ersdk.LocalizedString;
import com.obdanex.sdk.ersdk.api.ERApi;
import com.obdanex.sdk.ersdk.api.model.DeleteMyAppletRequest;
import com.obdanex.sdk.ersdk.core.ERImageData;
import com.obdanex.sdk.ersdk.core.ERPrefs;
import com.obdanex.sdk.ersdk.core.ERSDKRealmModule;
import com.obdanex.sdk.ersdk.core.SDKMigration;
import com.obdanex.sdk.ersdk.core.log.ERLogData;
import com.obdanex.sdk.ersdk.core.log.ERLogManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.threeten.bp.OffsetDateTime;

import timber.log.Timber;

/**
 * Shared helpers of the SDK: Realm access, token refresh, Gson and org.json conversions, applet
 * bookkeeping, images and the encryption of the stored login data.
 */
public class Utils {

    /**
     * Scheduler for blocking network and Realm work; refreshToken delivers its result here and
     * removeMyApplet subscribes on it.
     */
    public static final Scheduler WORKER_SCHEDULER = Schedulers.io();

    private static final String REALM_NAME = "ersdk.realm";
    /**
     * The last version that SDKMigration migrates to.
     */
    private static final long REALM_SCHEMA_VERSION = 6;

    private static final String KEY_STORE_PROVIDER = "AndroidKeyStore";
    /**
     * Alias of the Keystore key; changing it makes userDataKey create a new key, and everything
     * encrypted under the old one then decrypts to null.
     */
    private static final String USER_DATA_KEY_ALIAS = "ersdk.preferences.userCredential";
    private static final String USER_DATA_CIPHER = "AES/GCM/NoPadding";
    /**
     * decryptWithBase64 passes this tag length; it must match the tag length the provider used
     * when encrypting, or every decryption fails.
     */
    private static final int GCM_TAG_BITS = 128;

    /**
     * Applet IDs are joined and split on this, so an ID containing a comma would come back as two
     * IDs.
     */
    private static final String ID_SEPARATOR = ",";

    private static RealmConfiguration realmConfiguration;

    private Utils() {
    }

    // region Realm

    public static synchronized Realm getRealm() {
        if (realmConfiguration == null) {
            realmConfiguration = new RealmConfiguration.Builder()
                    .name(REALM_NAME)
                    .modules(new ERSDKRealmModule())
                    .schemaVersion(REALM_SCHEMA_VERSION)
                    .migration(new SDKMigration())
                    .build();
        }
        return Realm.getInstance(realmConfiguration);
    }

    /**
     * Opens a Realm for the source's lifetime and closes it when the source ends.
     */
    public static <T> Observable<T> usingRealm(Function<Realm, ObservableSource<T>> f) {
        // Realm::close runs when the source completes, fails or is disposed. A Realm must be
        // closed on the thread that opened it, so the source f returns should not switch threads
        // before it ends.
        return Observable.using(Utils::getRealm, f, Realm::close);
    }

    public static byte[] getImageDataFromRealm(Realm realm, String url) {
        if (url == null) {
            return null;
        }
        // Looks the cached bytes up by URL as "id"; a URL never saved gives null, as does a null
        // URL above.
        ERImageData imageData = realm.where(ERImageData.class).equalTo("id", url).findFirst();
        return imageData == null ? null : imageData.getImageData();
    }

    public static void saveImageDataToRealm(Realm realm, String url, byte[] data) {
        ERImageData imageData = new ERImageData();
        imageData.setId(url);
        imageData.setImageData(data);
        // Opens its own transaction, so calling this while the Realm is already in a transaction
        // throws. copyToRealmOrUpdate replaces an entry with the same primary key instead of
        // adding a second one.
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(imageData);
        realm.commitTransaction();
    }

    /**
     * Runs inside the caller's transaction.
     */
    public static void deleteImageDataFromRealm(Realm realm, String url) {
        if (url == null) {
            return;
        }
        ERImageData imageData = realm.where(ERImageData.class).equalTo("id", url).findFirst();
        if (imageData != null) {
            // deleteFromRealm needs an open write transaction, which is why this method doesn't
            // start one; a URL with no entry is ignored.
            imageData.deleteFromRealm();
        }
    }

    // endregion

    // region Token

    /**
     * Refreshes the login through ERAuth.getToken and stores the new credential for the SDK's
     * requests. Emits false when nobody is logged in, and fails when the refresh fails.
     */
    public static Single<Boolean> refreshToken() {
        // getToken's callback may fire on any thread; observeOn below moves the emission onto
        // WORKER_SCHEDULER so chained retries don't run on it.
        return Single.<Boolean>create(emitter -> {
            if (!ERAuth.getInstance().isLoggedIn()) {
                emitter.onSuccess(false);
                return;
            }
            ERAuth.getInstance().getToken(new IERAuthGetTokenCallback() {
                @Override
                public void onSuccess(ERAuthToken token) {
                    // The new access and ID tokens go into the SDK session before true is emitted,
                    // so a resubscribed request already sends them.
                    ERSDK.PrivateInterface.updateSession(token.getAccessToken(), token.getIdToken(), null);
                    emitter.onSuccess(true);
                }

                @Override
                public void onError(Exception e) {
                    emitter.onError(e);
                }
            });
        }).observeOn(WORKER_SCHEDULER);
    }

    /**
     * For retryWhen: on an invalid credential the token is refreshed and the source retried once.
     * Any other error, or a second one, ends the source.
     */
    public static ObservableSource<?> whenRetryInvalidToken(Observable<Throwable> errors) {
        // retryWhen calls this once per subscription, so the counter spans all retries of one
        // request and a new request starts again at zero.
        AtomicInteger retries = new AtomicInteger();
        return errors.flatMap(error -> {
            ERError.ERErrorCode code = ERError.create(error).getERErrorCode();
            boolean invalidCredential = code == ERError.ERErrorCode.ER_ERROR_CODE_CREDENTIAL_INVALID
                    || code == ERError.ERErrorCode.ER_ERROR_CODE_HTTP_UNAUTHORIZED;
            // getAndIncrement returns the old count: the first invalid-credential error sees 0 and
            // refreshes, and a second one sees 1 and ends the source with that error. An error
            // with any other code ends it at once without touching the counter.
            if (!invalidCredential || retries.getAndIncrement() > 0) {
                return Observable.error(error);
            }
            // A refresh emitting true makes retryWhen resubscribe upstream. False, meaning nobody
            // is logged in, ends with the original error, and a failed refresh ends with the
            // refresh's own error.
            return refreshToken().toObservable()
                    .flatMap(refreshed -> refreshed ? Observable.just(refreshed) : Observable.error(error));
        });
    }

    // endregion

    // region Gson and JSON

    /**
     * Skips the fields that @Expose marks as not (de)serialized, i.e. the Realm string forms, and
     * anything Realm's base classes hold.
     */
    private static class ExposeExclusion implements ExclusionStrategy {
        private final boolean serialize;

        ExposeExclusion(boolean serialize) {
            this.serialize = serialize;
        }

        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            // Fields declared in Realm's io.realm classes are never read or written, whatever
            // their annotations.
            if (f.getDeclaringClass().getName().startsWith("io.realm.")) {
                return true;
            }
            Expose expose = f.getAnnotation(Expose.class);
            // Fields without @Expose are always kept. Example: @Expose(serialize = false) is
            // skipped when writing JSON but filled when reading.
            return expose != null && !(serialize ? expose.serialize() : expose.deserialize());
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }

    /**
     * Serves both as MapJsonAdapter's registration key and as convertToMap's target type, so that
     * adapter handles exactly that conversion.
     */
    private static final Type MAP_TYPE = new TypeToken<Map<String, Object>>() {}.getType();

    public static Gson createGson() {
        return new GsonBuilder()
                .registerTypeAdapter(LocalizedString.class, new LocalizedStringAdapter())
                .registerTypeAdapter(OffsetDateTime.class, new OffsetDateTimeAdapter())
                .registerTypeAdapter(MAP_TYPE, new MapJsonAdapter())
                .addSerializationExclusionStrategy(new ExposeExclusion(true))
                .addDeserializationExclusionStrategy(new ExposeExclusion(false))
                .create();
    }

    public static JSONObject decodeOthers(String json) throws JSONException {
        // Empty text, null and the literal "null" all mean no object; any other malformed text
        // throws JSONException.
        if (TextUtils.isEmpty(json) || "null".equals(json)) {
            return null;
        }
        return new JSONObject(json);
    }

    public static String encodeOthers(JSONObject json) {
        return json == null ? null : json.toString();
    }

    private static JsonElement parse(String json) {
        if (TextUtils.isEmpty(json) || "null".equals(json)) {
            return null;
        }
        JsonElement element = JsonParser.parseString(json);
        return element.isJsonNull() ? null : element;
    }

    public static JsonObject decodeOthersForGson(Gson gson, String json) {
        JsonElement element = parse(json);
        // A wrong shape also gives null: "[1]" yields null here and a one-element array from
        // decodeOthersArrayForGson.
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    public static JsonArray decodeOthersArrayForGson(Gson gson, String json) {
        JsonElement element = parse(json);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : null;
    }

    public static String encodeOthersForGson(Gson gson, JsonElement element) {
        return (gson != null ? gson : createGson()).toJson(element);
    }

    public static Map<String, String[]> decodePermissionList(Gson gson, String json) {
        return gson.fromJson(json, new TypeToken<Map<String, String[]>>() {}.getType());
    }

    public static String encodePermissionList(Gson gson, Map<String, String[]> permissionList) {
        return gson.toJson(permissionList);
    }

    public static JSONObject convertToJSONObject(JsonObject json) {
        if (json == null) {
            return null;
        }
        try {
            // Converts by round-tripping through JSON text; a JSONException is logged and turned
            // into null rather than thrown.
            return new JSONObject(json.toString());
        } catch (JSONException e) {
            Timber.e(e);
            return null;
        }
    }

    public static JSONArray convertToJSONArray(JsonArray json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONArray(json.toString());
        } catch (JSONException e) {
            Timber.e(e);
            return null;
        }
    }

    public static JsonObject convertFromJSONObject(JSONObject json) {
        return json == null ? null : JsonParser.parseString(json.toString()).getAsJsonObject();
    }

    public static <T> T convertFromJSONObject(JSONObject json, Class<T> clazz) {
        return json == null ? null : createGson().fromJson(json.toString(), clazz);
    }

    public static JsonObject convertFromObject(Object object) {
        // getAsJsonObject throws IllegalStateException when the object doesn't serialize to a JSON
        // object, for example a String or null.
        return createGson().toJsonTree(object).getAsJsonObject();
    }

    /**
     * Primitive values become strings, objects and arrays stay JsonElement (MapJsonAdapter).
     */
    public static Map<String, Object> convertToMap(JsonObject json) {
        return createGson().fromJson(json, MAP_TYPE);
    }

    /**
     * A shallow merge; the second object's members win.
     */
    public static JsonObject merge(JsonObject first, JsonObject second) {
        JsonObject merged = new JsonObject();
        // The first object's entries are copied before the second's, so the second's duplicate
        // keys overwrite them. Example: {a:1,b:2} merged with {b:3} gives {a:1,b:3}. A nested
        // object under b is replaced whole, not merged, and elements are added by reference, not
        // copied.
        for (Map.Entry<String, JsonElement> entry : first.entrySet()) {
            merged.add(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, JsonElement> entry : second.entrySet()) {
            merged.add(entry.getKey(), entry.getValue());
        }
        return merged;
    }

    /**
     * Rebuilds the object with only org.json values: maps, collections, arrays and Gson elements
     * that the wiring copied in become JSONObject and JSONArray.
     */
    public static JSONObject pureJSONObject(JSONObject json) throws JSONException {
        JSONObject pure = new JSONObject();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            pure.put(key, pureValue(json.opt(key)));
        }
        return pure;
    }

    private static Object pureValue(Object value) throws JSONException {
        if (value == null) {
            // A Java null becomes JSONObject.NULL so the key is kept; put with null would remove
            // it.
            return JSONObject.NULL;
        } else if (value instanceof JSONObject) {
            return pureJSONObject((JSONObject) value);
        } else if (value instanceof JsonElement) {
            // Gson elements are re-read through their JSON text and cleaned again. A string
            // primitive prints with its quotes and comes back as a plain String, a JsonArray comes
            // back as a JSONArray, and JsonNull as JSONObject.NULL.
            return pureValue(new JSONTokener(value.toString()).nextValue());
        } else if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys go through String.valueOf, so a null key becomes "null" and a numeric key
                // its decimal text.
                object.put(String.valueOf(entry.getKey()), pureValue(entry.getValue()));
            }
            return object;
        } else if (value instanceof JSONArray) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                array.put(pureValue(((JSONArray) value).opt(i)));
            }
            return array;
        } else if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(pureValue(item));
            }
            return array;
        } else if (value.getClass().isArray()) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < Array.getLength(value); i++) {
                array.put(pureValue(Array.get(value, i)));
            }
            return array;
        }
        return value;
    }

    // endregion

    // region Applets

    public static ERApplet findApplet(List<ERApplet> applets, String appletId) {
        if (applets == null || appletId == null) {
            return null;
        }
        // Locks the list itself. A Collections.synchronizedList uses the same lock, so its writers
        // can't change it during the scan.
        synchronized (applets) {
            for (ERApplet applet : applets) {
                if (applet != null && appletId.equals(applet.getId())) {
                    return applet;
                }
            }
        }
        return null;
    }

    /**
     * Removes a downloaded applet from the user's applets on the server, then its local data. An
     * active or running applet is refused. The result is logged as operation 1007.
     */
    public static void removeMyApplet(ERApplet applet, Completion0 completion) {
        ERLogData logData = new ERLogData();
        logData.setAppletId(applet.getId());
        // Checks run in this order and only the first hit is reported: an applet that is both
        // running and activated is refused as running.
        ERError refused = null;
        if (applet.isRunning()) {
            refused = ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_RUNNING_APPLET);
        } else if (applet.isActivated()) {
            refused = ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_ACTIVATED_APPLET);
        } else if (TextUtils.isEmpty(ERPrefs.userServer.getValue()) || ERApi.obdanexClient == null) {
            refused = ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_NO_SERVER_URL_ERROR);
        }
        if (refused != null) {
            // Refusals are logged under the same operation as a real removal, with the error's
            // message.
            ERLogManager.getInstance().insertLog(ERLogManager.OperationId.REMOVE_DOWNLOADED_APPLET, logData, refused.getMessage(), false);
            completion.accept(refused);
            return;
        }
        JsonObject body = DeleteMyAppletRequest.builder().appletId(applet.getId()).build().toJsonObject();
        ERApi.obdanexClient.deleteMyApplet(body)
                .toObservable()
                .flatMap(response -> {
                    if (response.isSuccessful()) {
                        return Observable.just(Boolean.TRUE);
                    } else if (response.code() == 401) {
                        // A 401 is mapped to the invalid-credential code, so whenRetryInvalidToken
                        // refreshes the token and retryWhen sends the request once more. Any other
                        // failure code ends the chain without a retry.
                        return Observable.error(ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_CREDENTIAL_INVALID));
                    }
                    return Observable.error(ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_ERROR_RESPONSE));
                })
                .retryWhen(Utils::whenRetryInvalidToken)
                .subscribeOn(WORKER_SCHEDULER)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(removed -> {
                    // Runs on the main thread, as do the log entries and the completion. Local
                    // data is removed only after the server accepted the removal.
                    applet.deleteApplet(true);
                    ERLogManager.getInstance().insertLog(ERLogManager.OperationId.REMOVE_DOWNLOADED_APPLET, logData, "", false);
                    // Null means success; each path calls completion exactly once.
                    completion.accept(null);
                }, error -> {
                    ERError erError = ERError.create(error);
                    ERLogManager.getInstance().insertLog(ERLogManager.OperationId.REMOVE_DOWNLOADED_APPLET, logData, erError.getMessage(), false);
                    completion.accept(erError);
                });
    }

    private static List<String> splitIds(String joined) {
        // Always returns a new mutable list, empty for null or empty input. String.split drops
        // trailing empty strings, so "a,b," reads as [a, b], while ",a" keeps a leading "".
        if (TextUtils.isEmpty(joined)) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(joined.split(ID_SEPARATOR)));
    }

    public static List<String> getForcedDownloadAppletIds() {
        return splitIds(ERPrefs.forcedDownloadAppletIds.getValue());
    }

    public static void setForcedDownloadAppletIds(List<String> appletIds) {
        // An empty list is stored as an empty string, which splitIds reads back as no IDs.
        ERPrefs.forcedDownloadAppletIds.onNext(TextUtils.join(ID_SEPARATOR, appletIds));
    }

    public static boolean isPersonalInfoApproved(ERApplet applet) {
        return splitIds(ERPrefs.forcedPersonalInfoAllowedAppletIds.getValue()).contains(applet.getId());
    }

    public static void setPersonalInfoAllowedAppletId(String appletId) {
        List<String> ids = splitIds(ERPrefs.forcedPersonalInfoAllowedAppletIds.getValue());
        // Writes only when the ID is new. Example: stored "a,b" plus "c" becomes "a,b,c", while
        // adding "a" changes nothing.
        if (!ids.contains(appletId)) {
            ids.add(appletId);
            ERPrefs.forcedPersonalInfoAllowedAppletIds.onNext(TextUtils.join(ID_SEPARATOR, ids));
        }
    }

    /**
     * Does nothing before the SDK is built, when there is nothing stored to reset.
     */
    public static void resetPersonalInfoAllowed() {
        if (ERPrefs.forcedPersonalInfoAllowedAppletIds != null) {
            ERPrefs.forcedPersonalInfoAllowedAppletIds.onNext("");
        }
    }

    // endregion

    // region Images

    private static OkHttpClient httpClient;

    public static byte[] getUrlData(String url) throws ERError {
        // Built once under the class lock, which the synchronized getRealm also takes. The ERPrefs
        // timeouts are read only at that moment, so later changes to them don't reach this client.
        synchronized (Utils.class) {
            if (httpClient == null) {
                httpClient = new OkHttpClient.Builder()
                        .connectTimeout(ERPrefs.ApiConnectTimeout, TimeUnit.MILLISECONDS)
                        .readTimeout(ERPrefs.ApiReadTimeout, TimeUnit.MILLISECONDS)
                        .build();
            }
        }
        // execute blocks the thread, so this must not run on the main thread, where Android
        // rejects network access. The response is closed when the block ends.
        try (Response response = httpClient.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                // A non-2xx status or a missing body becomes ERROR_RESPONSE; the catch below
                // rethrows it unchanged instead of turning it into a network error.
                throw ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_ERROR_RESPONSE);
            }
            return response.body().bytes();
        } catch (ERError e) {
            throw e;
        } catch (Exception e) {
            // Everything else becomes FAILED_NETWORK, including a malformed URL rejected by
            // Request.Builder and failures while reading the body.
            Timber.w(e, "getUrlData failed: %s", url);
            throw ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_FAILED_NETWORK);
        }
    }

    public static Bitmap createBitmap(Object data) {
        // The argument must be a byte array: anything else fails the cast, and null fails on its
        // length.
        byte[] bytes = (byte[]) data;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // BitmapFactory returns null for bytes it can't decode, and that is turned into an
        // exception here.
        if (bitmap == null) {
            throw new IllegalArgumentException("not an image");
        }
        return bitmap;
    }

    public static Bitmap createResizedBitmap(byte[] data, int width, int height) {
        return Bitmap.createScaledBitmap(createBitmap(data), width, height, true);
    }

    // endregion

    // region Encryption of the stored login data

    /**
     * The AES key lives in the Android Keystore and is made on first use.
     */
    private static SecretKey userDataKey() throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KEY_STORE_PROVIDER);
        keyStore.load(null);
        if (!keyStore.containsAlias(USER_DATA_KEY_ALIAS)) {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE_PROVIDER);
            keyGenerator.init(new KeyGenParameterSpec.Builder(USER_DATA_KEY_ALIAS,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build());
            keyGenerator.generateKey();
        }
        return (SecretKey) keyStore.getKey(USER_DATA_KEY_ALIAS, null);
    }

    /**
     * AES-GCM; the result is Base64 of the IV length, the IV and the cipher text. Null on failure.
     */
    public static String encryptWithBase64(String plain) {
        try {
            Cipher cipher = Cipher.getInstance(USER_DATA_CIPHER);
            // No IV is passed, so the provider picks a fresh one for each encryption; getIV reads
            // it back for storage.
            cipher.init(Cipher.ENCRYPT_MODE, userDataKey());
            byte[] iv = cipher.getIV();
            byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // Layout: one length byte, the IV, then the cipher text with the GCM tag appended.
            // Example: a 12-byte IV, 5 bytes of text and a 128-bit tag give 1 + 12 + 21 = 34 bytes
            // before Base64.
            ByteBuffer buffer = ByteBuffer.allocate(1 + iv.length + encrypted.length);
            // The length is stored as one signed byte, so the IV must be shorter than 128 bytes
            // for decryptWithBase64 to read it back.
            buffer.put((byte) iv.length).put(iv).put(encrypted);
            return Base64.encodeToString(buffer.array(), Base64.NO_WRAP);
        } catch (Exception e) {
            Timber.e(e, "encryptWithBase64 failed");
            return null;
        }
    }

    /**
     * Null when the text can't be decrypted, e.g. after the key was lost.
     */
    public static String decryptWithBase64(String encoded) {
        try {
            ByteBuffer buffer = ByteBuffer.wrap(Base64.decode(encoded, Base64.NO_WRAP));
            byte[] iv = new byte[buffer.get()];
            buffer.get(iv);
            byte[] encrypted = new byte[buffer.remaining()];
            buffer.get(encrypted);
            Cipher cipher = Cipher.getInstance(USER_DATA_CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, userDataKey(), new GCMParameterSpec(GCM_TAG_BITS, iv));
            // doFinal checks the GCM tag, so altered data or a different key throws and gives null
            // instead of wrong text.
            return new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Timber.e(e, "decryptWithBase64 failed");
            return null;
        }
    }

    // endregion
}
