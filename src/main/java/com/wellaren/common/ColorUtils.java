package com.wellaren.common;

import android.graphics.Color;

/**
 * Theme types, and the text colour that stays readable on a background colour.
 */
public enum ColorUtils {
    LIGHT(0), DARK(1);

    public final int value;

    ColorUtils(int value) {
        this.value = value;
    }

    /**
     * Black on light backgrounds, white on dark ones, by perceived brightness.
     */
    public static int getContrastColor(int color) {
        double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return brightness > 127.5 ? Color.BLACK : Color.WHITE;
    }
}
