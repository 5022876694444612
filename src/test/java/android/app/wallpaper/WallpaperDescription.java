package android.app.wallpaper;

/**
 * Test-only: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in its method
 * signatures, and the SDK 35 runtime here has no such class, so WallpaperManager could not load in
 * a test without this empty one.
 */
public final class WallpaperDescription {
}
