/*
 * Runs the sign-in session for the app and the web pages it hosts, as a lazily created singleton
 * that must be set up with initialize before any getter or flow is used. Tokens reach it in three
 * ways: a login-scheme URL caught by a WebView client, a web-login deep link exchanged through
 * LoginServiceManager, or setSession directly; each path ends in cacheTokens, which makes the user
 * current in IdentityUserPool. getToken and getIdToken refresh that session in the background, and
 * every authenticated action (store, profile, email, password, logout) is built on them. The
 * static ERSDK, when present, receives server configs once and has its session started and ended
 * alongside sign-in and logout.
 */
package com.obdanex.auth;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.common.internal.Asserts;
import com.google.android.gms.common.util.IOUtils;
import com.obdanex.auth.internal.AccessToken;
import com.obdanex.auth.internal.ChangeEmailResult;
import com.obdanex.auth.internal.ChangePasswordResult;
import com.obdanex.auth.internal.Configuration;
import com.obdanex.auth.internal.ErrorDetail;
import com.obdanex.auth.internal.GetUrlResult;
import com.obdanex.auth.internal.IdToken;
import com.obdanex.auth.internal.IdentityUser;
import com.obdanex.auth.internal.IdentityUserPool;
import com.obdanex.auth.internal.IdentityUserSession;
import com.obdanex.auth.internal.LoginServiceManager;
import com.obdanex.auth.internal.PreferenceManager;
import com.obdanex.auth.internal.RefreshToken;
import com.obdanex.auth.internal.WebTokenResult;
import com.obdanex.sdk.ersdk.Completion0;
import com.obdanex.sdk.ersdk.ERSDK;
import com.obdanex.sdk.ersdk.util.Utils;
import com.obdanex.user.ERUserManager;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * ERAuth
 */
public class ERAuth {
    private static final String LOG_TAG = "ERAuth";

    /**
     * Created on the first getInstance call and reused afterwards; the WebView handlers reach the
     * session through it rather than through the enclosing object.
     */
    private static ERAuth instance;
    /**
     * Both fields are set only through SDKInit; a null sdk turns every SDK step in this class into
     * a no-op.
     */
    private static ERSDK sdk;
    /**
     * Once true, SDKSetConfig does nothing, so configs are pushed to the SDK at most once per
     * process unless SDKInit resets it.
     */
    private static boolean sdkInited;
    /**
     * Guards against overlapping logouts: set before the token refresh in logout and cleared on
     * every one of its completion paths, so a second call made in between gets onCancel.
     */
    private static boolean logoutWait;

    /**
     * Both managers are built once in initialize; the getters assert preferenceManager is
     * non-null, which is how a call before initialize fails fast.
     */
    protected PreferenceManager preferenceManager;
    protected LoginServiceManager loginServiceManager;
    /**
     * Replaced on every initialize call; used to open asset templates and to read the package
     * label and version for the SDK user agent.
     */
    private Context context;

    private IdentityUserSession internalSession;

    public final static String EMAIL = "email";
    public final static String PASSWORD = "password";

    /**
     * Lets the host hand in the SDK; passing inited as true marks configs as already set, so
     * SDKSetConfig will skip them.
     */
    public static void SDKInit(ERSDK esdk, boolean inited) {
        sdk = esdk;
        sdkInited = inited;
    }

    /**
     * Copies the server URLs from the fetched URL result into the SDK's config map under fixed
     * keys, plus the client app id, then latches sdkInited.
     */
    public void SDKSetConfig(GetUrlResult getUrlResult) {
        if (sdk == null || sdkInited) {
            return;
        }
        Map<String, String> configs = new HashMap<String, String>();

        String appServer = getUrlResult.getAppServerUrl();
        configs.put("AppletServer", appServer);

        String userServer = getUrlResult.getLoginServerUrl();
        configs.put("UserServer", userServer);

        String serviceProxyServer = getUrlResult.getServiceProxyRouterUrl();
        configs.put("ServiceProxyServer", serviceProxyServer);

        String logMstConfig = getUrlResult.getLogServerUrl();
        configs.put("LogServer", logMstConfig);

        // For example, a vendor id "v1" and app name "demo" give "v1ooodemo" (see getClientAppId).
        String clientAppId = getClientAppId();
        configs.put("ClientAppId", clientAppId);

        sdk.setConfigs(configs);

        sdkInited = true;
    }

