/*
 * Builds an Accept-Language header value from the device's current locale.
 */
package com.wellaren.helper;

import android.content.Context;

import java.util.Locale;

public final class LanguageUtils {

    private LanguageUtils() {
    }

    /**
     * Accept-Language value for the device locale, e.g. "de-AT,de;q=0.8".
     */
    public static String getAcceptLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // A locale with no country yields the bare language, e.g. "fr".
        if (locale.getCountry().isEmpty()) {
            return language;
        }
        return language + "-" + locale.getCountry() + "," + language + ";q=0.8";
    }
}
