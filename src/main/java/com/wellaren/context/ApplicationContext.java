/*
 * Builds the shared app state once at start. It reads the raw app-data JSON, builds DataManager
 * from its module list and registers each "Forum" entry with ForumSessionManager by id and URL. It
 * then creates the preference, file, media and theme managers. Screens reach all of these by
 * casting getApplicationContext() to this class, so every screen works on the same objects.
 */
package com.wellaren.context;

import android.app.Application;
import android.webkit.WebSettings;

import com.wellaren.data.Theme;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.manager.DataManager;
import com.wellaren.manager.FileManager;
import com.wellaren.manager.ForumPreferences;
import com.wellaren.manager.ForumSessionManager;
import com.wellaren.manager.MediaManager;
import com.wellaren.manager.Preferences;
import com.wellaren.manager.ReadStateManager;
import com.wellaren.manager.ThemeManager;
import com.xenzoo.social.earn.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Scanner;

/**
 * The application: the app's data (res/raw/app_data.json: theme and modules) and the managers
 * that the screens share.
 */
public class ApplicationContext extends Application {

    public static final class Metadata {
        public Theme theme;
    }

    public Metadata metadata;
    public DataManager dataManager;
    public ForumSessionManager forumManager;
    public ForumPreferences forumPreferences;
    public FileManager fileManager;
    public Preferences preferences;
    public ReadStateManager readStateManager;
    public MediaManager mediaManager;
    public ThemeManager themeManager;
    public String userAgent;

    @Override
    public void onCreate() {
        super.onCreate();
        // The \A delimiter makes next() return the whole stream as one token; an empty resource
        // makes it throw, which the catch below turns into a start-up failure.
        Scanner scanner = new Scanner(getResources().openRawResource(R.raw.app_data), "UTF-8").useDelimiter("\\A");
        try {
            JSONObject appData = new JSONObject(scanner.next());
            metadata = new Metadata();
            metadata.theme = new Theme(appData.getJSONObject("theme"));
            JSONArray modules = appData.getJSONArray("modules");
            dataManager = new DataManager(modules);
            forumManager = new ForumSessionManager();
            for (int i = 0; i < modules.length(); i++) {
                JSONObject module = modules.getJSONObject(i);
                // Unlike Module, which uses optString, this needs "type" on every entry and "id"
                // and "url" on forum entries, or start-up fails.
                if (module.getString("type").equals("Forum")) {
                    forumManager.addModule(new ForumModule(module.getLong("id"), module.getString("url")));
                }
            }
        } catch (Exception ex) {
            throw new IllegalStateException("Unreadable app data", ex);
        } finally {
            scanner.close();
        }
        forumPreferences = new ForumPreferences(this);
        fileManager = new FileManager(this);
        preferences = new Preferences(this);
        readStateManager = new ReadStateManager(this);
        mediaManager = new MediaManager();
        // ThemeManager holds the same Theme object as metadata, so later changes to metadata.theme
        // show through it.
        themeManager = new ThemeManager(metadata.theme);
        // The app's name follows the platform's default user agent after one space.
        userAgent = WebSettings.getDefaultUserAgent(this) + " " + getString(R.string.app_name);
    }
}
