package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Which modules have been read, kept by module guid.
 */
public final class ReadStateManager {
    private final SharedPreferences prefs;

    public ReadStateManager(Context context) {
        prefs = context.getSharedPreferences("read_state", Context.MODE_PRIVATE);
    }

    public void markAsRead(String guid) {
        prefs.edit().putBoolean(guid, true).apply();
    }
}
