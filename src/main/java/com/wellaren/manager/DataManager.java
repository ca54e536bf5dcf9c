/*
 * Turns the module array into Module objects kept in file order. For modules of type "Web" it also
 * builds a Web content object keyed by module id. Lookups by id read those two collections.
 */
package com.wellaren.manager;

import com.wellaren.data.Module;
import com.wellaren.data.Web;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The modules of the app data file, in their order, and the content of the web modules.
 */
public final class DataManager {
    public final List<Module> modules = new ArrayList<>();
    private final Map<Long, Web> webs = new HashMap<>();

    public DataManager(JSONArray modulesJson) {
        for (int i = 0; i < modulesJson.length(); i++) {
            // Every entry must be a JSON object: optJSONObject gives null otherwise, and the
            // Module constructor then fails.
            JSONObject json = modulesJson.optJSONObject(i);
            Module module = new Module(json);
            modules.add(module);
            if (module.getType().equals("Web")) {
                webs.put(module.getId(), new Web(json));
            }
        }
    }

    /**
     * Linear scan: with duplicate ids the first in list order wins, while webs keeps the last one;
     * null when nothing matches.
     */
    public Module getModule(long moduleId) {
        for (Module module : modules) {
            if (module.getId() == moduleId) {
                return module;
            }
        }
        return null;
    }

    /**
     * Null for unknown ids and for modules whose type is not "Web".
     */
    public Web getWebByModuleId(long moduleId) {
        return webs.get(moduleId);
    }
}
