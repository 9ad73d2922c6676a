/*
 * Static helpers for the preferences code: they turn Gson JSON values into localized strings,
 * lists and maps, fill block-specific illustration placeholders and piece-type names into HTML
 * templates, format numbers, and make blocking network calls. The three client-auth calls each
 * build their own OkHttp client and Retrofit service against the applet server value held in
 * ERPrefs. They read the credential, user agent and UUID from the stored login user data and hand
 * back the raw Retrofit response, or null. getHtmlString and requestCommunication use URL and
 * HttpURLConnection directly instead. No state is kept between calls beyond what ERPrefs holds.
 */
package com.obdanex.sdk.ersdk.preferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obdanex.sdk.ersdk.LocalizedString;
import com.obdanex.sdk.ersdk.core.ERPrefs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

/**
 * Package-private with no fields; every method is static, so callers use it without an instance.
 */
class ERPreferencesUtils {

    /**
     * JsonObject を言語設定に合わせて文字列に変換
     * @param json
     * @return
     */
    static String getLocalizedString(JsonObject json) {
        // A null object yields an empty string after an error log, the same result as a missing
        // translation in the other overload.
        if (json == null) {
            Timber.e("[SDK]getLocalizedString: Parameter Error");
            return "";
        }
        LocalizedString localizedString;
        Gson gson = new Gson();
        Type entityType = new TypeToken<Map<String, String>>() {
        }.getType();
        // Every member is read as a string, and the map is wrapped in a LocalizedString, so both
        // overloads share one lookup and fallback path; for example {"en":"Start"} reaches the
        // lookup below as a LocalizedString.
        Map<String, String> map = gson.fromJson(json, entityType);
        localizedString = new LocalizedString(map);
        return getLocalizedString(localizedString);
    }

    /**
     * LocalizedString を言語設定に合わせて文字列に変換する
     * @param localizedString
     * @return
     */
    static String getLocalizedString(LocalizedString localizedString) {
        if (localizedString == null) {
            Timber.e("[SDK]getLocalizedString: Parameter Error");
            return "";
        }

        // The no-argument get() is asked first, and only a null from it leads to the "en" entry.
        String tempPreferencesItem = localizedString.get();
        // fall back to "en"
        if (tempPreferencesItem == null) {
            tempPreferencesItem = localizedString.get("en");
        }

        // When neither lookup yields a value, an empty string is returned with a warning, so this
        // overload never returns null.
        if (tempPreferencesItem == null) {
            Timber.w("[SDK]getLocalizedString: String not found");
            return "";
        } else {
            return tempPreferencesItem;
        }
    }

    /**
     * JsonArray をListに変換
     * @param jsonArray
     * @return
     */
    static List<Object> convertToList(JsonArray jsonArray) {
        List<Object> list;
        Gson gson = new Gson();
        Type type = new TypeToken<List<Object>>() {
        }.getType();
        // Gson maps each element to a general Java type under its default handling, so numbers
        // arrive as Double and nested objects as maps; a null array gives null.
        list = gson.fromJson(jsonArray, type);

        return list;
    }

    /**
     * JsonObject をMapに変換
     * @param jsonObject
     * @return
     */
    static Map<String, JsonObject> convertToMap(JsonObject jsonObject) {
        Map<String, JsonObject> map;
        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, JsonObject>>() {
        }.getType();
        // Each member value is kept as a JsonObject, so every value in the input is expected to be
        // an object; a null input gives null.
        map = gson.fromJson(jsonObject, type);

        return map;
    }

    /**
     * クライアント認証情報取得
     * @param appletId
     * @return
     */
    static Response<ResponseBody> getClientAuthInfo(String appletId) {
        // Each call builds a new OkHttp client with 60-second connect, read and write timeouts,
        // and a Retrofit instance whose base URL is the applet server value currently in ERPrefs,
        // with Gson as converter.
        final int timeOut = 60000;
        final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        final OkHttpClient client = clientBuilder
                .connectTimeout(timeOut, TimeUnit.MILLISECONDS)
                .readTimeout(timeOut, TimeUnit.MILLISECONDS)
                .writeTimeout(timeOut, TimeUnit.MILLISECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ERPrefs.appletServer.getValue())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        CloudApiInterface cloudApiInterface = retrofit.create(CloudApiInterface.class);
        // The credential, user agent and UUID are checked in that order; the first missing one is
        // logged and ends the call with null before any request is sent.
        String credential = ERPrefs.loginUserDataPreference.get().getCredential();
        if (credential == null) {
            Timber.e("[SDK]getClientAuthInfo: credential not be found");
            return null;
        }
        String userA = ERPrefs.loginUserDataPreference.get().getUserAgent();
        if (userA == null) {
            Timber.e("[SDK]getClientAuthInfo: userAgent not be found");
            return null;
        }
        UUID uuid = ERPrefs.loginUserDataPreference.get().getUuId();
        if (uuid == null) {
            Timber.e("[SDK]getClientAuthInfo: uuid not be found");
            return null;
        }

        Response<ResponseBody> response;
        try {
            // execute() runs the request synchronously on the calling thread, waiting up to the
            // timeouts; an HTTP error status still comes back as a Response, while a thrown
            // exception is logged and turned into null.
            response = cloudApiInterface.getClientAuthInfo(userA, credential, appletId, uuid.toString()).execute();
        } catch (Exception e) {
            Timber.e(e);
            return null;
        }
        return response;
    }

