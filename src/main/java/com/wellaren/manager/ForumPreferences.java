/*
 * Stores forum credentials in the private "forum" preferences file under one user-name key and one
 * password key per module id, so each forum module keeps its own.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.entity.forum.ForumModule;

/**
 * The credentials saved for each forum module. Setting null removes them.
 */
public final class ForumPreferences {
    private final SharedPreferences prefs;

    public ForumPreferences(Context context) {
        prefs = context.getSharedPreferences("forum", Context.MODE_PRIVATE);
    }

    public String getUserName(ForumModule module) {
        // The key takes the module id as suffix, e.g. module 3 reads "userName_3"; the result is
        // null when nothing is saved.
        return prefs.getString("userName_" + module.id, null);
    }

    public void setUserName(ForumModule module, String userName) {
        // apply() writes to disk in the background, but the new value can be read back at once.
        prefs.edit().putString("userName_" + module.id, userName).apply();
    }

    public String getPassword(ForumModule module) {
        return prefs.getString("password_" + module.id, null);
    }

    public void setPassword(ForumModule module, String password) {
        prefs.edit().putString("password_" + module.id, password).apply();
    }
}
