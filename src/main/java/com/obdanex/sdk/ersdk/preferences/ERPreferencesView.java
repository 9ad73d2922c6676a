/*
 * Hosts an applet's preferences screen in a WebView. load reads a language-specific loader page
 * and base HTML from a local folder and waits for an auth token request to finish; it then fills
 * the base HTML's placeholder tokens with applet texts, element snippets and one generated input
 * per preference property, and loads the result. The page calls back through a global object named
 * webkit: postMessage takes JSON with an "api" name, execRequestApi routes it to a handler, and
 * handlers reply by evaluating erSDK._nativeCallback with the api name, the page's callBackId and
 * a result object. Bridge calls arrive on a WebView background thread, so every WebView or applet
 * update is posted to the view, the handler field or the main looper. The optional-property and
 * default-exists maps are filled while the page is built and are pushed to the page by nativeInit,
 * so nativeInit is only meaningful after the generated HTML has loaded.
 */
package com.obdanex.sdk.ersdk.preferences;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.browser.customtabs.CustomTabsIntent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdanex.auth.ERAuth;
import com.obdanex.auth.ERAuthToken;
import com.obdanex.auth.IERAuthGetTokenCallback;
import com.obdanex.sdk.ersdk.ERApplet;
import com.obdanex.sdk.ersdk.ERBlockMetadata;
import com.obdanex.sdk.ersdk.ERError;
import com.obdanex.sdk.ersdk.ERServiceProxyData;
import com.obdanex.sdk.ersdk.Preferences;
import com.obdanex.sdk.ersdk.core.ERPrefs;
import com.obdanex.sdk.ersdk.util.ExtDebugTree;
import com.obdanex.sdk.ersdk.util.Utils;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

import timber.log.Timber;

/**
 * An ERPreferencesView is a special Webview class for Preferences.
 */
public class ERPreferencesView extends WebView {

    /**
     * Receives the finished page HTML from generateIndex; load and reloadPreferences pass a lambda
     * that posts it into the WebView.
     */
    public interface HtmlCallback {
        void accept(String html);
    }

    /**
     * Names of the bridge calls. execRequestApi turns the page's "api" string into a constant with
     * valueOf, so the string must match a constant name exactly, including case.
     * sendNativeCallback writes the same name back in replies.
     */
    enum JsApis {
        log,
        nativeInit,
        reload,
        setPreferences,
        setAuthInfo,
        getIconImage,
        showAuthPage,
        permissionRequestNotification,
        permissionAuthRequestNotification,
        deletePermissionAuthRequestNotification,
        requestCommunication,
        deleteIiideaRequestNotification,
        changeActivateAppletStatus,
        closePreferencesRequestNotification,
        unknown,
    }

    /**
     * Context given to the constructor; used to open auth pages in a Custom Tab, to activate the
     * applet and to build the permission element.
     */
    private Context ctx;

    /**
     * Applet whose preferences are shown. It is set only by load, so every bridge handler that
     * reads it relies on load having run with a non-null applet first.
     */
    private ERApplet applet;

    /**
     * Language code from the default locale. It picks the language-specific index and loader files
     * and is passed to every element builder; it stays empty until load or reloadPreferences sets
     * it.
     */
    private String language = "";

    /**
     * Folder URL plus a trailing slash, used as the base URL for loadDataWithBaseURL so that
     * relative links in the generated HTML resolve inside the preferences folder.
     */
    private String baseUrl;

    /**
     * Folder URL kept from load so that reloadPreferences can regenerate the page without being
     * given it again.
     */
    private URL urlBaseFolder;

    /**
     * Unfilled base page text read by load. Every generation starts again from this copy, so the
     * placeholder tokens are still present on each reload.
     */
    private String baseIndex;

    /**
     * Loader page shown while the token request runs; null when the loader file could not be read,
     * in which case nothing is shown in the meantime.
     */
    private String loaderIndex;

    /**
     * Pending token callback, held in a field until either of its branches fires and then cleared.
     */
    private IERAuthGetTokenCallback tokenCallback;

    /**
     * Receives close and preference-update notifications; when null, those notifications are
     * skipped.
     */
    public ERPreferencesViewListener preferencesListener = null;

    /**
     * Receives permission-screen and auth-screen requests; when null, those requests return
     * without doing anything.
     */
    public ERPreferencesViewPermissionListener permissionListener = null;

    // デフォルトファイルを利用しているかどうか
    private boolean isAppletDefaultPref = false;

    // indexのhtmlファイルを保持
    private String indexHtml;

    //スレッド用ハンドラ
    Handler handler = new Handler();

    /* (非 Javadoc)
     * ERPreferencesViewのコンストラクタ
     *
     * @param context Context
     */
    public ERPreferencesView(Context context) {
        super(context);
        ctx = context;
        Timber.plant(ExtDebugTree.tree);

        // Wide viewport with overview mode lays the page out at its declared viewport width and
        // zooms it out to fit the screen width.
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setBuiltInZoomControls(true);
        // File access lets the page, whose base URL is the local preferences folder, load its
        // scripts, styles and images from that folder.
        getSettings().setAllowFileAccess(true);
        // JavaScript is needed for the page's own scripts, for bridge calls and for every
        // evaluateJavascript reply.
        getSettings().setJavaScriptEnabled(true);
        // Exposes the bridge to the page as the global object webkit, so the page sends each
        // request as webkit.postMessage(jsonText).
        addJavascriptInterface(new JavaScriptInterface(), "webkit");
    }

    /**
     * Bridge object; its single method receives every request the page sends.
     */
    private class JavaScriptInterface {
        /**
         * WebView calls JavascriptInterface methods on its own background thread, not the UI
         * thread, which is why the handlers post their WebView work. A message that is not valid
         * JSON is logged and dropped, and no reply goes back to the page.
         */
        @JavascriptInterface
        public void postMessage(String jsonMessage) {
            try {
                JSONObject json = new JSONObject(jsonMessage);
                execRequestApi(json);
            } catch (JSONException e) {
                Timber.e(e.toString());
            }
        }
    }

    /**
     * アプレットのデフォルト設定でPreferencesを読み込む
     * @param applet
     * @param baseFolderUrl
     */
    public void loadAppletDefaultPreferences(ERApplet applet, URL baseFolderUrl) {
        // The flag is set before load because generateIndex and execNativeInit read it. In this
        // mode nativeInit fetches no client auth info.
        this.isAppletDefaultPref = true;
        this.load(applet, baseFolderUrl);
    }

    /**
     * Preferencesの設定を行う
     * @param applet
     * @param baseFolderUrl
     */
    public void loadPreferences(ERApplet applet, URL baseFolderUrl) {
        // Normal mode clears the flag, so nativeInit fetches client auth info for every block that
        // has a service proxy.
        this.isAppletDefaultPref = false;
        this.load(applet, baseFolderUrl);
    }

