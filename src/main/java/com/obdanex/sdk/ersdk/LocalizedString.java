/*
 * Wraps a map from language code to text, such as "en" or "zh-Hant", and picks an entry for a
 * locale. get(Locale) builds a key from the locale, e.g. ja_JP gives "ja", pt_BR gives "pt-BR",
 * and Chinese locales map to "zh-Hans" or "zh-Hant", defaulting to "zh-Hant". get(String) returns
 * the "en" entry when that key is missing.
 */
package com.obdanex.sdk.ersdk;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Locale;
import java.util.Map;

public class LocalizedString implements Serializable {

    private Map<String, String> mStringMap;

    public String get()
    {
        return get(Locale.getDefault());
    }

    public String get(final String langCode)
    {
        return mStringMap.get(langCode) != null ? mStringMap.get(langCode) : mStringMap.get("en");
    }

    public String get(final Locale locale) {

        final String language = locale.getLanguage();
        String langCode;
        if (TextUtils.equals(language, "zh")) {
            if (locale.getCountry() ==  "CN") {
                langCode = language + "-" + "Hans";
            } else if (locale.getScript() == "Hans" || locale.getScript() == "Hant") {
                langCode = language + "-" + locale.getScript();
            } else {
                langCode = "zh-Hant";
            }
        } else if (TextUtils.equals(language, "pt")) {
            langCode = language + "-" + locale.getCountry();
        } else {
            langCode = locale.getLanguage();
        }

        return get(langCode);
    }

    public LocalizedString (final Map<String, String> m) {
        mStringMap = m;
    }

    /**
     * Returns the wrapped map itself; ERPersonalInformationView turns it into a JSON object for
     * its page.
     */
    public Map<String, String> map () {
        return mStringMap;
    }
}
