// Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class in a method signature, so
// WallpaperManager cannot even initialise on SDK 35 (NoClassDefFoundError). Never used on SDK 35.
package android.app.wallpaper

class WallpaperDescription
