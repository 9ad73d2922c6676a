/*
 * Loads the delete-iiidea HTML template once, preferring a flavor-specific file, and hands it
 * unchanged to callers.
 */
package com.obdanex.sdk.ersdk.preferences;

import java.io.File;
import java.net.URL;

public class ERPreferencesElementDeleteIiidea {
    private String htmlName = "deleteIiidea";
    private String elementHtmlPath = "element/deleteIiidea/";
    private String baseHtml = null;

    /**
     * The flavor file is checked on the local file system under url's path. A template that cannot
     * be loaded throws at construction.
     */
    ERPreferencesElementDeleteIiidea(URL url, String erFlavor) {
        String flavor = erFlavor;

        // htmlの存在を確認
        String root = url.toString() + "/";
        String baseHtmlPath = root + elementHtmlPath + htmlName +".html";
        // flavor別のHTMLが存在する場合はそちらを使う
        File file = new File(url.getPath() + "/" + elementHtmlPath + htmlName + "_" + flavor + ".html");
        if(file.exists()) {
            baseHtmlPath = root + elementHtmlPath + htmlName + "_" +  flavor + ".html";
        }

        //ベースのHTMLを読み込む
        baseHtml = ERPreferencesUtils.getHtmlString(baseHtmlPath);
        if(baseHtml==null) {
            throw new NullPointerException("calendar HTML is null");
        }
    }

    /**
     * Returns the cached template through the callback before this method returns.
     */
    public void getHtml(ERPreferencesView.HtmlCallback callback) {
        String html = baseHtml;
        callback.accept(html);
    }
}
