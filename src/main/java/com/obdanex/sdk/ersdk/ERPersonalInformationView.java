/*
 * Shows a web page in a WebView where an applet's personal-information details are displayed, and
 * lets that page trigger native actions. load picks the stage or production page from the stored
 * applet server and opens it. The page then calls webkit.postMessage with a JSON request such as
 * {"api":"nativeInit"}, which JavaScriptInterface parses and execRequestApi dispatches by name.
 * nativeInit fetches an auth token, fills the page's obdanexSdk object with the applet's data and
 * then replies through sendNativeCallback. allowed and closeView pass the applet to the delegate;
 * load must run first so that applet and delegate are set.
 */
package com.obdanex.sdk.ersdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.JsonArray;
import com.obdanex.auth.ERAuth;
import com.obdanex.auth.ERAuthToken;
import com.obdanex.auth.IERAuthGetTokenCallback;
import com.obdanex.sdk.ersdk.core.ERPrefs;
import com.obdanex.sdk.ersdk.util.ExtDebugTree;
import com.obdanex.sdk.ersdk.util.Utils;

import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ERPersonalInformationView extends WebView
{
    private static final String STAGE_URL_STRING = "https://st-personalinfo.example/index.html";
    private static final String PRODUCT_URL_STRING = "https://prod-personalinfo.example/index.html";

    /**
     * Request names the page may send in the "api" field; valueOf matches the string exactly, so
     * "openUrl" works but "openurl" does not.
     */
    enum JsApis {
        log,
        nativeInit,
        reload,
        openUrl,
        closeView,
        allowed,
        unknown
    }

    /**
     * Language code of the default locale (e.g. "ja"), set in load and pushed to the page during
     * nativeInit; stays empty until load runs.
     */
    private String language = "";
    private ERPersonalInformationViewDelegate delegate;
    private ERApplet applet;
    private Context ctx;
    
    public ERPersonalInformationView(Context context){
        super(context);

        ctx = context;

        Timber.plant(ExtDebugTree.tree);

        // JavaScript must be on for the page to run, and the interface is exposed under the name
        // "webkit", so page code reaches it as webkit.postMessage(...).
        getSettings().setAllowFileAccess(true);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new ERPersonalInformationView.JavaScriptInterface(), "webkit");    
    }

    /**
     * Stores the applet and delegate that every later page request uses, so no request should be
     * served before this call.
     */
    public void load(ERApplet applet, ERPersonalInformationViewDelegate delegate)
    {
        this.applet = applet;
        this.delegate = delegate;

        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        this.language = lang;

        String appletServer = ERPrefs.appletServer.getValue();

        String url = PRODUCT_URL_STRING;

        if (appletServer != null)
        {
            // Any server string containing "st-app" selects the stage page; a null value or any
            // other string keeps the production page.
            if (appletServer.contains("st-app"))
            {
                url = STAGE_URL_STRING;
            }
        }
        
        // A fresh random UUID is added on every call, including reloads, so each load requests a
        // distinct URL.
        url += "?uuid=" + UUID.randomUUID();
        
        loadUrl(url);
    }

    /**
     * Builds the reply the page receives, e.g. (nativeInit, null, null) gives
     * {"api":"nativeInit"}; values and callBackId are added only when non-null.
     */
    private String createJson(JsApis api, Integer callBackId, JSONObject values) {
        JSONObject json = new JSONObject();

        try {
            json.put("api", api.toString());
            if (values != null)
                json.put("values", values);
            if (callBackId != null)
                json.put("callBackId", callBackId);
        } catch (JSONException e) {
            Timber.e(e);
        }

        return json.toString();
    }

    /**
     * Does nothing when no delegate is set; otherwise it records the applet id as allowed before
     * telling the delegate.
     */
    private void execAllowed() {
        Timber.d("execAllowed in");
        if (delegate != null) {
            Utils.setPersonalInfoAllowedAppletId(applet.getId());
            delegate.personalInfoAllowed(applet);
        }
    }

    /**
     * Passes the stored applet to the delegate so the host can dismiss the view; without a
     * delegate the request is ignored.
     */
    private void execClose() {
        Timber.d("execClose in");
        if (delegate != null) {
            delegate.closeView(applet);
        }
    }

    /**
     * Expects {"values":{"message":"..."}}; a missing key is logged and the message is dropped.
     */
    private void execLog(JSONObject json) {
        Timber.d("execLog in");
        try {
            JSONObject values = json.getJSONObject("values");
            String msg = values.getString("message");
            Timber.d("[SDK_JS]%s", msg);
        } catch (JSONException e) {
            Timber.e(e.toString());
        }
    }

    /**
     * Gets a token first; on error only a log is written, so the page never gets its nativeInit
     * reply and must handle that itself.
     */
    private void execNativeInit(WebView w) {

        // アクセストークンの取得
        ERAuth.getInstance().getToken(new IERAuthGetTokenCallback()
        {
            @Override
            public void onError(Exception e)
            {
                if (null != e)
                {
                    Timber.w(e, "getAWSToken() error: ");
                } else
                {
                    Timber.e("getAWSToken() unknown error");
                }
            }

            @Override
            public void onSuccess(ERAuthToken erAuthToken)
            {
                // Both tokens must be present to continue, though only the access token is sent to
                // the page below.
                if (null == erAuthToken.getAccessToken() || null == erAuthToken.getIdToken())
                {
                    Timber.e("getAWSToken() unknown error");
                } else
                {
                    Timber.d("getAWSToken() success");

                    LocalizedString iiideaTitle = applet.getApplet().getTitle();
                    LocalizedString triggerTitle = applet.getTriggerBlockMetadata().getTitle();
                    LocalizedString serviceTitle = applet.getServiceBlockMetadata().getTitle();
                    LocalizedString actionTitle = applet.getActionBlockMetadata().getTitle();

                    // A null title stays the JavaScript literal undefined; otherwise the locale
                    // map becomes an object such as {"en":"Title","ja":"..."} that the page can
                    // index by language.
                    String titleJson = "undefined";
                    String triggerTitleJson = "undefined";
                    String serviceTitleJson = "undefined";
                    String actionTitleJson = "undefined";

                    if (iiideaTitle != null) {
                        titleJson = (new JSONObject(iiideaTitle.map())).toString();
                    }

                    if (triggerTitle != null) {
                        triggerTitleJson = (new JSONObject(triggerTitle.map())).toString();
                    }

                    if (serviceTitle != null) {
                        serviceTitleJson = (new JSONObject(serviceTitle.map())).toString();
                    }

                    if (actionTitle != null) {
                        actionTitleJson = (new JSONObject(actionTitle.map())).toString();
                    }

                    LocalizedString iiideaDescription = applet.getApplet().getDescription();
                    LocalizedString triggerDescription = applet.getTriggerBlockMetadata().getDescription();
                    LocalizedString serviceDescription = applet.getServiceBlockMetadata().getDescription();
                    LocalizedString actionDescription = applet.getActionBlockMetadata().getDescription();

                    String iiideaDescriptionJson = "undefined";
                    String triggerDescriptionJson = "undefined";
                    String serviceDescriptionJson = "undefined";
                    String actionDescriptionJson = "undefined";

                    if (iiideaDescription != null) {
                        iiideaDescriptionJson = (new JSONObject(iiideaDescription.map())).toString();
                    }

                    if (triggerDescription != null) {
                        triggerDescriptionJson = (new JSONObject(triggerDescription.map())).toString();
                    }

                    if (serviceDescription != null) {
                        serviceDescriptionJson = (new JSONObject(serviceDescription.map())).toString();
                    }

                    if (actionDescription != null) {
                        actionDescriptionJson = (new JSONObject(actionDescription.map())).toString();
                    }

                    String iiideaIcon = applet.getApplet().getIconUrl();
                    String triggerIcon = applet.getTriggerBlockMetadata().getIconUrl();
                    String serviceIcon = applet.getServiceBlockMetadata().getIconUrl();
                    String actionIcon = applet.getActionBlockMetadata().getIconUrl();

                    // Missing icon URLs become empty strings, so JSONObject.quote below always
                    // produces a JavaScript string literal ("" in that case).
                    iiideaIcon = iiideaIcon == null ? "" : iiideaIcon;
                    triggerIcon = triggerIcon == null ? "" : triggerIcon;
                    serviceIcon = serviceIcon == null ? "" : serviceIcon;
                    actionIcon = actionIcon == null ? "" : actionIcon;

                    JsonArray triggerPi = applet.getTriggerBlockMetadata().getPersonalInfoList();
                    JsonArray servicePi = applet.getServiceBlockMetadata().getPersonalInfoList();
                    JsonArray actionPi = applet.getActionBlockMetadata().getPersonalInfoList();

                    // Each personal-info list is written as its JSON array text; a null list
                    // becomes the literal {}.
                    String triggerPiJson = "{}";
                    String servicePiJson = "{}";
                    String actionPiJson = "{}";

                    if (triggerPi != null) {
                        triggerPiJson = triggerPi.toString();
                    }

                    if (servicePi != null) {
                        servicePiJson = servicePi.toString();
                    }

                    if (actionPi != null) {
                        actionPiJson = actionPi.toString();
                    }

                    // Every assignment is run as its own script on the page's global obdanexSdk
                    // object, which the loaded page must define.
                    w.evaluateJavascript("obdanexSdk.language = \"" + language + "\";", null);
                    w.evaluateJavascript("obdanexSdk.os = \"android\";", null);
                    w.evaluateJavascript("obdanexSdk.osVersion = \"" + Build.VERSION.RELEASE + "\";", null);
                    w.evaluateJavascript("obdanexSdk.sdkVersion = \"1.6.10\";", null);
                    // The access token from ERAuth is handed to the page as obdanexSdk.credential.
                    w.evaluateJavascript("obdanexSdk.credential = \"" + erAuthToken.getAccessToken() + "\";", null);

                    w.evaluateJavascript("obdanexSdk.iiideaTitle = " + titleJson + ";", null);
                    w.evaluateJavascript("obdanexSdk.triggerTitle = " + triggerTitleJson + ";", null);
                    w.evaluateJavascript("obdanexSdk.serviceTitle = " + serviceTitleJson + ";", null);
                    w.evaluateJavascript("obdanexSdk.actionTitle = " + actionTitleJson + ";", null);

                    w.evaluateJavascript("obdanexSdk.iiideaDescription = " + iiideaDescriptionJson + ";", null);
                    w.evaluateJavascript("obdanexSdk.triggerDescription = " + triggerDescriptionJson + ";", null);
                    w.evaluateJavascript("obdanexSdk.serviceDescription = " + serviceDescriptionJson + ";", null);
                    w.evaluateJavascript("obdanexSdk.actionDescription = " + actionDescriptionJson + ";", null);

                    // Icon URLs are quoted and escaped by JSONObject.quote, while titles,
                    // descriptions and lists above are inserted as raw JSON text.
                    w.evaluateJavascript("obdanexSdk.iiideaIcon = " + JSONObject.quote(iiideaIcon) + ";", null);
                    w.evaluateJavascript("obdanexSdk.triggerPieceIcon = " + JSONObject.quote(triggerIcon) + ";", null);
                    w.evaluateJavascript("obdanexSdk.servicePieceIcon = " + JSONObject.quote(serviceIcon) + ";", null);
                    w.evaluateJavascript("obdanexSdk.actionPieceIcon = " + JSONObject.quote(actionIcon) + ";", null);

                    w.evaluateJavascript("obdanexSdk.triggerPersonalInfo = " + triggerPiJson + ";", null);
                    w.evaluateJavascript("obdanexSdk.servicePersonalInfo = " + servicePiJson + ";", null);
                    w.evaluateJavascript("obdanexSdk.actionPersonalInfo = " + actionPiJson + ";", null);

                    // The reply is issued only after all fields above are assigned, so it tells
                    // the page its data is ready.
                    sendNativeCallback(w, JsApis.nativeInit, null, null);
                }
            }
        });
    }

    /**
     * Expects {"values":{"url":"..."}} and opens the URL with an ACTION_VIEW intent through the
     * constructor's context.
     */
    private void execOpenUrl(JSONObject json) {
        Timber.d("execOpenUrl in");
      try
      {
        JSONObject values = json.getJSONObject("values");
        String url = values.getString("url");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
       if(ctx != null) {
       ctx.startActivity(intent);
       } else {
           Timber.e("execOpenUrl Context is Null");
       }
      }
      catch (JSONException e)
      {
        Timber.e(e.toString());
      }
    }

    private void execReload() {
        Timber.d("execReload in");
        // JavascriptInterface methods run off the UI thread, so the reload is posted back to the
        // view's thread before load calls loadUrl.
        post(() -> load(applet, delegate));
    }

    /**
     * A JSONException from a missing "api" key goes up to postMessage, which logs it; unknown and
     * any name without a case fall through with no action.
     */
    private void execRequestApi(JSONObject json) throws JSONException {
        String api = json.getString("api");
        JsApis apiKey = JsApis.valueOf(api);

        switch (apiKey) {
            case log:
                execLog(json);
                break;
            case nativeInit:
                // Passes this view as the target, so the nativeInit scripts and reply go to the
                // same WebView that asked.
                execNativeInit(this);
                break;
            case reload:
                execReload();
                break;
            case openUrl:
                execOpenUrl(json);
                break;
            case closeView:
                execClose();
                break;
            case allowed:
                execAllowed();
                break;
        }
    }
    
    private void sendNativeCallback(WebView view, JsApis api, Integer callBackId, JSONObject values) {
        String json = createJson(api, callBackId, values);
        // The reply JSON is embedded in single quotes, so the page's _nativeCallback receives it
        // as a string to parse.
        String script = "obdanexSdk._nativeCallback('" + json + "');";

        // Posted to the view's thread because evaluateJavascript must run there, while this may be
        // reached from a token callback.
        view.post(() -> view.evaluateJavascript("javascript:" + script, null));
    }

    private class JavaScriptInterface {
        /**
         * Entry point for every page request; msg must be a JSON object text, and parse failures
         * are logged and ignored.
         */
        @JavascriptInterface
        public void postMessage(String msg) {
            try {
                JSONObject json = new JSONObject(msg);
                execRequestApi(json);
            } catch (JSONException e) {
                Timber.e(e.toString());
            }
        }
    }
}