    /**
     * WebView用のindex.htmlをロード
     */
    public void reloadPreferences() {
        // Refreshes the language used by the element builders, while the base file chosen in load
        // stays the same. This relies on load having stored baseIndex, urlBaseFolder and baseUrl.
        language = Locale.getDefault().getLanguage();

        // Shows the loader again while the token request runs.
        if (this.loaderIndex != null) {
            this.loadDataWithBaseURL(baseUrl, this.loaderIndex, "text/html", "utf-8", null);
        }

        // Either outcome of the token request regenerates and loads the page, so a failed token
        // fetch still shows the preferences; the token itself is not used. Loading is posted to
        // handler so that it runs on the handler's thread, whichever thread delivers the callback.
        this.tokenCallback = new IERAuthGetTokenCallback() {
            @Override public void onError(Exception error) {
                generateIndex(baseIndex, urlBaseFolder, (html) -> {
                    handler.post(() -> {
                        loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
                    });
                });
                tokenCallback = null;
            }
            @Override public void onSuccess(ERAuthToken result) {
                generateIndex(baseIndex, urlBaseFolder, (html) -> {
                    handler.post(() -> {
                        loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
                    });
                });
                tokenCallback = null;
            }
        };
        // ERAuth decides when the callback fires; until then the view keeps showing the loader.
        ERAuth.getInstance().getToken(tokenCallback);
    }

    /**
     * Preferencesウィンドウを閉じる（JSからの呼び出し）
     *
     * @param view   WebView
     * @param values JSから渡されたパラメータ
     */
    private void execClosePreferences(WebView view, JSONObject values) {
        Timber.d("execClosePreferences in");
        // Closing is left entirely to the listener. With no listener the request does nothing and
        // no reply goes back to the page.
        if (preferencesListener != null) {
            preferencesListener.closePreferences(applet);
        }
    }

    /**
     * 初期化処理
     */
    private void execNativeInit(WebView view) {
        // Pushes native state into the page's erSDK object and then replies with nativeInit. The
        // client auth info fetches below run here on the bridge thread and return before anything
        // is posted to the view.
        Timber.d("execNativeInit in");

        String lang = Locale.getDefault().getLanguage();

        // Preferences
        JSONObject triggerPref = applet.getTriggerBlockUserPref();
        JSONObject servicePref = applet.getServiceBlockUserPref();
        JSONObject actionPref = applet.getActionBlockUserPref();

        // ClientAuthInfoData取得
        Response<ResponseBody> triggerAuthInfoData = null;
        Response<ResponseBody> serviceAuthInfoData = null;
        Response<ResponseBody> actionAuthInfoData = null;

        // Client auth info is fetched only in normal mode, and only for blocks whose id is a key
        // in the applet's service proxies map. Other blocks keep a null response and end up as {}.
        if (!this.isAppletDefaultPref) {
            Map<String, ERServiceProxyData> proxies = applet.getApplet().getServiceProxies();
            if (proxies != null) {
                if (proxies.get(applet.getTriggerBlockMetadata().getId()) != null) {
                    triggerAuthInfoData = ERPreferencesUtils.getClientAuthInfo(applet.getTriggerBlockMetadata().getId());
                }
                if (proxies.get(applet.getServiceBlockMetadata().getId()) != null) {
                    serviceAuthInfoData = ERPreferencesUtils.getClientAuthInfo(applet.getServiceBlockMetadata().getId());
                }
                if (proxies.get(applet.getActionBlockMetadata().getId()) != null) {
                    actionAuthInfoData = ERPreferencesUtils.getClientAuthInfo(applet.getActionBlockMetadata().getId());
                }
            }
        }
        // The block schemas are read here for their custom order; a null Preferences gives {}.
        Preferences triggerFormated = applet.getTriggerBlockMetadata().getPreferences();
        Preferences serviceFormated = applet.getServiceBlockMetadata().getPreferences();
        Preferences actionFormated = applet.getActionBlockMetadata().getPreferences();

        // Effectively-final copies, so that the lambda below can capture them.
        Response<ResponseBody> finalTriggerAuthInfoData = triggerAuthInfoData;
        Response<ResponseBody> finalServiceAuthInfoData = serviceAuthInfoData;
        Response<ResponseBody> finalActionAuthInfoData = actionAuthInfoData;
        // evaluateJavascript must run on the UI thread, so the whole assignment sequence is posted
        // to the view as one task. The nativeInit reply at its end is queued after all the
        // assignments.
        view.post(() -> {
            // The language code is placed between quotes as a JavaScript string literal.
            view.evaluateJavascript("erSDK.language = \"" + lang + "\";", null);
            String jsRequesCredential = "";
            // Takes the text after the last "Bearer " in the stored credential. "Bearer abc"
            // splits into "" and "abc", giving abc, and a credential without the prefix is used
            // whole. A null credential leaves the empty string.
            if (ERPrefs.loginUserDataPreference.get().getCredential() != null) {
                String[] list = ERPrefs.loginUserDataPreference.get().getCredential().split("Bearer ");
                jsRequesCredential = list[list.length - 1];
            }
            view.evaluateJavascript("erSDK.credential = \"" + jsRequesCredential + "\";", null);

            // The boolean concatenates as true or false, which is a JavaScript boolean literal.
            view.evaluateJavascript("erSDK.isAppletDefaultPref = " + this.isAppletDefaultPref + ";", null);

            // Pref objects are inserted as JSON text, which the page evaluates as an object
            // literal; a missing pref becomes {}.
            String triggerPrefJson = triggerPref != null ? triggerPref.toString() : "{}";
            String servicePrefJson = servicePref != null ? servicePref.toString() : "{}";
            String actionPrefJson = actionPref != null ? actionPref.toString() : "{}";
            view.evaluateJavascript("erSDK.triggerPref = " + triggerPrefJson + ";", null);
            view.evaluateJavascript("erSDK.servicePref = " + servicePrefJson + ";", null);
            view.evaluateJavascript("erSDK.actionPref = " + actionPrefJson + ";", null);

            // createPropertyHtml fills these maps during generateIndex. Before any page has been
            // generated they are null, and they are sent as {}.
            JSONObject triggerOptPref = triggerOptProperties;
            JSONObject serviceOptPref = serviceOptProperties;
            JSONObject actionOptPref = actionOptProperties;
            if (triggerOptPref == null) triggerOptPref = new JSONObject();
            if (serviceOptPref == null) serviceOptPref = new JSONObject();
            if (actionOptPref == null) actionOptPref = new JSONObject();
            view.evaluateJavascript("erSDK.triggerOptPref = " + triggerOptPref.toString() + ";", null);
            view.evaluateJavascript("erSDK.serviceOptPref = " + serviceOptPref.toString() + ";", null);
            view.evaluateJavascript("erSDK.actionOptPref = " + actionOptPref.toString() + ";", null);

            // The same applies to the default-exists maps: keys are property names, and values
            // tell whether the default pref had a non-null value for that key.
            JSONObject triggerDefaultExistsJson = triggerDefaultExists;
            JSONObject serviceDefaultExistsJson = serviceDefaultExists;
            JSONObject actionDefaultExistsJson = actionDefaultExists;
            if (triggerDefaultExistsJson == null) triggerDefaultExistsJson = new JSONObject();
            if (serviceDefaultExistsJson == null) serviceDefaultExistsJson = new JSONObject();
            if (actionDefaultExistsJson == null) actionDefaultExistsJson = new JSONObject();
            view.evaluateJavascript("erSDK.triggerDefaultExists = " + triggerDefaultExistsJson.toString() + ";", null);
            view.evaluateJavascript("erSDK.serviceDefaultExists = " + serviceDefaultExistsJson.toString() + ";", null);
            view.evaluateJavascript("erSDK.actionDefaultExists = " + actionDefaultExistsJson.toString() + ";", null);

            // Auth info stays {} when no fetch was made, when the response failed or had no body,
            // or when parsing throws.
            String triggerAuthInfo = "{}";
            String serviceAuthInfo = "{}";
            String actionAuthInfo = "{}";
            // For each block, a non-null "other" value takes precedence over "oauth2". "other" is
            // read as a string and inserted as-is, so it must itself be text the page can
            // evaluate, while oauth2 is re-serialized from its object. body().string() consumes
            // the OkHttp body, so each response is read only once here.
            if (finalTriggerAuthInfoData != null && finalTriggerAuthInfoData.body() != null && finalTriggerAuthInfoData.isSuccessful()) {
                try {
                    JSONObject responseData = new JSONObject(finalTriggerAuthInfoData.body().string());
                    if (!responseData.isNull("other")) {
                        triggerAuthInfo = responseData.getString("other");
                    } else if (!responseData.isNull("oauth2")) {
                        triggerAuthInfo = responseData.getJSONObject("oauth2").toString();
                    }
                } catch (Exception e) {
                    Timber.d(e.toString());
                }
            }
            if (finalServiceAuthInfoData != null && finalServiceAuthInfoData.body() != null && finalServiceAuthInfoData.isSuccessful()) {
                try {
                    JSONObject responseData = new JSONObject(finalServiceAuthInfoData.body().string());
                    if (!responseData.isNull("other")) {
                        serviceAuthInfo = responseData.getString("other");
                    } else if (!responseData.isNull("oauth2")) {
                        serviceAuthInfo = responseData.getJSONObject("oauth2").toString();
                    }
                } catch (Exception e) {
                    Timber.d(e.toString());
                }
            }
            if (finalActionAuthInfoData != null && finalActionAuthInfoData.body() != null && finalActionAuthInfoData.isSuccessful()) {
                try {
                    JSONObject responseData = new JSONObject(finalActionAuthInfoData.body().string());
                    if (!responseData.isNull("other")) {
                        actionAuthInfo = responseData.getString("other");
                    } else if (!responseData.isNull("oauth2")) {
                        actionAuthInfo = responseData.getJSONObject("oauth2").toString();
                    }
                } catch (Exception e) {
                    Timber.d(e.toString());
                }
            }
            // These values are inserted unquoted, so {} or a JSON object text becomes an object
            // literal.
            view.evaluateJavascript("erSDK.triggerAuthInfo = " + triggerAuthInfo + ";", null);
            view.evaluateJavascript("erSDK.serviceAuthInfo = " + serviceAuthInfo + ";", null);
            view.evaluateJavascript("erSDK.actionAuthInfo = " + actionAuthInfo + ";", null);

            // Custom orders come from each block schema's XCustomOrder through toString, and are
            // {} when the schema or order is absent.
            String trigerCustomOrder = "{}";
            String serviceCustomOrder = "{}";
            String actionCustomOrder = "{}";
            if (triggerFormated != null && triggerFormated.getXCustomOrder() != null) {
                trigerCustomOrder = triggerFormated.getXCustomOrder().toString();
            }
            if (serviceFormated != null && serviceFormated.getXCustomOrder() != null) {
                serviceCustomOrder = serviceFormated.getXCustomOrder().toString();
            }
            if (actionFormated != null && actionFormated.getXCustomOrder() != null) {
                actionCustomOrder = actionFormated.getXCustomOrder().toString();
            }

            view.evaluateJavascript("erSDK.triggerCustomOrder = " + trigerCustomOrder + ";", null);
            view.evaluateJavascript("erSDK.serviceCustomOrder = " + serviceCustomOrder + ";", null);
            view.evaluateJavascript("erSDK.actionCustomOrder = " + actionCustomOrder + ";", null);

            // The reply has no callBackId and no values; the page can recognise it only by the api
            // name nativeInit.
            sendNativeCallback(view, JsApis.nativeInit, null, null);
        });
    }

