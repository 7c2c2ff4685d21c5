package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this class of a newer SDK, which android-all
 * 35 lacks; without it the shadow cannot be loaded.
 */
public final class WallpaperDescription {
}
