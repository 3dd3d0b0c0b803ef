/*
 * Posts params as a form body with Volley and parses the reply as a single JSON object. Volley
 * reads getParams to build the body and calls parseNetworkResponse to turn the raw bytes into a
 * result. It then calls deliverResponse with that result, and this class passes it straight to
 * listener. A parse failure goes to errorListener instead.
 */
package com.calvolia.samrajya.dialoguestatus.utilsfile

import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import org.json.JSONException
import org.json.JSONObject
import java.nio.charset.Charset

/**
 * Sends params as form fields and hands the answer to listener as a JSONObject.
 */
open class JsonPostRequest(
    method: Int,
    url: String,
    private val params: Map<String, String?>,
    private val listener: Response.Listener<JSONObject>,
    errorListener: Response.ErrorListener
) : Request<JSONObject>(method, url, errorListener) {

    /**
     * A null value becomes an empty string, so every key in params is still sent: {"a" to null} is
     * posted as a=.
     */
    override fun getParams(): Map<String, String> = params.mapValues { it.value ?: "" }

    override fun parseNetworkResponse(response: NetworkResponse): Response<JSONObject> {
        return try {
            // The charset comes from the Content-Type header of the reply, and UTF-8 is used when
            // the header names none.
            val charset = Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8"))
            // A body that is not a JSON object, such as a top-level array or an HTML error page,
            // throws JSONException here.
            Response.success(JSONObject(String(response.data, charset)), HttpHeaderParser.parseCacheHeaders(response))
        } catch (e: JSONException) {
            // A ParseError result makes Volley call errorListener, and listener never sees this
            // reply.
            Response.error(ParseError(e))
        }
    }

    override fun deliverResponse(response: JSONObject) {
        listener.onResponse(response)
    }
}