    /**
     * Preferencesウィンドウを再読み込みする（JSからの呼び出し）
     */
    private void execReload() {
        Timber.d("execReload in");

        // reloadPreferences calls loadDataWithBaseURL, a WebView method that must run on the UI
        // thread, while this method runs on the bridge thread. The handler field binds to the
        // looper of the thread that constructed the view.
        handler.post(this::reloadPreferences);
    }

    /**
     * アイコン画像URL取得（JSからの呼び出し）
     *
     * @param view   WebView
     * @param values JSから渡されたパラメータ
     */
    private void execGetIconImage(WebView view, JSONObject values) {
        Timber.d("execGetIconImage in");

        // Fallback reply, used only when parsing the request throws; it is sent with callbackId -1
        // and response "Unknown error".
        JSONObject resultValues = new JSONObject();

        try {
            resultValues.put("response", "Unknown error");

            // Expected request shape: callBackId at the top level and type inside values. A
            // missing key throws JSONException and takes the fallback path.
            JSONObject args = values.getJSONObject("values");
            int callbackId = values.getInt("callBackId");
            String type = args.getString("type");

            // The applet icon is the default. "trigger", "service" or "action" replace it with
            // that block's icon, while "iiidea" or any other type keeps the applet icon. For
            // example, type "service" replies with the service block's icon URL under imageUrl.
            String resultUrl = applet.getApplet().getIconUrl();

            switch (type) {
                case "trigger":
                    ERBlockMetadata meta = applet.getTriggerBlockMetadata();
                    resultUrl = meta.getIconUrl();
                    break;
                case "service":
                    ERBlockMetadata meta1 = applet.getServiceBlockMetadata();
                    resultUrl = meta1.getIconUrl();
                    break;
                case "action":
                    ERBlockMetadata meta2 = applet.getActionBlockMetadata();
                    resultUrl = meta2.getIconUrl();
                    break;
                case "iiidea":
                default:
                    break;
            }
            JSONObject imageValues = new JSONObject();
            imageValues.put("imageUrl", resultUrl);

            // sendNativeCallback posts to the view itself, so it can be called from this bridge
            // thread.
            sendNativeCallback(view, JsApis.getIconImage, callbackId, imageValues);
        } catch (JSONException e) {
            Timber.e(e);
            sendNativeCallback(view, JsApis.getIconImage, -1, resultValues);
        }
    }

    /**
     * 認証ページ表示（JSからの呼び出し）
     *
     * @param values JSから渡されたパラメータ
     */
    private void execShowAuthPage(JSONObject values) {
        // Opens the given URL in a Custom Tab started from ctx. Nothing is sent back to the page,
        // and a missing url is only logged.
        Timber.d("execShowAuthPage in");
        try {
            JSONObject args = values.getJSONObject("values");
            String url = args.getString("url");
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
            customTabsIntent.launchUrl(this.ctx, Uri.parse(url));
        } catch (JSONException e) {
            Timber.e(e);
        }
    }

    /**
     * 権限説明画面表示
     *
     * @param values JSから渡されたパラメータ
     */
    private void execPermissionRequestNotification(JSONObject values) {
        // Forwards the page's permissionType string unchanged to the permission listener; no reply
        // is sent to the page.
        Timber.d("execPermissionRequestNotification in");
        try {
            JSONObject args = values.getJSONObject("values");
            String permissionType = args.getString("permissionType");
            if (this.permissionListener != null) {
                this.permissionListener.requestPermissionScreen(permissionType);
            }
        } catch (JSONException e) {
            Timber.e(e);
        }
    }

