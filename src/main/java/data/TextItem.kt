package data

/** A text status; type 2 marks an ad slot. */
class TextItem {
    var text: String? = null
    var type: Int = 0
}
