package com.welsazo.wallpaper;

import android.app.Activity;

public final class GalleryIdProvider {

    /**
     * The gallery's number is the one its screens' class names carry, such as 127263 in
     * Gallery127263 and Gallery127263_Content.
     */
    public static int getGalleryId(Activity activity) {

        String name = activity.getClass().getSimpleName().replaceAll("^\\D*(\\d+).*$", "$1");
        return Integer.parseInt(name);
    }
}