    /**
     * 権限説明画面表示(認証用)
     *
     * @param values JSから渡されたパラメータ
     */
    private void execPermissionAuthRequestNotification(JSONObject values) {
        // Maps pieceType onto the matching block and passes that block's id to requestAuthScreen.
        // The listener check sits inside each branch, so an unknown pieceType and a missing
        // listener both return without a reply.
        Timber.d("execPermissionAuthRequestNotification in");
        try {
            JSONObject args = values.getJSONObject("values");

            String pieceType = args.getString("pieceType");

            ERBlockMetadata meta;
            if (ERPreferencesConstants.BlockType.trigger.toString().equals(pieceType)) {
                if (this.permissionListener == null) {
                    return;
                }
                meta = applet.getTriggerBlockMetadata();
            } else if (ERPreferencesConstants.BlockType.service.toString().equals(pieceType)) {
                if (this.permissionListener == null) {
                    return;
                }
                meta = applet.getServiceBlockMetadata();
            } else if (ERPreferencesConstants.BlockType.action.toString().equals(pieceType)) {
                if (this.permissionListener == null) {
                    return;
                }
                meta = applet.getActionBlockMetadata();
            } else {
                return;
            }
            this.permissionListener.requestAuthScreen(meta.getId());
        } catch (JSONException e) {
            Timber.e(e);
        }
    }

    /**
     * 認証解除通知
     *
     * @param values JSから渡されたパラメータ
     */
    private void execDeletePermissionAuthRequestNotification(JSONObject values) {
        // Uses the same pieceType mapping as execPermissionAuthRequestNotification, but asks the
        // listener for the delete-auth screen.
        Timber.d("execDeletePermissionAuthRequestNotification in");
        try {
            JSONObject args = values.getJSONObject("values");

            String pieceType = args.getString("pieceType");

            ERBlockMetadata meta;
            if (ERPreferencesConstants.BlockType.trigger.toString().equals(pieceType)) {
                if (this.permissionListener == null) {
                    return;
                }
                meta = applet.getTriggerBlockMetadata();
            } else if (ERPreferencesConstants.BlockType.service.toString().equals(pieceType)) {
                if (this.permissionListener == null) {
                    return;
                }
                meta = applet.getServiceBlockMetadata();
            } else if (ERPreferencesConstants.BlockType.action.toString().equals(pieceType)) {
                if (this.permissionListener == null) {
                    return;
                }
                meta = applet.getActionBlockMetadata();
            } else {
                return;
            }
            this.permissionListener.requestDeleteAuthScreen(meta.getId());
        } catch (JSONException e) {
            Timber.e(e);
        }
    }

