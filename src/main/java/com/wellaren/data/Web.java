package com.wellaren.data;

import org.json.JSONObject;

/**
 * Content of a web module: type "Link" holds a URL, any other type holds HTML.
 */
public final class Web {
    private final String type;
    private final String data;

    public Web(JSONObject json) {
        type = json.optString("webType");
        data = json.optString("data");
    }

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
