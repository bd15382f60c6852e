package com.welsazo.wallpaper;

import android.app.Activity;
import android.content.Intent;

/** The system's wallpaper picker, used where no app takes a photo to set. */
public final class WallpaperPicker {

    /** Set at build time: whether the picker is preferred to the chooser, and whether it is used. */
    static boolean preferred = false;
    static boolean available = false;

    public static boolean isPreferred() {

        return preferred;
    }

    public static boolean isAvailable() {

        return available;
    }

    public static void open(Activity activity) {

        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
