package com.calvolia.samrajya.dialoguestatus

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/** Taps the image of the grid item at [position], as the user would. */
fun RecyclerView.tapItem(position: Int) {
    scrollToPosition(position)
    measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
    layout(0, 0, 480, 800)
    findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.image).performClick()
}

/** The "data" array the backend answers to a request on [route] with [form] fields and the token. */
fun backendData(route: String, form: String = "", post: Boolean = true): JSONArray {
    val query = "secure_token_key=${TestBackend.TOKEN}&$form"
    val url = TestBackend.server.baseUrl() + route + if (post) "" else "?$query"
    val c = URL(url).openConnection() as HttpURLConnection
    if (post) {
        c.requestMethod = "POST"
        c.doOutput = true
        c.outputStream.use { it.write(query.toByteArray()) }
    }
    return JSONObject(c.inputStream.bufferedReader().readText()).getJSONArray("data")
}

/** The backend's current latest_videos entry of the video with [id]. */
fun backendVideo(id: String): JSONObject {
    val all = backendData("api/latest_videos", "category_name=Dialogue")
    return (0 until all.length()).map { all.getJSONObject(it) }.first { it.getString("video_id") == id }
}
