/*
 * Builds the permission and authentication section of the settings screen for an applet. The
 * constructor loads a template once, and getHtml decides asynchronously which permission rows to
 * show, which login or logout rows to show for the trigger, service and action blocks, and whether
 * to show the section title. checkAuthInfo runs the auth requests on a new thread and hands three
 * nullable results to a callback. Inside that callback, checkPermission lists permission types,
 * and each template marker is replaced with an empty string to show a row or with a display:none
 * style to hide it. The finished HTML is delivered through HtmlCallback, on that worker thread
 * unless the element is hidden.
 */
package com.obdanex.sdk.ersdk.preferences;

import android.content.Context;

import com.obdanex.sdk.ersdk.ERApplet;
import com.obdanex.sdk.ersdk.util.ERPermissionManager;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;

import retrofit2.Response;

import timber.log.Timber;

/**
 * 設定画面パーミッション要素クラス
 */
public class ERPreferencesElementPermission {

    // element名
    private String htmlName = "permission";

    // 読み込みhtmlのパス
    private String elementHtmlPath = "element/permission/";

    // ベースhtml
    private String baseHtml;

    /**
     * Kept for checkPermission, which runs later inside the callback on the worker thread started
     * by checkAuthInfo.
     */
    private Context context;

    /**
     * Uses the same template lookup as the other elements: permission_<lang>.html if it exists
     * under baseUrl's path, else permission.html. A null template throws.
     */
    ERPreferencesElementPermission(Context context, URL baseUrl, String lang) {
        this.context = context;

        StringBuilder sb = new StringBuilder();
        sb.append(baseUrl.toString());
        sb.append("/");

        String htmlFileName;
        File file = new File(baseUrl.getPath() + "/" + elementHtmlPath + htmlName + "_" + lang + ".html");
        if (file.exists()) {
            htmlFileName = htmlName + "_" + lang + ".html";
        } else {
            htmlFileName = htmlName + ".html";
        }
        sb.append(elementHtmlPath);
        sb.append(htmlFileName);

        baseHtml = ERPreferencesUtils.getHtmlString(sb.toString());
        if (baseHtml == null) {
            throw new NullPointerException("permission HTML is null");
        }
    }

    /**
     * パーミッション設定
     * @param applet APPLET
     * @return パーミッションList
     */
    private ArrayList<String> checkPermission(ERApplet applet) {
        // Returns an empty list when the applet declares no permission list or ERPermissionManager
        // yields no array, so callers can iterate without null checks. Otherwise it holds the type
        // names that checkPermissions returns for the list built from the applet and its action
        // block metadata.
        ArrayList<String> perList = new ArrayList<>();
        String[] array;
        if (applet.getApplet().getPermissionList() != null) {
            array = ERPermissionManager.getPermissionList(applet.getApplet(), applet.getActionBlockMetadata());
            if (array != null) perList.addAll(ERPermissionManager.checkPermissions(context, array));
        }
        return perList;
    }

    /**
     * Three-argument callback carrying the trigger, service and action authentication results,
     * each possibly null.
     */
    private interface Callback<T,S,A> {
        void accept(T t ,S s, A a);
    }

    /**
     * 設定認証確認機能
     * @param applet APPLET
     */
    private void checkAuthInfo(ERApplet applet, Callback<Boolean,Boolean,Boolean> callback) {
        // The checks call getClientAuthInfo, which returns a Retrofit Response, so they run on a
        // new thread and their result reaches the caller only through callback.
        new Thread(() -> {

            Boolean auth = null;
            Boolean service_auth = null;
            Boolean action_auth = null;

            // For each block the result has three states. It is null when the service proxy has no
            // authType entry containing "oauth2" or when any step throws, for example on missing
            // metadata. It is true when the client auth request answers HTTP 200 and false for any
            // other code or a null response. Only the first oauth2 entry sends a request.
            try {
                JSONArray authTypeList = applet.getTriggerBlockMetadata().getServiceProxy().getJSONArray("authType");
                for (int i = 0; i < authTypeList.length(); i++) {
                    if (authTypeList.getString(i).contains("oauth2")) {
                        Response<ResponseBody> secretResponse = ERPreferencesUtils.getClientAuthInfo(applet.getTriggerBlockMetadata().getId());
                        auth = (secretResponse != null && secretResponse.code() == 200) ? true : false;
                        break;
                    }
                }
            } catch (Exception e) {
                Timber.w("Permission Trigger %s", e.toString());
            }

            try {
                JSONArray authTypeList = applet.getServiceBlockMetadata().getServiceProxy().getJSONArray("authType");
                for (int i = 0; i < authTypeList.length(); i++) {
                    if (authTypeList.getString(i).contains("oauth2")) {
                        Response<ResponseBody> secretResponse = ERPreferencesUtils.getClientAuthInfo(applet.getServiceBlockMetadata().getId());
                        service_auth = (secretResponse != null && secretResponse.code() == 200) ? true : false;
                        break;
                    }
                }
            } catch (Exception e) {
                Timber.w("Permission Service %s", e.toString());
            }

            try {
                JSONArray authTypeList = applet.getActionBlockMetadata().getServiceProxy().getJSONArray("authType");
                for (int i = 0; i < authTypeList.length(); i++) {
                    if (authTypeList.getString(i).contains("oauth2")) {
                        Response<ResponseBody> secretResponse = ERPreferencesUtils.getClientAuthInfo(applet.getActionBlockMetadata().getId());
                        action_auth = (secretResponse != null && secretResponse.code() == 200) ? true : false;
                        break;
                    }
                }
            } catch (Exception e) {
                Timber.w("Permission Action %s", e.getMessage());
            }

            // Runs on the worker thread after all three checks; each block is wrapped in its own
            // try, so one block's failure does not affect the others.
            callback.accept(auth, service_auth, action_auth);
        }).start();
    }

