package data

/** A wallpaper's image URL; type 2 marks an ad slot. */
class WallpaperItem {
    var image: String? = null
    var type: Int = 0
}
