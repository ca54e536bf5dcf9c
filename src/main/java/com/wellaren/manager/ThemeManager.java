package com.wellaren.manager;

import com.wellaren.common.ColorUtils;
import com.wellaren.data.Theme;

public final class ThemeManager {
    public final Theme themeColors;

    public ThemeManager(Theme themeColors) {
        this.themeColors = themeColors;
    }

    /**
     * ColorUtils.DARK.value when PrimaryBgColor is exactly "DARK", the light value otherwise.
     */
    public int getThemeType() {
        return themeColors.PrimaryBgColor.equals("DARK") ? ColorUtils.DARK.value : ColorUtils.LIGHT.value;
    }
}
