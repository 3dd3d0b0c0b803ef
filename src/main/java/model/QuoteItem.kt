package model

/** A saved video: its file name and path; type 2 marks an ad slot. */
class QuoteItem {
    var title: String? = null
    var image: String? = null
    var type: Int = 0
}