    /**
     * 設定値保存処理（JSからの呼び出し）
     *
     * @param values JSから渡されたパラメータ
     */
    private void execSetPreferences(JSONObject values) {
        // Parses the request on the bridge thread and applies the pref on the main looper. A parse
        // error is only logged, and no reply is sent back to the page in either case.
        Timber.d("execSetPreferences in");

        JSONObject resultValues = new JSONObject();

        try {
            resultValues.put("response", "Unknown error");

            JSONObject args = values.getJSONObject("values");
            String pieceType = args.getString("pieceType");
            JSONObject pref = args.getJSONObject("pref");

            // The main-looper handler is created per call, so the updates run on the main thread
            // whichever thread constructed the view.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                // For the named block, the pref is stored on the applet, then the applet's own
                // update runs, then the listener is notified with the same applet. An unrecognized
                // pieceType changes nothing.
                switch (pieceType) {
                    case "trigger":
                        this.applet.setTriggerBlockUserPref(pref);
                        this.applet.updateTriggerPreferences(this.applet);
                        if (this.preferencesListener != null) {
                            this.preferencesListener.updateTriggerPreferences(this.applet);
                        }
                        break;
                    case "service":
                        this.applet.setServiceBlockUserPref(pref);
                        this.applet.updateServicePreferences(this.applet);
                        if (this.preferencesListener != null) {
                            this.preferencesListener.updateServicePreferences(this.applet);
                        }
                        break;
                    case "action":
                        this.applet.setActionBlockUserPref(pref);
                        this.applet.updateActionPreferences(this.applet);
                        if (this.preferencesListener != null) {
                            this.preferencesListener.updateActionPreferences(this.applet);
                        }
                        break;
                    default:
                        break;
                }
            });
        } catch (JSONException e) {
            Timber.e(e);
        }
    }

    /**
     * 認証情報保存処理（JSからの呼び出し）
     *
     * @param values JSから渡されたパラメータ
     */
    private void execSetAuthInfo(WebView view, JSONObject values) {
        // Stores client auth info for one block with POST and, on HTTP 409, again with PUT; this
        // runs synchronously on the bridge thread. Failure replies use callbackId -1 with
        // statusCode -1, while success replies carry the page's callBackId and the HTTP status
        // code.
        JSONObject resultValues = new JSONObject();

        try {
            resultValues.put("statusCode", -1);

            JSONObject args = values.getJSONObject("values");
            int callbackId = values.getInt("callBackId");

            JSONObject authInfo = args.getJSONObject("authInfo");
            String type = args.getString("pieceType");

            // An unrecognized pieceType falls back to the service block.
            ERBlockMetadata meta1 = applet.getServiceBlockMetadata();
            if (ERPreferencesConstants.BlockType.trigger.toString().equals(type)) {
                meta1 = applet.getTriggerBlockMetadata();
            } else if (ERPreferencesConstants.BlockType.service.toString().equals(type)) {
                meta1 = applet.getServiceBlockMetadata();
            } else if (ERPreferencesConstants.BlockType.action.toString().equals(type)) {
                meta1 = applet.getActionBlockMetadata();
            }

            // Nothing is stored unless the block's service proxy lists "other" in authType.
            if (!findAuthTypeOther(meta1)) {
                Timber.e("AuthType[other] none. AuthInfo will not be stored");
                resultValues.put("response", "AuthType[other] none. AuthInfo will not be stored");
                sendNativeCallback(view, JsApis.setAuthInfo, -1, resultValues);
                return;
            }
            Response<ResponseBody> resultData = ERPreferencesUtils.postClientAuthInfo(meta1.getId(), authInfo);
            // A null response from postClientAuthInfo counts as a failed request.
            if (resultData == null) {
                Timber.e("[SDK]postClientAuthInfo: failed");
                resultValues.put("response", "[SDK]postClientAuthInfo: failed");
                sendNativeCallback(view, JsApis.setAuthInfo, -1, resultValues);
                return;
            }
            if (resultData.isSuccessful()) {
                Timber.d("success result = %s", resultData.body() != null ? resultData.body().toString() : "Error: Not body");
                resultValues.put("statusCode", resultData.code());
                resultValues.put("response", resultData.body() != null ? resultData.body().toString() : "");
                sendNativeCallback(view, JsApis.setAuthInfo, callbackId, resultValues);
                return;
            }

            // On 409 Conflict the same info is sent again with putClientAuthInfo. For example,
            // POST answering 409 followed by PUT answering 200 replies with statusCode 200 and the
            // page's callBackId.
            if (resultData.code() == 409) {
                Response<ResponseBody> resultData1 = ERPreferencesUtils.putClientAuthInfo(meta1.getId(), authInfo);
                if (resultData1 == null) {
                    Timber.e("[SDK]putClientAuthInfo: failed");
                    resultValues.put("response", "[SDK]putClientAuthInfo: failed");
                    sendNativeCallback(view, JsApis.setAuthInfo, -1, resultValues);
                    return;
                }
                if (resultData1.isSuccessful()) {
                    Timber.d("success result = %s", resultData1.body());
                    resultValues.put("statusCode", resultData1.code());
                    resultValues.put("response", resultData1.body() != null ? resultData1.body().toString() : "");
                    sendNativeCallback(view, JsApis.setAuthInfo, callbackId, resultValues);
                } else {
                    Timber.e("AuthType[other] none. AuthInfo will not be stored");
                    resultValues.put("response", "AuthType[other] none. AuthInfo will not be stored");
                    sendNativeCallback(view, JsApis.setAuthInfo, -1, resultValues);
                }
            } else {
                // Any other unsuccessful status is reported as a failure.
                Timber.e("AuthType[other] none. AuthInfo will not be stored");
                resultValues.put("response", "AuthType[other] none. AuthInfo will not be stored");
                sendNativeCallback(view, JsApis.setAuthInfo, -1, resultValues);
            }
        } catch (JSONException e) {
            Timber.e(e);
            // A JSON error replies with the initial statusCode -1 and callbackId -1.
            sendNativeCallback(view, JsApis.setAuthInfo, -1, resultValues);
        }
    }

    /**
     * 通信処理（JSからの呼び出し）
     *
     * @param view   WebView
     * @param values JSから渡されたパラメータ
     */
    private void execRequestCommunication(WebView view, JSONObject values) {
        // Performs an HTTP request described by the page and returns the result object from
        // ERPreferencesUtils as the reply values; this runs on the bridge thread.
        Timber.d("execRequestCommunication in");

        try {
            JSONObject args = values.getJSONObject("values");
            int callbackId = values.getInt("callBackId");

            // headers is required. parameters is optional and becomes an empty object when it is
            // missing or not an object.
            JSONObject headerData = args.getJSONObject("headers");

            JSONObject parameterData;
            try {
                parameterData = args.getJSONObject("parameters");
            } catch (JSONException e) {
                parameterData = new JSONObject();
            }

            JSONObject resultData = ERPreferencesUtils.requestCommunication(args.getString("method"), args.getString("url"), headerData, parameterData);
            // A null result becomes an object with statusCode -1, so the page always gets a
            // statusCode on this path.
            if (resultData == null) {
                resultData = new JSONObject();
                resultData.put("statusCode", -1);
            }
            sendNativeCallback(view, JsApis.requestCommunication, callbackId, resultData);
        } catch (Exception e) {
            Timber.e(e);
            // Any exception, including a missing method or url, replies with an empty object and
            // callbackId -1.
            sendNativeCallback(view, JsApis.requestCommunication, -1, new JSONObject());
        }
    }

    /**
     * iiidea 削除要求（JSからの呼び出し）
     *
     * @param view   WebView
     * @param values JSから渡されたパラメータ
     */
    private void execIiideaDelete(WebView view, JSONObject values) {
        // Removes the applet and reports the outcome to the page. On success the preferences are
        // also closed through the listener, after the reply has been queued.
        Timber.d("execIiideaDelete in");
        // Shared by both outcomes: it stays {} on success and gains an Error key on failure.
        JSONObject resultValues = new JSONObject();
        try {

            int callbackId = values.getInt("callBackId");

            Utils.removeMyApplet(applet, exception -> {
                if (exception == null) {
                    // success
                    Timber.d("[SDK]execIiideaDelete: iiidea removed.");
                    sendNativeCallback(view, JsApis.deleteIiideaRequestNotification, callbackId, resultValues);
                    if (this.preferencesListener != null) {
                        this.preferencesListener.closePreferences(applet);
                    }
                    return;
                }

                Timber.d("[SDK]execIiideaDelete: iiidea remove failed.");

                String errorName = "";
                // Error codes map to names the page can test: an activated applet gives
                // "activatedApplet", a running applet gives "runningApplet", and any other code
                // gives an empty string.
                if (exception.getERErrorCode() == ERError.ERErrorCode.ER_ERROR_CODE_ACTIVATED_APPLET) {
                    errorName = "activatedApplet";
                } else if (exception.getERErrorCode() == ERError.ERErrorCode.ER_ERROR_CODE_RUNNING_APPLET) {
                    errorName = "runningApplet";
                } else {
                    errorName = "";
                }
                try {
                    resultValues.put("Error", errorName);
                    sendNativeCallback(view, JsApis.deleteIiideaRequestNotification, callbackId, resultValues);
                } catch (JSONException e) {
                    Timber.e(e);
                    sendNativeCallback(view, JsApis.deleteIiideaRequestNotification, -1, resultValues);
                }

            });
        } catch (JSONException e) {
            Timber.e("[SDK]execIiideaDelete: param not be found.");
            // When callBackId is missing, no removal is attempted and the reply uses callbackId
            // -1.
            sendNativeCallback(view, JsApis.deleteIiideaRequestNotification, -1, resultValues);
        }
    }

    /**
     * ACTIVATE OFF/ON（JSからの呼び出し）
     *
     * @param view   WebView
     * @param values JSから渡されたパラメータ
     */
    private void execChangeActivateAppletStatus(WebView view, JSONObject values) {
        JSONObject resultValues = new JSONObject();
        // An active applet is deactivated and the method returns. Otherwise activation starts, and
        // its callback reports the result to the page.
        if (applet.isActivated()) {
            applet.deactivate();
            Timber.d("[SDK]execChangeActivateAppletStatus: iiidea deactivated.");
            return;
        }
        applet.activate(ctx, (arg1, arg2, exception) -> {
            Timber.d("[SDK]execChangeActivateAppletStatus:" + arg1 + "," + arg2 + "," + exception);
            try {
                // callBackId is read inside the callback, so a missing id is caught there and the
                // reply uses -1.
                int callbackId = values.getInt("callBackId");

                if (exception == null) {
                    Timber.d("[SDK]execChangeActivateAppletStatus: iiidea activated.");
                    sendNativeCallback(view, JsApis.changeActivateAppletStatus, callbackId, resultValues);
                    return;
                }

                // On failure the applet is deactivated again and the entries of arg1 are copied
                // into a JSON array. That array is added under Error to the received request
                // object, which is then sent as the reply values.
                Timber.d("[SDK]execChangeActivateAppletStatus: activate is failed:" + Arrays.deepToString(arg1));
                applet.deactivate();
                JSONArray errorJson = new JSONArray();
                for (Object er : arg1) {
                    errorJson.put(er);
                }
                sendNativeCallback(view, JsApis.changeActivateAppletStatus, callbackId, values.put("Error", errorJson));

            } catch (Exception e) {
                Timber.e(e);
                sendNativeCallback(view, JsApis.changeActivateAppletStatus, -1, resultValues);
            }
        });
    }

    /**
     * Log出力（JSからの呼び出し）
     *
     * @param values JSから渡されたパラメータ
     */
    private void execLog(JSONObject values) {
        // Writes the page's message to the debug log with the [SDK_JS] prefix; a request without a
        // message logs the parse error instead.
        Timber.d("execLog in");
        try {
            JSONObject args = values.getJSONObject("values");
            Timber.d("[SDK_JS]%s", args.getString("message"));
        } catch (JSONException e) {
            Timber.e(e.toString());
        }
    }

    /**
     * Builds the reply object, leaving out values and callBackId when they are null. nativeInit
     * gives only the api name, while getIconImage with id 3 gives api, values holding imageUrl,
     * and callBackId 3.
     */
    private String createJson(JsApis api, Integer callbackId, JSONObject values) {
        JSONObject json = new JSONObject();
        try {
            json.put("api", api.toString());
            if (values != null) {
                json.put("values", values);
            }
            if (callbackId != null) {
                json.put("callBackId", callbackId);
            }
        } catch (JSONException e) {
            Timber.e(e);
        }

        return json.toString();
    }

    private void sendNativeCallback(WebView view, JsApis api, Integer callbackId, JSONObject values) {
        // The JSON text is embedded directly as the argument of erSDK._nativeCallback, which works
        // because JSON object text is a valid JavaScript expression. Posting to the view lets
        // callers on any thread use this.
        String msg = "erSDK._nativeCallback(" + createJson(api, callbackId, values) + ");";
        view.post(() -> {
            view.evaluateJavascript("javascript:" + msg, null);
        });
    }

    /**
     * Routes a parsed request by its "api" string; handlers that need the WebView receive this
     * view. A missing api throws JSONException up to postMessage, which logs it.
     */
    private void execRequestApi(JSONObject json) throws JSONException {
        JsApis api = JsApis.valueOf(json.getString("api"));
        switch (api) {
            case nativeInit:
                execNativeInit(this);
                break;
            case closePreferencesRequestNotification:
                execClosePreferences(this, json);
                break;
            case reload:
                execReload();
                break;
            case getIconImage:
                execGetIconImage(this, json);
                break;
            case showAuthPage:
                execShowAuthPage(json);
                break;
            case permissionRequestNotification:
                execPermissionRequestNotification(json);
                break;
            case permissionAuthRequestNotification:
                execPermissionAuthRequestNotification(json);
                break;
            case deletePermissionAuthRequestNotification:
                execDeletePermissionAuthRequestNotification(json);
                break;
            case setPreferences:
                execSetPreferences(json);
                break;
            case setAuthInfo:
                execSetAuthInfo(this, json);
                break;
            case requestCommunication:
                execRequestCommunication(this, json);
                break;
            case deleteIiideaRequestNotification:
                execIiideaDelete(this, json);
                break;
            case changeActivateAppletStatus:
                execChangeActivateAppletStatus(this, json);
                break;
            case log:
                execLog(json);
                break;
            // unknown, and any constant without a case, end up here and are ignored.
            default:
                break;
        }
    }

    /**
     * generateIndex rebuilds these six maps for each block before parsePref fills them, and
     * execNativeInit reads them. Keys are property names and values are booleans.
     */
    private JSONObject triggerOptProperties; // trigger用設定項目で必須でないもののリスト
    private JSONObject serviceOptProperties; // service用設定項目で必須でないもののリスト
    private JSONObject actionOptProperties; // action用設定項目で必須でないもののリスト
    private JSONObject triggerDefaultExists; // trigger用設定項目でdefaultの項目があるもののリスト
    private JSONObject serviceDefaultExists; // service用設定項目でdefaultの項目があるもののリスト
    private JSONObject actionDefaultExists; // action用設定項目でdefaultの項目があるもののリスト

    /**
     * preferencesファイルなどセット(textなど)
     *
     * @param applet
     * @param baseFolderUrl
     */
    private void load(ERApplet applet, URL baseFolderUrl) {

        // Both parameters are required; if either is null, nothing is loaded and the view keeps
        // its current content.
        if (applet == null || baseFolderUrl == null) {
            Timber.e("loadPreferences: Parameter Error");
            return;
        }

        this.urlBaseFolder = baseFolderUrl;
        this.baseUrl = urlBaseFolder.toString() + "/";
        this.applet = applet;
        // The language is read before the files are chosen, because the file names depend on it.
        language = Locale.getDefault().getLanguage();

        // The language file is checked on the local filesystem through the URL's path and then
        // read through the base URL string. With language "ja", index_ja.html is used when it
        // exists in the folder; otherwise index.html is used.
        String baseFileName = "index.html";
        if (new File(urlBaseFolder.getPath() + "/index_" + language + ".html").exists()) {
            baseFileName = "index_" + language + ".html";
        }

        String baseFilePath = baseUrl + baseFileName;
        baseIndex = ERPreferencesUtils.getHtmlString(baseFilePath);
        // Without a base page nothing more happens: no loader is shown and no token request is
        // made.
        if (baseIndex == null) return;

        String loaderFileName = "loader.html";
        if (new File(urlBaseFolder.getPath() + "/loader_" + language + ".html").exists()) {
            loaderFileName = "loader_" + language + ".html";
        }

        String loaderFilePath = baseUrl + loaderFileName;
        // The loader is chosen the same way and shown at once, so the user sees something while
        // the token request runs.
        loaderIndex = ERPreferencesUtils.getHtmlString(loaderFilePath);
        if (loaderIndex != null) {
            this.loadDataWithBaseURL(baseUrl, loaderIndex, "text/html", "utf-8", null);
        }

        // As in reloadPreferences, both outcomes generate the page from baseIndex and load it
        // through handler; this callback captures the baseFolderUrl parameter.
        tokenCallback = new IERAuthGetTokenCallback() {
            @Override public void onError(Exception error) {
                generateIndex(baseIndex, baseFolderUrl, (html) -> {
                    handler.post(() -> {
                        loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
                    });
                });
                tokenCallback = null;
            }

            @Override public void onSuccess(ERAuthToken result) {
                generateIndex(baseIndex, baseFolderUrl, (html) -> {
                    handler.post(() -> {
                        loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
                    });
                });
                tokenCallback = null;
            }
        };
        // The real page replaces the loader only once this callback fires.
        ERAuth.getInstance().getToken(tokenCallback);
    }

    /**
     * preferencesファイルなどセット(html)
     *
     * @param index
     * @param baseFolderUrl
     * @param callback
     */
    private void generateIndex(String index, URL baseFolderUrl, HtmlCallback callback) {

        // Builds the page by string replacement of placeholder tokens in indexHtml, starting from
        // index, and hands the result to callback. The three element snippets each sit in their
        // own try block, so a failure leaves that token in the page. The remaining replacements
        // and the callback run inside the permission element's callback, so the page is delivered
        // only when that callback fires.
        indexHtml = index;
        try {
            ERPreferencesElementClosePreferences preferencesCloseManager = new ERPreferencesElementClosePreferences(baseFolderUrl, language);
            preferencesCloseManager.getHtml((String html) -> {
                indexHtml = indexHtml.replace("__closePreferenceArea__", html);
            });
        } catch (Exception e) {
            Timber.e("closePreference init is failed.");
        }

        try {
            ERPreferencesElementDeleteIiidea deleteIiideaManager = new ERPreferencesElementDeleteIiidea(baseFolderUrl, language);
            deleteIiideaManager.getHtml((String html) -> {
                indexHtml = indexHtml.replace("__DeleteIiideaArea__", html);
            });
        } catch (Exception e) {
            Timber.e("deleteIiiidea init is failed.");
        }

        try {
            ERPreferencesElementActivateSwitch activateSwitchManager = new ERPreferencesElementActivateSwitch(baseFolderUrl, language);
            activateSwitchManager.getHtml(applet, (String html) -> {
                indexHtml = indexHtml.replace("__ActivateSwitchArea__", html);
            });
        } catch (Exception e) {
            Timber.e("ActivateSwitch init is failed.");
        }
        ERPreferencesElementPermission permissionManager = new ERPreferencesElementPermission(ctx, baseFolderUrl, language);
        permissionManager.getHtml(isAppletDefaultPref, applet, (String permissionArea) -> {
            // Applet title and description go through getLocalizedString, while block titles are
            // taken through getTitle().get().
            indexHtml = indexHtml.replace("__IiidaTitle__", ERPreferencesUtils.getLocalizedString(applet.getApplet().getTitle()));
            indexHtml = indexHtml.replace("__IiidaDescription__", ERPreferencesUtils.getLocalizedString(applet.getApplet().getDescription()));
            indexHtml = indexHtml.replace("__TriggerPieceTitle__", applet.getTriggerBlockMetadata().getTitle().get());
            indexHtml = indexHtml.replace("__TriggerPieceDescription__", ERPreferencesUtils.getLocalizedString(applet.getTriggerBlockMetadata().getDescription()));
            // getIllustData takes the whole page and returns the new page, so its result replaces
            // indexHtml.
            indexHtml = ERPreferencesUtils.getIllustData(ERPreferencesConstants.BlockType.trigger, applet.getTriggerBlockMetadata().getIllustUrl(), indexHtml);
            indexHtml = indexHtml.replace("__ServicePieceTitle__", applet.getServiceBlockMetadata().getTitle().get());
            indexHtml = indexHtml.replace("__ServicePieceDescription__", ERPreferencesUtils.getLocalizedString(applet.getServiceBlockMetadata().getDescription()));
            indexHtml = ERPreferencesUtils.getIllustData(ERPreferencesConstants.BlockType.service, applet.getServiceBlockMetadata().getIllustUrl(), indexHtml);
            indexHtml = indexHtml.replace("__ActionPieceTitle__", applet.getActionBlockMetadata().getTitle().get());
            indexHtml = indexHtml.replace("__ActionPieceDescription__", ERPreferencesUtils.getLocalizedString(applet.getActionBlockMetadata().getDescription()));
            indexHtml = indexHtml.replace("__PermissionInfo__", permissionArea);
            indexHtml = ERPreferencesUtils.getIllustData(ERPreferencesConstants.BlockType.action, applet.getActionBlockMetadata().getIllustUrl(), indexHtml);

            // For each block, the optional and default-exists maps are replaced with empty objects
            // before parsePref, so a regenerated page does not keep keys from an earlier run. A
            // null block metadata only removes that block's preferences token.
            ERBlockMetadata triggerBlockMetadata = applet.getTriggerBlockMetadata();
            if (triggerBlockMetadata != null) {
                // 必須/default有無のリストを初期化
                triggerOptProperties = new JSONObject();
                triggerDefaultExists = new JSONObject();
                indexHtml = this.parsePref(indexHtml, baseFolderUrl, ERPreferencesConstants.BlockType.trigger, "__TriggerPreferencesArea__", triggerBlockMetadata, applet.getTriggerBlockDefaultPref());
            } else {
                Timber.e("generateIndex: error triggerBlockMetadata");
                indexHtml = indexHtml.replace("__TriggerPreferencesArea__", "");
            }

            ERBlockMetadata serviceBlockMetadata = applet.getServiceBlockMetadata();
            if (serviceBlockMetadata != null) {
                // 必須/default有無のリストを初期化
                serviceOptProperties = new JSONObject();
                serviceDefaultExists = new JSONObject();
                indexHtml = this.parsePref(indexHtml, baseFolderUrl, ERPreferencesConstants.BlockType.service, "__ServicePreferencesArea__", serviceBlockMetadata, applet.getServiceBlockDefaultPref());
            } else {
                Timber.e("generateIndex: error serviceBlockMetadata");
                indexHtml = indexHtml.replace("__ServicePreferencesArea__", "");
            }

            ERBlockMetadata actionBlockMetadata = applet.getActionBlockMetadata();
            if (actionBlockMetadata != null) {
                // 必須/default有無のリストを初期化
                actionOptProperties = new JSONObject();
                actionDefaultExists = new JSONObject();
                indexHtml = this.parsePref(indexHtml, baseFolderUrl, ERPreferencesConstants.BlockType.action, "__ActionPreferencesArea__", actionBlockMetadata, applet.getActionBlockDefaultPref());
            } else {
                Timber.e("generateIndex: error actionBlockMetadata");
                indexHtml = indexHtml.replace("__ActionPreferencesArea__", "");
            }

            // Delivers the finished page; load and reloadPreferences post it into the WebView.
            callback.accept(indexHtml);
        });
    }

    /**
     * preferences作成
     *
     * @param index
     * @param baseFolderUrl
     * @param blockType
     * @param htmlKey
     * @param blockMetadata
     * @param userPref
     * @return
     */

    private String parsePref(String index, URL baseFolderUrl, ERPreferencesConstants.BlockType blockType, String htmlKey, ERBlockMetadata blockMetadata, JSONObject userPref) {
        // id（enum名）から InputBoxを作るクラスのマップ(interface)を作る
        HashMap<String, ERPreferencesElement> prefElementMap = new HashMap<>();

        // 受け口作成
        prefElementMap.put("drumroll", new ERPreferencesElementDrumroll(baseFolderUrl, language));
        // Keys are the x-input-type values a property may name; builders are created anew on each
        // call with the current language. parsePref renders the location input first and then each
        // property in order, and replaces htmlKey with the concatenated HTML.
        prefElementMap.put("text", new ERPreferencesElementText(baseFolderUrl, language));
        prefElementMap.put("textarea", new ERPreferencesElementTextArea(baseFolderUrl, language));
        prefElementMap.put("map", new ERPreferencesElementMap(baseFolderUrl, language));
        prefElementMap.put("location", new ERPreferencesElementLocation(baseFolderUrl, language));

        prefElementMap.put("radio", new ERPreferencesElementRadio(baseFolderUrl, language));
        prefElementMap.put("calendar", new ERPreferencesElementCalendar(baseFolderUrl, language));
        prefElementMap.put("slider", new ERPreferencesElementSlider(baseFolderUrl, language));
        prefElementMap.put("switch", new ERPreferencesElementSwitch(baseFolderUrl, language));
        prefElementMap.put("time", new ERPreferencesElementTime(baseFolderUrl, language));

        // 表示順とpropertiesを取得
        List<String> xFieldOrder = null;
        JsonObject properties = null;

        // Order and properties come from the block's preferences schema. Without a schema both
        // stay null, and only a location input, if any, is rendered.
        if (blockMetadata.getPreferences() != null) {
            xFieldOrder = blockMetadata.getPreferences().getXFieldOrder();
            properties = blockMetadata.getPreferences().getProperties();
        }

        // If the service proxy has x-location-default, its array becomes the value of the
        // current-location key that feeds the location element. An exception after locationParam
        // is created leaves it as an empty object, which still renders the location input.
        JsonObject serviceProxy = Utils.convertFromJSONObject(blockMetadata.getServiceProxy());
        // 位置情報を取得して表示する部品ということをここで判断
        JSONObject locationParam = null;
        if (serviceProxy != null && serviceProxy.get("x-location-default") != null) {
            try {
                locationParam = new JSONObject();
                // The Gson array is converted to an org.json array because locationParam is an
                // org.json object.
                locationParam.put("x-Obdanex__currentLocation", Utils.convertToJSONArray(serviceProxy.get("x-location-default").getAsJsonArray()));
            } catch (Exception ex) {
                Timber.e(ex);
            }
        }

        // HTML作るのに使う変数一式
        StringBuilder prefBlock = new StringBuilder();

        // ロケーションに対して
        if (locationParam != null) {
            ERPreferencesElement locationElement = prefElementMap.get("location");
            try {
                // The location element gets no property definition (null) and receives
                // locationParam where other elements receive the default prefs.
                String html = locationElement.getHtml(blockType, "x-Obdanex__currentLocation", null, locationParam);
                prefBlock.append(html);
            } catch (Exception ex) {
                Timber.e(ex);
            }

            // With a location input but no properties, the token is replaced by the location input
            // alone.
            if (properties == null || properties.size() == 0) {
                return index.replace(htmlKey, prefBlock.toString());
            }
        }

        // With neither a location input nor properties, the token is removed.
        if (properties == null || properties.size() == 0) {
            // プロパティ無し
            return index.replace(htmlKey, "");
        }

        List<String> allKeys;
        // Keys named in xFieldOrder come first in that order, followed by all property keys
        // sorted, and the LinkedHashSet keeps only first occurrences. For example, xFieldOrder [b,
        // a] with properties a, b and c becomes [b, a, a, b, c] and then [b, a, c].
        if (xFieldOrder != null && xFieldOrder.size() != 0) {
            // xFieldOrderがあるので、xFieldOrderに含まれるキーを順序づける
            String[] propertiesKeys = properties.keySet().toArray(new String[0]);
            Arrays.sort(propertiesKeys);
            xFieldOrder.addAll(Arrays.asList(propertiesKeys));
            allKeys = new ArrayList<>(new LinkedHashSet<>(xFieldOrder));
        } else {
            String[] propertiesKeys = properties.keySet().toArray(new String[0]);
            Arrays.sort(propertiesKeys);
            // Without an order, keys are sorted in String natural order, so uppercase names come
            // before lowercase ones.
            allKeys = Arrays.asList(propertiesKeys);
        }
        for (String key : allKeys) {
            // Keys listed in xFieldOrder but missing from properties give null and are skipped.
            // The current-location key is skipped too, because it is rendered above.
            JsonElement element = properties.get(key);
            // 特定キーは除外する
            if (key.equals("x-Obdanex__currentLocation") || element == null)
                continue;

            // property１個（テキストボックスもろもろ）に対して
            prefBlock.append(createPropertyHtml(blockType, prefElementMap, key, element, userPref));
        }

        return index.replace(htmlKey, prefBlock.toString());
    }

    /**
     * トリガー、アクション、サービス設定項目用のHTMLコード作成
     *
     * @param blockType       trigger or service or action
     * @param prefElementMap  設定項目の種類を定義した連想配列
     * @param key             設定パラメータで定義されているキーの名前
     * @param element         設定パラメータで定義されているキーの設定内容
     * @param deflPreferences Tigger,Action,Service初期値
     * @return 作成したHTMLコード
     */
    private String createPropertyHtml(ERPreferencesConstants.BlockType blockType, HashMap<String, ERPreferencesElement> prefElementMap, String key, JsonElement element, JSONObject deflPreferences) {
        // Records the property in its block's optional and default-exists maps, then chooses how
        // to render it. A hidden property renders nothing, x-input-view-html overrides
        // x-input-type, and a property with neither renders nothing. The maps are written before
        // the hidden check, so hidden properties still reach the page through nativeInit.
        JsonObject elementObject = element.getAsJsonObject();
        // 必須選択項目かどうか判断
        boolean isOptional = false;
        // When present, x-optional is read as a JSON boolean; when absent, the property counts as
        // required (false).
        if (elementObject.get("x-optional") != null && elementObject.get("x-optional").getAsBoolean()) {
            isOptional = true;
        }
        // The target maps are the ones generateIndex creates just before calling parsePref for
        // this block.
        switch (blockType) {
            case trigger:
                try {
                    this.triggerOptProperties.put(key, isOptional);
                } catch (JSONException e) {
                    Timber.e(e);
                }
                break;
            case service:
                try {
                    this.serviceOptProperties.put(key, isOptional);
                } catch (JSONException e) {
                    Timber.e(e);
                }
                break;
            case action:
                try {
                    this.actionOptProperties.put(key, isOptional);
                } catch (JSONException e) {
                    Timber.e(e);
                }
                break;
        }

        // defaultの項目が存在するか
        boolean chkDefaultPref = !(deflPreferences.isNull(key));
        // A default exists when deflPreferences has a non-null value for the key; a missing key
        // and a JSON null both give false.
        switch (blockType) {
            case trigger:
                try {
                    this.triggerDefaultExists.put(key, chkDefaultPref);
                } catch (JSONException e) {
                    Timber.e(e);
                }
                break;
            case service:
                try {
                    this.serviceDefaultExists.put(key, chkDefaultPref);
                } catch (JSONException e) {
                    Timber.e(e);
                }
                break;
            case action:
                try {
                    this.actionDefaultExists.put(key, chkDefaultPref);
                } catch (JSONException e) {
                    Timber.e(e);
                }
                break;
        }

        if (elementObject.get("x-hidden") != null && elementObject.get("x-hidden").getAsBoolean()) {
            return "";
        }

        // The custom HTML is Base64 text. It is decoded with the default charset, which is UTF-8
        // on Android, and rendered by ERPreferencesElementHtml without the element map or the
        // default prefs.
        if (elementObject.get("x-input-view-html") != null && elementObject.get("x-input-view-html").getAsString() != null) {
            // 個別指定HTMLのbase64文字列のデコード
            byte[] customHtml = Base64.decode(elementObject.get("x-input-view-html").getAsString(), Base64.DEFAULT);
            String decodeHtml = new String(customHtml);

            // 個別指定HTML作成
            ERPreferencesElementHtml customInputManager = new ERPreferencesElementHtml(decodeHtml);
            return customInputManager.getHtml(blockType, key, element);
        }

        if (elementObject.get("x-input-type") != null && elementObject.get("x-input-type").getAsString() != null) {
            // x-input-type 定義済みのHTML作成
            ERPreferencesElement inputManager = prefElementMap.get(elementObject.get("x-input-type").getAsString());
            if (inputManager == null) {
                Timber.e("ERPreferencesElement does not exist");
                return "";
            }
            try {
                return inputManager.getHtml(blockType, key, element, deflPreferences);
            } catch (Exception ex) {
                Timber.e(ex);
            }
            return "";
        }

        Timber.e("x-input-type does not exist");
        return "";
    }

    /**
     * 指定ブロックのserviceProxyのauthTypeに"other"が含まれるかどうかを返す。
     *
     * @param blockMetadata
     * @return
     */
    private boolean findAuthTypeOther(ERBlockMetadata blockMetadata) {
        // Returns true only when the block's service proxy has an authType array containing
        // exactly "other" (case-sensitive). A null proxy returns false, and a missing or non-array
        // authType throws JSONException, which is logged and gives false.
        JSONObject service = blockMetadata.getServiceProxy();
        if (service == null) {
            return false;
        }
        try {
            JSONArray types = service.getJSONArray("authType");
            for (int i = 0; i < types.length(); i++) {
                String type = types.getString(i);
                if (type.equals("other")) {
                    return true;
                }
            }
        } catch (JSONException e) {
            Timber.e(e);
        }
        return false;
    }
}
