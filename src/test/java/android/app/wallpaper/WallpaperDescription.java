package android.app.wallpaper;

/**
 * Never used: Robolectric 4.18.1's WallpaperManager shadow names this API 36 type, which the SDK 35
 * android-all lacks, and the first WallpaperManager use would throw NoClassDefFoundError without it.
 */
public final class WallpaperDescription {
}
