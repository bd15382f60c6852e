package com.welsazo.wallpaper;

public final class WallpaperSettings {

    /** Set at build time; true takes "Set as wallpaper" out of the photo menu. */
    static boolean wallpaperDisabled = false;

    public static boolean isWallpaperDisabled() {

        return wallpaperDisabled;
    }
}
