package com.wellaren.data;

import org.json.JSONObject;

/**
 * One module of the app, as listed in the app data file: "Web" or "Forum".
 */
public final class Module {
    private final long id;
    private final String guid;
    private final String name;
    private final String type;

    public Module(JSONObject json) {
        id = json.optLong("id");
        guid = json.optString("guid");
        name = json.optString("name");
        type = json.optString("type");
    }

    public long getId() {
        return id;
    }

    public String getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