    /**
     * Posts to the WebView's handler so the script runs on the view's own thread, since WebView
     * calls must be made from the UI thread.
     */
    private void startLogin(WebView view) {
        if (view == null) {
            return;
        }
        view.getHandler().post(new Runnable() {
            @Override
            public void run() {
                view.evaluateJavascript("window.startLogin()", null);
            }
        });
    }

    /**
     * Same posting pattern as startLogin, running the page's window.endLogin hook instead.
     */
    private void endLogin(WebView view) {
        view.getHandler().post(new Runnable() {
            @Override
            public void run() {
                view.evaluateJavascript("window.endLogin()", null);
            }
        });
    }

    /**
     * Small strategy used by loadStart: load receives the base URL to load under, loadError shows
     * the bundled error page.
     */
    private interface ILoadWeb {
        public void load(String secret);
        public void loadError();
    }

    /**
     * Holds a WebView and an already filled-in HTML template so loadStart can render it later
     * without knowing where the HTML came from.
     */
    private class LoadStore implements ILoadWeb {
        private WebView webView;
        private String data;

        public LoadStore(WebView webView, String data) {
            this.webView = webView;
            this.data = data;
        }
        @Override
        public void load(String secret) {
            // The HTML string is rendered with the given URL as its base, so the loader page runs
            // under the store or profile origin; the /login handlers compare view.getUrl() against
            // that origin.
            webView.loadDataWithBaseURL(secret, data, "text/html", "utf-8", null);
        }

        @Override
        public void loadError() {
            loadErrorHtml(webView);
        }
    }

    /**
     * The parameter named secret actually receives the page URL from both callers; the URL result
     * is not used here.
     */
    private void loadStart(GetUrlResult getUrlResult, ILoadWeb webViewLoader, String secret) {
        webViewLoader.load(secret);
    }

    /**
     * Update the suspend applet info
     */
    private void updateSuspendApplet(String accessToken, Completion0 completion) {
        // With no SDK there is nothing to update, so the completion is called with null, which
        // getToken treats as success.
        if (sdk == null) {
            completion.accept(null);
            return;
        }
        sdk.updateSuspendApplet(accessToken, completion);
    }

    private static final String CUSTOM_HEADER = "X-Obdanex-Secret";

    /**
     * One-method hook that lets a WebView client restart the page flow when it sees a reload: URL.
     */
    public interface ILoader {
        public void load();
    }

