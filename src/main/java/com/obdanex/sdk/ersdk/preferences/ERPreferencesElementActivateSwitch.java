/*
 * Loads the activate-switch HTML template once, at construction, and fills its value marker
 * according to the applet's activation state.
 */
package com.obdanex.sdk.ersdk.preferences;

import com.obdanex.sdk.ersdk.ERApplet;

import java.io.File;
import java.net.URL;

public class ERPreferencesElementActivateSwitch {
    private String htmlName = "activateSwitch";
    private String elementHtmlPath = "element/activateSwitch/";
    private String baseHtml = null;

    /**
     * A flavor-specific file on disk, for example activateSwitch_x.html for flavor x, wins over
     * the plain template. A template that cannot be loaded throws at construction.
     */
    ERPreferencesElementActivateSwitch(URL url, String erFlavor) {
        String flavor = erFlavor;

        // htmlの存在を確認
        String root = url.toString() + "/";
        String baseHtmlPath = root + elementHtmlPath + htmlName +".html";
        // flavor別のHTMLが存在する場合はそちらを使う
        File file = new File(url.getPath() + "/" + elementHtmlPath + htmlName + "_" + flavor + ".html");
        if(file.exists()) {
            baseHtmlPath = root + elementHtmlPath + htmlName + "_" + flavor +".html";
        }

        //ベースのHTMLを読み込む
        baseHtml = ERPreferencesUtils.getHtmlString(baseHtmlPath);
        if(baseHtml==null) {
            throw new NullPointerException("activateSwitch HTML is null");
        }
    }

    /**
     * Active applets get "checked" in place of the value marker, and others get an empty string.
     * The callback runs before this method returns.
     */
    public void getHtml(ERApplet applet, ERPreferencesView.HtmlCallback callback) {
        String html = baseHtml.replace(ERPreferencesConstants.ElementTag.value, applet.isActivated() ? "checked" : "");
        callback.accept(html);
    }
}
