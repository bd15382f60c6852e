/*
 * Host stand-in: Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class in its
 * methods, and Android 15's classes, which the tests run on, lack it. Without it WallpaperManager
 * can't load in the tests at all. Nothing uses it.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