    /**
     * Sets up the store page in the given WebView: it tags the user agent, installs a client that
     * intercepts reload and login-scheme URLs, enables JavaScript, then runs the first load. The
     * loader needs a signed-in user; without one the delegate gets a "no session" error and
     * nothing is loaded.
     */
    public void openStore(WebView webView, List<String> deviceIds, IERAuthStoreWebViewDelegate delegate) {
        Asserts.checkNotNull(webView);
        Asserts.checkNotNull(delegate);

        WebSettings settings = webView.getSettings();
        String ua = settings.getUserAgentString();
        String sdkVer = " SDK/1.6.10";
        settings.setUserAgentString(ua + sdkVer);
        settings.setDomStorageEnabled(true);

        final String vendorId = getVendorId();
        final String appName = getAppName();
        final StringBuilder deviceIdsQueryBuilder = new StringBuilder();
        // Device ids are joined with commas as given, without encoding; for ["a","b"] this yields
        // "&deviceIds=a,b", and a null or empty list adds nothing.
        int length = deviceIds != null ? deviceIds.size() : 0;
        if (length > 0) {
            deviceIdsQueryBuilder.append("&deviceIds=");
            String comma = "";
            for (String value: deviceIds) {
                deviceIdsQueryBuilder.append(comma).append(value);
                comma = ",";
            }
        }
        // For vendor "v1", app "demo" and ids ["a"], this gives
        // "?vendorId=v1&appName=demo&deviceIds=a"; it is the query later passed to getStoreUrl and
        // reused for the origin check.
        final String loadingHtmlPath = "?vendorId=" + vendorId + "&" + "appName=" + (appName != null ? appName : "default") + deviceIdsQueryBuilder.toString();

        final ILoader loader = new ILoader() {
            public void loadInternal(final String token) {
                final GetUrlResult getUrlResult = loginServiceManager.getUrlSync(vendorId, appName);
                if (getUrlResult == null) {
                    loadErrorHtml(webView);
                    return;
                }
                try (InputStream inputStream = context.getAssets().open("loader.html")) {
                    String path = loadingHtmlPath + token;
                    String url = getUrlResult.getStoreUrl(path);
                    final String data = (new String(IOUtils.toByteArray(inputStream), "utf-8")).replace("<% URL %>", url)
                        .replace("<% SECRET %>", getUrlResult.getSecretKey())
                        .replace("<% TOKEN %>", "");
                    loadStart(getUrlResult, new LoadStore(webView, data), url);
                } catch (Exception ex) {
                }
            }

            @Override
            public void load() {
                // Each load fetches a fresh id token (getIdToken forces a full refresh), resolves
                // the server URLs synchronously, then fills the loader.html asset.
                if (!isLoggedIn()) {
                    delegate.onError(new ERAuthError("no session"));
                    return;
                }
                getIdToken(new IERAuthGetTokenCallback() {

                    @Override
                    public void onError(Exception err) {
                        delegate.onError(err);
                    }

                    @Override
                    public void onSuccess(final ERAuthToken token) {
                        // getUrlSync blocks on the thread that delivered the token callback; a
                        // null result means the URLs could not be resolved and the error page is
                        // shown.
                        final GetUrlResult getUrlResult = loginServiceManager.getUrlSync(vendorId, appName);
                        if (getUrlResult == null) {
                            loadErrorHtml(webView);
                            return;
                        }
                        try (InputStream inputStream = context.getAssets().open("loader.html")) {
                            // The id token travels in the store URL query as erst_token, while the
                            // access token and the server's secret key are written into the
                            // template in place of its URL, SECRET and TOKEN placeholders.
                            String path = loadingHtmlPath + "&erst_token="+token.getIdToken();
                            String url = getUrlResult.getStoreUrl(path);
                            final String data = (new String(IOUtils.toByteArray(inputStream), StandardCharsets.UTF_8)).replace("<% URL %>", url)
                                .replace("<% SECRET %>", getUrlResult.getSecretKey())
                                .replace("<% TOKEN %>", token.getAccessToken());
                            loadStart(getUrlResult, new LoadStore(webView, data), url);
                        } catch (Exception ex) {
                            // loadError
                            loadErrorHtml(webView);
                        }
                    }

                });
            }
        };

        // Both shouldOverrideUrlLoading overloads are overridden so that old and new WebView
        // versions route through the same handler.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest webResourceRequest) {
                Uri uri = webResourceRequest.getUrl();
                return handleUrlLoading(view, uri);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                return handleUrlLoading(view, uri);
            }