    /**
     * URL指定があった場合の処理
     * @param url
     * @return
     */
    static String getHtmlString(String url) {
        try {
            // Fetches the URL with a blocking read using the platform default charset; every line
            // gets a trailing newline, so content a\nb comes back as a\nb\n. Any IOException,
            // including a malformed URL, is logged and yields null.
            URL urlObj = new URL(url);
            BufferedReader in = new BufferedReader(new InputStreamReader(urlObj.openStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                sb.append(line).append("\n");
            }
            in.close();
            return sb.toString();
        } catch (IOException e) {
            Timber.e(e);
            return null;
        }
    }

    /**
     * イラスト取得
     * @param blockType
     * @param illustData
     * @param htmlString
     * @return
     */
    static String getIllustData(ERPreferencesConstants.BlockType blockType, String illustData, String htmlString) {
        String initVarName;
        String illustVarName;
        StringBuilder stRep = new StringBuilder();
        // Each block type has its own pair of placeholders and only that pair is touched;
        // String.replace substitutes every occurrence. A null blockType throws from the switch,
        // and a null htmlString throws at the first replace.
        switch (blockType) {
            case trigger: {
                initVarName = "__TriggerIllustInit__";
                illustVarName = "__TriggerIllustArea__";
                // Null and empty illustData are treated alike and both placeholders are removed.
                // Otherwise, for a value such as a.png, the init placeholder receives the raw
                // a.png while the area placeholder receives an img element whose src is the
                // attribute-escaped value.
                if (illustData != null && !illustData.equals("")) {
                    stRep.append("<img class=\"piece-item\" id = \"trigger-illustData\" src=\"")
                            .append(escapeHtmlAttribute(illustData))
                            .append("\"></img>");
                    htmlString = htmlString
                            .replace(initVarName, illustData)
                            .replace(illustVarName, stRep.toString());
                } else {
                    htmlString = htmlString
                            .replace(initVarName, "")
                            .replace(illustVarName, "");
                }
                break;
            }
            // Same steps as the trigger case, using the action placeholders and img id.
            case action: {
                initVarName = "__ActionIllustInit__";
                illustVarName = "__ActionIllustArea__";
                if (illustData != null && !illustData.equals("")) {
                    stRep.append("<img class=\"piece-item\" id = \"action-illustData\" src=\"")
                            .append(escapeHtmlAttribute(illustData))
                            .append("\"></img>");
                    htmlString = htmlString
                            .replace(initVarName, illustData)
                            .replace(illustVarName, stRep.toString());
                } else {
                    htmlString = htmlString
                            .replace(initVarName, "")
                            .replace(illustVarName, "");
                }
                break;
            }
            // Same steps as the trigger case, using the service placeholders and img id.
            case service: {
                initVarName = "__ServiceIllustInit__";
                illustVarName = "__ServiceIllustArea__";
                if (illustData != null && !illustData.equals("")) {
                    stRep.append("<img class=\"piece-item\" id = \"service-illustData\" src=\"")
                            .append(escapeHtmlAttribute(illustData))
                            .append("\"></img>");
                    htmlString = htmlString
                            .replace(initVarName, illustData)
                            .replace(illustVarName, stRep.toString());
                } else {
                    htmlString = htmlString
                            .replace(initVarName, "")
                            .replace(illustVarName, "");
                }
                break;
            }
        }
        return htmlString;
    }

    /**
     * HTML属性値用にエスケープ
     * @param value
     * @return
     */
    private static String escapeHtmlAttribute(String value) {
        // Escapes the five characters significant in a quoted attribute; for example a"b&c becomes
        // a&quot;b&amp;c. value must not be null.
        StringBuilder sb = new StringBuilder(value.length());
        // Characters other than the five are copied unchanged, so the output is never shorter than
        // the input.
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c); break;
            }
        }
        return sb.toString();
    }

    /**
     * ブロックタイプ判定
     * @param blockType
     * @return
     */
    static String getPieceType(ERPreferencesConstants.BlockType blockType) {
        // Returns the constant path as plain text, for example action gives
        // erSDK.PIECE_TYPE.ACTION. A type with no case keeps the empty string, and a null
        // blockType throws from the switch.
        String pieceType = "";
        switch (blockType) {
            case trigger: {
                pieceType = "erSDK.PIECE_TYPE.TRIGGER";
                break;
            }
            case action: {
                pieceType = "erSDK.PIECE_TYPE.ACTION";
                break;
            }
            case service: {
                pieceType = "erSDK.PIECE_TYPE.SERVICE";
                break;
            }
        }

        return pieceType;
    }

    /**
     * 数字の形式に
     * @param number
     * @return
     */
    static String numberFormat(double number) {
        // Casting truncates toward zero, and a value that survives the round trip is printed
        // without a fraction: 3.0 gives "3", -2.0 gives "-2", while 2.5 gives "2.5". NaN casts to
        // 0 and compares unequal, giving "NaN"; 1e20 clamps on the cast to the long maximum,
        // compares unequal and prints as "1.0E20".
        long integerNumber = (long) number;
        if (number == integerNumber) {
            return String.format(Locale.US, "%d", integerNumber);
        } else {
            return String.format(Locale.US, "%s", number);
        }
    }

    /**
     * POST クライアント認証
     * @param appletId
     * @return
     */
    static Response<ResponseBody> postClientAuthInfo(String appletId, JSONObject otherParams) {
        // Same client setup as getClientAuthInfo, but the body is built first and the login-data
        // checks sit inside the try, so exceptions from them are also logged and mapped to null.
        final int timeOut = 60000;
        final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        final OkHttpClient client = clientBuilder
                .connectTimeout(timeOut, TimeUnit.MILLISECONDS)
                .readTimeout(timeOut, TimeUnit.MILLISECONDS)
                .writeTimeout(timeOut, TimeUnit.MILLISECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ERPrefs.appletServer.getValue())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        Response<ResponseBody> response;
        try {
            CloudApiInterface cloudApiInterface = retrofit.create(CloudApiInterface.class);
            // otherParams is nested as a JSON string, not an object: {"a":1} is sent as
            // "other":"{\"a\":1}" next to "authType":"other". A null otherParams throws here and
            // the call returns null.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("other", otherParams.toString());
            jsonObject.put("authType", "other");
            RequestBody requestBody = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    jsonObject.toString()
            );
            String credential = ERPrefs.loginUserDataPreference.get().getCredential();
            if (credential == null) {
                Timber.e("[SDK]getClientAuthInfo: credential not be found");
                return null;
            }
            String userA = ERPrefs.loginUserDataPreference.get().getUserAgent();
            if (userA == null) {
                Timber.e("[SDK]getClientAuthInfo: userAgent not be found");
                return null;
            }
            UUID uuid = ERPrefs.loginUserDataPreference.get().getUuId();
            if (uuid == null) {
                Timber.e("[SDK]getClientAuthInfo: uuid not be found");
                return null;
            }
            // Runs synchronously like the GET variant; only the CloudApiInterface method differs
            // from putClientAuthInfo.
            response = cloudApiInterface.postClientAuthInfo(userA, credential, appletId, uuid.toString(), requestBody).execute();
        } catch (Exception e) {
            Timber.e(e);
            return null;
        }
        return response;
    }

    /**
     * PUT クライアント認証
     * @param appletId
     * @return
     */
    static Response<ResponseBody> putClientAuthInfo(String appletId, JSONObject otherParams) {
        // Same setup, body and checks as postClientAuthInfo; only the interface method used for
        // the request differs.
        final int timeOut = 60000;
        final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        final OkHttpClient client = clientBuilder
                .connectTimeout(timeOut, TimeUnit.MILLISECONDS)
                .readTimeout(timeOut, TimeUnit.MILLISECONDS)
                .writeTimeout(timeOut, TimeUnit.MILLISECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ERPrefs.appletServer.getValue())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        Response<ResponseBody> response;
        try {
            CloudApiInterface cloudApiInterface = retrofit.create(CloudApiInterface.class);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("other", otherParams.toString());
            jsonObject.put("authType", "other");
            RequestBody requestBody = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    jsonObject.toString()
            );
            String credential = ERPrefs.loginUserDataPreference.get().getCredential();
            if (credential == null) {
                Timber.e("[SDK]getClientAuthInfo: credential not be found");
                return null;
            }
            String userA = ERPrefs.loginUserDataPreference.get().getUserAgent();
            if (userA == null) {
                Timber.e("[SDK]getClientAuthInfo: userAgent not be found");
                return null;
            }
            UUID uuid = ERPrefs.loginUserDataPreference.get().getUuId();
            if (uuid == null) {
                Timber.e("[SDK]getClientAuthInfo: uuid not be found");
                return null;
            }
            response = cloudApiInterface.putClientAuthInfo(userA, credential, appletId, uuid.toString(), requestBody).execute();
        } catch (Exception e) {
            Timber.e(e);
            return null;
        }
        return response;
    }

    /**
     * 送信、レスポンス取得
     * @param method
     * @param uri
     * @param headerParams
     * @param params
     * @return
     */
    static JSONObject requestCommunication(
            String method,
            String uri,
            JSONObject headerParams,
            JSONObject params
    ) {
        // The result holds statusCode for any response that arrives, and response only when the
        // status is exactly 200. Any exception, such as a malformed URI or a null params for a
        // method that sends a body, is logged and returns null.
        JSONObject resultObj = new JSONObject();
        StringBuilder urlSB = new StringBuilder();
        URL url = null;
        HttpURLConnection urlConnection = null;
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader reader = null;

        try {
            url = new URL(uri);
            urlConnection = (HttpURLConnection) url.openConnection();
            String contentType = "";
            // Both timeouts are 60 seconds, matching the Retrofit calls above.
            urlConnection.setConnectTimeout(60000);
            urlConnection.setReadTimeout(60000);
            urlConnection.setRequestMethod(method);
            urlConnection.setUseCaches(false);
            // The comparison is case-sensitive: only a method of exactly GET skips the body, and
            // every other method writes params.
            urlConnection.setDoOutput(!"GET".equals(method));
            urlConnection.setDoInput(true);

            // Header values are stringified with String.valueOf; only a key spelled exactly
            // Content-type picks the body encoding below, so any other spelling leads to a raw
            // JSON body.
            if (headerParams != null) {
                Iterator<?> it = headerParams.keys();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    String value = String.valueOf(headerParams.get(key));
                    urlConnection.setRequestProperty(key, value);
                    if ("Content-type".equals(key)) {
                        contentType = value;
                    }
                }
            }

            if (!"GET".equals(method)) {
                StringBuilder sb = new StringBuilder();
                // Form encoding writes each param as an encoded key=value pair followed by &, so
                // {"q":"a b"} becomes q=a+b&. Any other content type sends params.toString()
                // unchanged.
                if ("application/x-www-form-urlencoded".equals(contentType)) {
                    Iterator<?> it = params.keys();
                    while (it.hasNext()) {
                        String key = (String) it.next();
                        String value = String.valueOf(params.get(key));
                        sb.append(URLEncoder.encode(key, "UTF-8"))
                                .append("=")
                                .append(URLEncoder.encode(value, "UTF-8"))
                                .append("&");
                    }
                } else {
                    sb = new StringBuilder(params.toString());
                }
                // The writer uses the platform default charset and is closed to flush the body
                // before the status is read.
                OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                writer.write(sb.toString());
                writer.close();
            }
            urlConnection.connect();

            // getResponseCode waits for the server's status; for any status other than 200 the
            // body is never read.
            int status = urlConnection.getResponseCode();
            resultObj.put("statusCode", status);

            if (status == 200) {
                is = urlConnection.getInputStream();
                isr = new InputStreamReader(is, StandardCharsets.UTF_8);
                reader = new BufferedReader(isr);
                String line;
                // Lines are joined with no separator, so line breaks in the body are dropped
                // before parsing.
                while ((line = reader.readLine()) != null) {
                    urlSB.append(line);
                }

                // JSON object, then JSON array, then plain text
                try {
                    // A body of [1,2] fails as an object and is stored as a JSONArray, while hello
                    // fails both and is stored as the string.
                    JSONObject jsonObject = new JSONObject(urlSB.toString());
                    resultObj.put("response", jsonObject);
                } catch (JSONException e) {
                    try {
                        JSONArray jsonArray = new JSONArray(urlSB.toString());
                        resultObj.put("response", jsonArray);
                    } catch (JSONException ex) {
                        resultObj.put("response", urlSB.toString());
                    }
                }
            }
        } catch (Exception e) {
            Timber.e(e);
            return null;
        } finally {
            // Runs on success and on the null-return path alike; each close failure is only
            // logged, and the connection is disconnected last.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Timber.e(e);
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    Timber.e(e);
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Timber.e(e);
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }

        }
        return resultObj;
    }
}
