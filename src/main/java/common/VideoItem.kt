package common

/** A video of the backend's lists; type 2 marks an ad slot. */
class VideoItem {
    var videoId: String? = null
    var title: String? = null
    var image: String? = null
    var videoName: String? = null
    var userView: String? = null
    var userDownload: String? = null
    var type: Int = 0
}
