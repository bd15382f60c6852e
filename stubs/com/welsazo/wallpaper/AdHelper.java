/*
 * Stand-in for the ad network's helper, which is not rebuilt here: it loads no ad and leaves the
 * content-ad area empty.
 */
package com.welsazo.wallpaper;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdHelper {

    public static void loadContentAd(Activity activity, LinearLayout contentAdLayout) {

        // no ad network here; the area stays empty
    }
}
