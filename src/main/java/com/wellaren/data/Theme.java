package com.wellaren.data;

import org.json.JSONObject;

/**
 * The app's colours. PrimaryBgColor "DARK" selects the dark layouts; ActionBarBgColor is a colour
 * string such as "#1565C0".
 */
public final class Theme {
    public String PrimaryBgColor;
    public String ActionBarBgColor;

    public Theme(JSONObject json) {
        PrimaryBgColor = json.optString("PrimaryBgColor");
        ActionBarBgColor = json.optString("ActionBarBgColor");
    }
}
