/*
 * Reads the "download_wifi_only" switch from the default shared preferences; it is false until the
 * user sets it.
 */
package com.wellaren.manager;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's settings.
 */
public final class Preferences {
    private final Context context;

    public Preferences(Context context) {
        this.context = context;
    }

    public boolean isDownloadOnWifiOnly() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("download_wifi_only", false);
    }
}