    /**
     * HTMLの取得
     * @param hideElement 要素非表示判断
     * @param applet APPLET
     * @param callback 終了callback
     */
    public void getHtml(boolean hideElement, ERApplet applet, ERPreferencesView.HtmlCallback callback) {

        // A hidden element answers with an empty string immediately on the caller's thread,
        // without any authentication or permission checks.
        if (hideElement) {
            callback.accept("");
        } else {
            checkAuthInfo(applet, (auth, service_auth, action_auth) -> {

                String html = baseHtml;

                boolean permission_flg = false;
                // Each permission type in the list has its marker cleared so its row shows, and it
                // marks the section as non-empty. Unknown type names are ignored.
                ArrayList<String> perList = checkPermission(applet);
                if (perList != null) {
                    for (String type : perList) {
                        switch (type) {
                            case "location":
                                html = html.replaceAll("__PermissionLocation__", "");
                                permission_flg = true;
                                break;
                            case "microphone":
                                html = html.replaceAll("__PermissionMicrophone__", "");
                                permission_flg = true;
                                break;
                            case "calendar":
                                html = html.replaceAll("__PermissionCalendar__", "");
                                permission_flg = true;
                                break;
                            case "mediaLibrary":
                                html = html.replaceAll("__PermissionMediaLibrary__", "");
                                permission_flg = true;
                                break;
                            case "notification":
                                html = html.replaceAll("__PermissionNotification__", "");
                                permission_flg = true;
                                break;
                            case "notificationAccess":
                                html = html.replaceAll("__PermissionNotificationAccess__", "");
                                permission_flg = true;
                                break;
                        }
                    }
                }
                // Must run after the loop: markers already cleared are gone, so these replacements
                // hide only the rows whose type was not listed. The patterns are distinct;
                // __PermissionNotification__ is not a substring of
                // __PermissionNotificationAccess__, so hiding one never touches the other.
                html = html.replaceAll("__PermissionLocation__", "style=\"display: none;\"");
                html = html.replaceAll("__PermissionMicrophone__", "style=\"display: none;\"");
                html = html.replaceAll("__PermissionCalendar__", "style=\"display: none;\"");
                html = html.replaceAll("__PermissionMediaLibrary__", "style=\"display: none;\"");
                html = html.replaceAll("__PermissionNotification__", "style=\"display: none;\"");
                html = html.replaceAll("__PermissionNotificationAccess__", "style=\"display: none;\"");

                // 認証対象が一つでもあればタイトルを表示する
                if (!permission_flg && (auth != null || service_auth != null || action_auth != null)) {
                    permission_flg = true;
                }

                // The title marker is cleared when any permission row or any authentication row is
                // shown. With no listed permissions and a null result for all three blocks, the
                // title is hidden.
                if (permission_flg) {
                    html = html.replaceAll("__PermissionTitle__", "");
                } else {
                    html = html.replaceAll("__PermissionTitle__", "style=\"display: none;\"");
                }

                // For the trigger block, true shows only the logout row, false shows only the
                // login row, and null (no oauth2 entry or a failed check) hides both. The service
                // (S) and action (A) markers below follow the same rule.
                if (auth != null) {
                    if (auth) {
                        html = html.replaceAll("__PermissionAuthT__", "style=\"display: none;\"");
                        html = html.replaceAll("__PermissionAuthLogoutT__", "");
                    } else {
                        html = html.replaceAll("__PermissionAuthT__", "");
                        html = html.replaceAll("__PermissionAuthLogoutT__", "style=\"display: none;\"");
                    }
                } else {
                    html = html.replaceAll("__PermissionAuthT__", "style=\"display: none;\"");
                    html = html.replaceAll("__PermissionAuthLogoutT__", "style=\"display: none;\"");
                }

                if (service_auth != null) {
                    if (service_auth) {
                        html = html.replaceAll("__PermissionAuthS__", "style=\"display: none;\"");
                        html = html.replaceAll("__PermissionAuthLogoutS__", "");
                    } else {
                        html = html.replaceAll("__PermissionAuthS__", "");
                        html = html.replaceAll("__PermissionAuthLogoutS__", "style=\"display: none;\"");
                    }
                } else {
                    html = html.replaceAll("__PermissionAuthS__", "style=\"display: none;\"");
                    html = html.replaceAll("__PermissionAuthLogoutS__", "style=\"display: none;\"");
                }

                if (action_auth != null) {
                    if (action_auth) {
                        html = html.replaceAll("__PermissionAuthA__", "style=\"display: none;\"");
                        html = html.replaceAll("__PermissionAuthLogoutA__", "");
                    } else {
                        html = html.replaceAll("__PermissionAuthA__", "");
                        html = html.replaceAll("__PermissionAuthLogoutA__", "style=\"display: none;\"");
                    }
                } else {
                    html = html.replaceAll("__PermissionAuthA__", "style=\"display: none;\"");
                    html = html.replaceAll("__PermissionAuthLogoutA__", "style=\"display: none;\"");
                }

                // Called on the thread started by checkAuthInfo, not on the thread that called
                // getHtml.
                callback.accept(html);
            });
        }
    }
}