            private boolean handleUrlLoading(WebView view, Uri uri) {
                // A reload: URL lets the page ask for a full restart, which repeats the token
                // fetch and template fill rather than reloading the current document.
                if ("reload".equals(uri.getScheme())) {
                    loader.load();
                    return true;
                }

                // The URL result is fetched again on every intercepted navigation; if it fails,
                // the error page is shown and the original navigation is still allowed.
                GetUrlResult getUrlResult = loginServiceManager.getUrlSync(vendorId, appName);
                if (getUrlResult == null) {
                    loadErrorHtml(webView);
                    return false;
                }

                if (!getUrlResult.getLoginScheme().replace("://", "").equals(uri.getScheme())) {
                    return false;
                }

                try {
                    String path = uri.getPath();
                    // The /browser path hands its url parameter to the delegate to open outside
                    // the WebView; the navigation is consumed even when the parameter is missing.
                    if ("/browser".equals(path)) {
                        String url = uri.getQueryParameter("url");
                        if (url != null) {
                            Uri target = Uri.parse(url);
                            delegate.openUrl(target);
                        }
                        return true;
                    } else if ("/login".equals(path)) {
                        // Tokens are accepted only while the current page shares scheme and host
                        // with the store URL; from any other page the login URL is swallowed
                        // without touching the session.
                        String trustedUrl = getUrlResult.getStoreUrl(loadingHtmlPath);
                        if (!isSameOrigin(view.getUrl(), trustedUrl)) {
                            return true;
                        }
                        // setSession parses the tokens out of this login URL's query string,
                        // caches them as the current user and starts the SDK session.
                        getInstance().setSession(uri.toString());
                        String redirect = uri.getQueryParameter("redirect");
                        // The redirect is followed only within the store origin; otherwise the
                        // page stays where it is after sign-in.
                        if (redirect != null && isSameOrigin(redirect, trustedUrl)) {
                            webView.loadUrl(redirect);
                        }
                        return true;
                    }
                } catch (Exception err) {
                    // Parsing or package-lookup failures from setSession land here; the delegate
                    // is told and the navigation is still consumed.
                    delegate.onError(err);
                }
                return true;
            }

        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // With mixed content refused, an https store page cannot pull in plain http resources.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        // Runs only after the client and settings are in place, so the first page already has its
        // URLs intercepted and JavaScript enabled.
        loader.load();
    }

    private boolean isSameOrigin(String url, String trustedUrl) {
        if (url == null || trustedUrl == null) {
            return false;
        }
        Uri u = Uri.parse(url);
        Uri t = Uri.parse(trustedUrl);
        return u.getScheme() != null && u.getScheme().equals(t.getScheme())
                && u.getHost() != null && u.getHost().equals(t.getHost());
    }

    /**
     * The fallback page ships in the app's assets, so it loads without any server.
     */
    private void loadErrorHtml(WebView webView) {
        webView.loadUrl("file:///android_asset/error.html");
    }

    /**
     * Same WebView setup as openStore but for the profile page, with three differences: it uses
     * getToken (access-token refresh, applet update and SDK session start), it puts no token in
     * the page URL, and a token failure shows the error page instead of telling the delegate. It
     * also handles a /logout path from the page.
     */
    public void openProfile(WebView webView, List<String> deviceIds, IERAuthProfileWebViewDelegate delegate) {
        Asserts.checkNotNull(webView);
        Asserts.checkNotNull(delegate);

        WebSettings settings = webView.getSettings();
        String ua = settings.getUserAgentString();
        String sdkVer = " SDK/1.6.10";
        settings.setUserAgentString(ua + sdkVer);
        settings.setDomStorageEnabled(true);

        final String vendorId = getVendorId();
        final String appName = getAppName();
        final StringBuilder deviceIdsQueryBuilder = new StringBuilder();
        int length = deviceIds != null ? deviceIds.size() : 0;
        if (length > 0) {
            deviceIdsQueryBuilder.append("&deviceIds=");
            String comma = "";
            for (String value: deviceIds) {
                deviceIdsQueryBuilder.append(comma).append(value);
                comma = ",";
            }
        }
        final String loadingHtmlPath = "?vendorId=" + vendorId + "&" + "appName=" + (appName != null ? appName : "default") + deviceIdsQueryBuilder.toString();

        final ILoader loader = new ILoader() {
            @Override
            public void load() {            
                getToken(new IERAuthGetTokenCallback() {
                    @Override
                    public void onError(Exception err) {
                        loadErrorHtml(webView);
                    }

                    @Override
                    public void onSuccess(ERAuthToken token) {
                        final GetUrlResult getUrlResult = loginServiceManager.getUrlSync(vendorId, appName);
                        if (getUrlResult == null) {
                            loadErrorHtml(webView);
                            return;
                        }
                        try (InputStream inputStream = context.getAssets().open("loader.html")) {
                            String path = loadingHtmlPath;
                            // The access token reaches the page only through the template's TOKEN
                            // placeholder; the profile URL carries just the vendor, app and device
                            // query.
                            String url = getUrlResult.getProfileUrl(path);
                            String data = (new String(IOUtils.toByteArray(inputStream), StandardCharsets.UTF_8)).replace("<% URL %>", url)
                                .replace("<% SECRET %>", getUrlResult.getSecretKey())
                                .replace("<% TOKEN %>", token.getAccessToken());
                            loadStart(getUrlResult, new LoadStore(webView, data), url);
                        } catch (Exception ex) {
                            // loadErrorHtml
                            loadErrorHtml(webView);
                        }
                    }

                });
            }
        };

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest webResourceRequest) {
                Uri uri = webResourceRequest.getUrl();
                return handleUrlLoading(view, uri);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                return handleUrlLoading(view, uri);
            }

            private boolean handleUrlLoading(WebView view, Uri uri) {
                if ("reload".equals(uri.getScheme())) {
                    loader.load();
                    return true;
                }

                GetUrlResult getUrlResult = loginServiceManager.getUrlSync(vendorId, appName);
                if (getUrlResult == null) {
                    loadErrorHtml(webView);
                    return false;
                }

                if (!getUrlResult.getLoginScheme().replace("://", "").equals(uri.getScheme())) {
                    return false;
                }

                try {
                    String path = uri.getPath();
                    // The page's /logout path runs the full logout; on success the delegate is
                    // told first and then the page's redirect is loaded, while an error or an
                    // overlapping logout (onCancel) shows the error page.
                    if ("/logout".equals(path)) {
                        getInstance().logout(new IERAuthCallback() {
                            @Override
                            public void onError(Exception e) {
                                loadErrorHtml(webView);
                            }

                            @Override
                            public void onCancel() {
                                loadErrorHtml(webView);
                            }

                            @Override
                            public void onSuccess() {
                                delegate.onLogout();
                                String redirect = uri.getQueryParameter("redirect");
                                webView.loadUrl(redirect);
                            }
                        });
                        return true;
                    } else if ("/login".equals(path)) {
                        // Same origin gate as the store, but measured against the profile URL.
                        String trustedUrl = getUrlResult.getProfileUrl(loadingHtmlPath);
                        if (!isSameOrigin(view.getUrl(), trustedUrl)) {
                            return true;
                        }
                        getInstance().setSession(uri.toString());
                        String redirect = uri.getQueryParameter("redirect");
                        if (redirect != null && isSameOrigin(redirect, trustedUrl)) {
                            webView.loadUrl(redirect);
                        }
                        return true;
                    }
                } catch (Exception err) {
                    delegate.onError(err);
                }
                return true;
            }

        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        loader.load();
    }

    /**
     * Builds a web-mode login path and passes the resolved login URL to callback.openUrl so the
     * host can open it outside the app. getUrlSync runs on the caller's thread, so this call
     * blocks until the URLs are known or resolving fails.
     */
    public void startWebLogin(List<String> deviceIds, IERAuthWebLoginCallback callback) {
        final String vendorId = getVendorId();
        final String appName = getAppName();
        final StringBuilder deviceIdsQueryBuilder = new StringBuilder();
        int length = deviceIds != null ? deviceIds.size() : 0;
        if (length > 0) {
            deviceIdsQueryBuilder.append("&deviceIds=");
            String comma = "";
            for (String value: deviceIds) {
                deviceIdsQueryBuilder.append(comma).append(value);
                comma = ",";
            }
        }
        // For vendor "v1" and app "demo" with no device ids, the path is
        // "/login?mode=web&vendorId=v1&appName=demo".
        final String loginHtmlPath = "/login?mode=web&vendorId=" + vendorId + "&" + "appName=" + (appName != null ? appName : "default") + deviceIdsQueryBuilder.toString();

        GetUrlResult getUrlResult = this.loginServiceManager.getUrlSync(vendorId, appName);
        if (getUrlResult == null) {
            callback.onError(new ERAuthError("get login url error"));
        } else {
            String loadingLoginUrl = getUrlResult.getLoginUrl(loginHtmlPath);
            callback.openUrl(Uri.parse(loadingLoginUrl));
        }
    }

    /**
     * Convenience overload for the Intent that delivered the deep link; it uses only the intent's
     * data URI.
     */
    public void challengeAuthByWebLogin(Intent intent, IERAuthChallengeCallback callback) {
        challengeAuthByWebLogin(intent.getData(), callback);
    }

    /**
     * Completes a web login: a web token taken from the callback URI is exchanged with the login
     * service for session tokens, which are then cached like any other sign-in. The callback gets
     * the full token set on success and an ERAuthError or the underlying exception otherwise.
     */
    public void challengeAuthByWebLogin(Uri uri, IERAuthChallengeCallback callback) {

        Asserts.checkNotNull(callback);

        Asserts.checkNotNull(uri);

        String token = null;
        // The text "weblogin" may appear anywhere in the URI string; only then is the token query
        // parameter read, and without it the call fails with "no webtoken".
        if (uri.toString().contains("weblogin")) {
           token = uri.getQueryParameter("token");
        }

        if (token != null) {
            final String webToken = token;
            String vendorId = getVendorId();
            String appName = getAppName();

            this.loginServiceManager.challengeWebToken(webToken, vendorId, appName, new LoginServiceManager.WebTokenCallback() {

                @Override
                public void onFailure(Exception e) {
                    callback.onError(e);
                }

                @Override
                public void onSuccess(WebTokenResult result) {

                    try {
                        String resultCode = result.getResult();
                        // Any result other than "error" or "success" is reported as a server
                        // error; a null result code throws inside the try and reaches the callback
                        // through the catch.
                        if (resultCode.equals("error")) {
                            ErrorDetail errorDetail = result.getErrorDetail();
                            if (errorDetail != null) {
                                String errorMessage = errorDetail.getMessage();
                                if (errorMessage == null) {
                                    errorMessage = "unknown";
                                }
                                callback.onError(new ERAuthError(errorMessage));
                            } else {
                                callback.onError(new ERAuthError("errorDetail Missing"));
                            }
                        } else if (resultCode.equals("success")) {
                            String tokens = result.getTokens();
                            if (tokens != null) {

                                // The tokens string is expected in the same "?key=value&..." form
                                // that setSession parses; the session is then read back from the
                                // pool so the callback sees exactly what was cached.
                                getInstance().setSession(tokens);
                                IdentityUserSession session = IdentityUserPool.getCurrentUser().getSession();

                                callback.onSuccess(new ERAuthToken(
                                        session.getIdToken().getEmail(),
                                        session.getIdToken().getEcoSystemUserId(),
                                        session.getIdToken().getJWTToken(),
                                        session.getAccessToken().getJWTToken(),
                                        session.getRefreshToken().getToken(),
                                        session.getAccessToken().getExpiration()));

                            } else {
                                callback.onError(new ERAuthError("Auth Token Error"));
                            }
                        } else {
                            callback.onError(new ERAuthError("Internal Server Error"));
                        }
                    } catch (Exception ex) {
                        callback.onError(ex);
                    }

                }

            });

        } else {
            callback.onError(new ERAuthError("no webtoken"));
        }
    }

    /**
     * Extracts idToken, accessToken and refreshToken from the query part of a URL-like string,
     * caches them as the current user, and starts the SDK session when an SDK is set. Input with
     * no "?" or with any of the three keys missing leaves the session unchanged.
     */
    protected void setSession(String value) throws PackageManager.NameNotFoundException {
        Map<String, String> query = new HashMap<String, String>();
        int indexQ = value.indexOf("?");
        if (indexQ != -1) {
            String args = value.substring(indexQ + 1);
            String[] tokens = args.split("&");
            if (tokens != null) {
                for (String token: tokens) {
                    String[] kv = token.split("=");
                    if (kv != null) {
                        query.put(kv[0], kv[1]);
                    }
                }
            }
        }

        if (query.get("idToken") != null && query.get("accessToken") != null && query.get("refreshToken") != null) {

            IdToken idToken = new IdToken(query.get("idToken"));
            AccessToken accessToken = new AccessToken(query.get("accessToken"));
            RefreshToken refreshToken = new RefreshToken(query.get("refreshToken"));
            IdentityUserSession session = new IdentityUserSession(
                    idToken, accessToken, refreshToken
            );
            // The user is made current before the SDK session starts, so isLoggedIn is already
            // true while startSession runs.
            cacheTokens(session);

            if (sdk != null) {
                Asserts.checkNotNull(context);
                ApplicationInfo applicationInfo = context.getApplicationInfo();
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);

                int stringId = applicationInfo.labelRes;

                // A labelRes of 0 means the label is stored as plain text instead of a string
                // resource; e.g. label "MyApp", version "2.3" and release "13" give "MyApp/2.3
                // Android/13".
                String name = stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
                String userAgent = name + "/" + packageInfo.versionName + " Android/" + Build.VERSION.RELEASE;
                sdk.startSession(accessToken.getJWTToken(), idToken.getJWTToken(), userAgent);
            }
        }
    }

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private ERAuth() {

    }

    public static ERAuth getInstance () {
        if (instance == null) {
            instance = new ERAuth();
        }
        return instance;
    }

    /**
     * The managers, configuration, user pool and user manager are set up only on the first call,
     * in that order, because the pool is built on the preference manager; later calls just replace
     * the stored context.
     */
    public void initialize(Context context) {
        Asserts.checkNotNull(context);

        this.context = context;
        if (this.preferenceManager == null) {
            Configuration.load(context);
            this.preferenceManager = new PreferenceManager(context);
            this.loginServiceManager = new LoginServiceManager();

            IdentityUserPool.initialize(this.preferenceManager);

            ERUserManager.initialize();
        }
    }

    /**
     * Signed in means the pool has a current user; the tokens may still be expired until getToken
     * or getIdToken refreshes them.
     */
    public boolean isLoggedIn() {
        return IdentityUserPool.getCurrentUser() != null;
    }

    /**
     * A call made while another logout is running gets onCancel, and one made with no current user
     * succeeds at once. Otherwise the access token is refreshed first: if that fails, the user is
     * cleared locally and success is reported anyway; if it works, a server-wide sign-out runs,
     * and only its success clears the user, ends the SDK session and resets the personal-info
     * flag.
     */
    public void logout(IERAuthCallback callback) {
        if (ERAuth.logoutWait) {
            callback.onCancel();
            return;
        }
        if (IdentityUserPool.getCurrentUser() == null) {
            callback.onSuccess();
            return;
        }
        ERAuth.logoutWait = true;
        getToken(new IERAuthGetTokenCallback() {
            @Override
            public void onError(Exception e) {
                IdentityUserPool.setCurrentUser(null);
                if (sdk != null) {
                    sdk.endSession();
                }
                ERAuth.logoutWait = false;
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onSuccess(ERAuthToken result) {
                IdentityUserPool.getCurrentUser().globalSignOutInBackground(loginServiceManager, new IdentityUser.SignOutCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        // A failed server sign-out leaves the current user in place, so the caller
                        // can try again.
                        ERAuth.logoutWait = false;
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        IdentityUserPool.setCurrentUser(null);
                        if (sdk != null) {
                            sdk.endSession();
                        }
                        Utils.resetPersonalInfoAllowed();
                        ERAuth.logoutWait = false;
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                });
            }

        });
    }

    /**
     * The pool returns the user for the token's sub claim; attaching the session and making that
     * user current is what isLoggedIn later checks.
     */
    private void cacheTokens(IdentityUserSession session) {

        IdentityUser identityUser = IdentityUserPool.getUser(session.getSub());
        identityUser.setSession(session);
        IdentityUserPool.setCurrentUser(identityUser);
    }

    /**
     * Reads the last user saved in preferences, not the pool's current user, and returns null when
     * none was stored.
     */
    public String getEcoSystemId() {
        Asserts.checkNotNull(this.preferenceManager);
        IdentityUser identityUser = this.preferenceManager.getLastUser();
        if (identityUser == null) {
            return null;
        }
        return identityUser.getEcoSystemUserId();
    }

    /**
     * Vendor id and app name come from the "ERAuth" object in the loaded configuration; optString
     * gives an empty string when the key is absent.
     */
    public String getVendorId() {
        Asserts.checkNotNull(this.preferenceManager);
        JSONObject jsonObject = Configuration.getJSONObject("ERAuth");
        return jsonObject.optString("VendorId");
    }

    public String getAppName() {
        Asserts.checkNotNull(this.preferenceManager);
        JSONObject jsonObject = Configuration.getJSONObject("ERAuth");
        return jsonObject.optString("AppName");
    }

    /**
     * Joins vendor id and app name with the literal "ooo" between them, as SDKSetConfig sends it.
     */
    public String getClientAppId() {
        Asserts.checkNotNull(this.preferenceManager);
        return getVendorId() + "ooo" + getAppName();
    }

    public JSONObject getConfig(String name) {
        Asserts.checkNotNull(this.preferenceManager);
        return Configuration.getJSONObject(name);
    }

    /**
     * Uses RefreshType.ALWAYS, so every call goes through a refresh before the token set is
     * returned; unlike getToken it does not update suspended applets or start the SDK session.
     */
    public void getIdToken(IERAuthGetTokenCallback callback) {
        if (!isLoggedIn()) {
            if (callback != null) {
                callback.onError(new ERAuthError("no session"));
            }
            return;
        }

        IdentityUserPool.getCurrentUser().getSessionInBackground(loginServiceManager, preferenceManager, IdentityUser.RefreshType.ALWAYS, new IdentityUser.GetSessionCallback() {

            @Override
            public void onFailure(Exception e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(IdentityUserSession session) {
                callback.onSuccess(new ERAuthToken(
                        session.getIdToken().getEmail(),
                        session.getIdToken().getEcoSystemUserId(),
                        session.getIdToken().getJWTToken(),
                        session.getAccessToken().getJWTToken(),
                        session.getRefreshToken().getToken(),
                        session.getAccessToken().getExpiration()));
            }

        });
    }

    /**
     * Refreshes with RefreshType.ACCESS_TOKEN, then asks the SDK to update suspended applets with
     * the new access token before returning the token set. A non-null completion error becomes an
     * ERAuthError and the token is not delivered. After a successful delivery the SDK session is
     * started again using the app's label and version as the user agent.
     */
    public void getToken(IERAuthGetTokenCallback callback) {
        if (!isLoggedIn()) {
            if (callback != null) {
                callback.onError(new ERAuthError("no session"));
            }
            return;
        }

        IdentityUserPool.getCurrentUser().getSessionInBackground(loginServiceManager, preferenceManager, IdentityUser.RefreshType.ACCESS_TOKEN, new IdentityUser.GetSessionCallback() {

            @Override
            public void onFailure(Exception e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(IdentityUserSession session) {

                updateSuspendApplet(session.getAccessToken().getJWTToken(), err -> {

                    if (err != null) {
                        callback.onError(new ERAuthError(err));
                        return;
                    }

                    callback.onSuccess(new ERAuthToken(
                            session.getIdToken().getEmail(),
                            session.getIdToken().getEcoSystemUserId(),
                            session.getIdToken().getJWTToken(),
                            session.getAccessToken().getJWTToken(),
                            session.getRefreshToken().getToken(),
                            session.getAccessToken().getExpiration()));

                    if (sdk == null) {
                        return;
                    }

                    // Start the SDK session
                    Asserts.checkNotNull(context);
                    try {
                        ApplicationInfo applicationInfo = context.getApplicationInfo();
                        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);

                        int stringId = applicationInfo.labelRes;

                        String name = stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
                        String userAgent = name + "/" + packageInfo.versionName + " Android/" + Build.VERSION.RELEASE;
                        sdk.startSession(session.getAccessToken().getJWTToken(), session.getIdToken().getJWTToken(), userAgent);
                    } catch (PackageManager.NameNotFoundException ex) {
                        callback.onError(ex);
                    }
                });
            }

        });
    }

    /**
     * Changes the account email in two steps: getToken supplies a current access token, then the
     * login service performs the change. Without a session the callback gets "no session" and no
     * request is made; the null checks let a caller pass no callback.
     */
    public void changeEmail(String email, IERAuthCallback callback) {

        if (!isLoggedIn()) {
            if (callback != null) {
                callback.onError(new ERAuthError("no session"));
            }
            return;
        }

        getToken(new IERAuthGetTokenCallback() {
            @Override
            public void onSuccess(ERAuthToken result) {
                loginServiceManager.changeEmail(result.getAccessToken(), email, new LoginServiceManager.ChangeEmailCallback() {

                    @Override
                    public void onFailure(Exception e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }

                    @Override
                    public void onSuccess(ChangeEmailResult result) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                });
            }

            @Override
            public void onError(Exception error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }
    /**
     * Same two-step pattern as changeEmail: a fresh access token from getToken, then a password
     * change that sends both the old and the new password. Token failures and service failures
     * both reach onError.
     */
    public void changePassword(String lastPassword, String newPassword, IERAuthCallback callback) {

        if (!isLoggedIn()) {
            if (callback != null) {
                callback.onError(new ERAuthError("no session"));
            }
            return;
        }

        getToken(new IERAuthGetTokenCallback() {
            @Override
            public void onSuccess(ERAuthToken result) {
                loginServiceManager.changePassword(result.getAccessToken(), lastPassword, newPassword, new LoginServiceManager.ChangePasswordCallback() {

                    @Override
                    public void onFailure(Exception e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }

                    @Override
                    public void onSuccess(ChangePasswordResult result) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                });
            }

            @Override
            public void onError(Exception error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });

    }

}
