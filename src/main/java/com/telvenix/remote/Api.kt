/*
 * Sends JSON requests to the panel API and turns the replies into JSONObject values. get, post,
 * put and delete all go through json, which serialises the body to bytes, calls raw, and parses
 * the reply. An empty reply becomes an empty JSONObject. raw sends each request to the current
 * base plus the path and passes the server's Date header to TrustedClock. Any failure surfaces as
 * ApiException: code 0 when the server cannot be reached, otherwise the HTTP status with the
 * server's detail. Two JSONArray extensions turn arrays into lists.
 */
package com.telvenix.remote

import com.telvenix.logic.TrustedClock
import com.telvenix.logic.tr
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** The panel API. */
object Api {
    const val BASE = "https://panel.example/api/v1"

    /** The active base; starts at [BASE] and may be replaced at runtime. */
    @Volatile
    var base: String = BASE

    fun get(path: String, token: String? = null): JSONObject =
        json("GET", path, token, null)

    fun post(path: String, token: String? = null, body: JSONObject? = null): JSONObject =
        json("POST", path, token, body)

    fun put(path: String, token: String?, body: JSONObject): JSONObject =
        json("PUT", path, token, body)

    fun delete(path: String, token: String?): JSONObject =
        json("DELETE", path, token, null)

    private fun json(method: String, path: String, token: String?, body: JSONObject?): JSONObject {
        val raw = raw(method, path, token, body?.toString()?.toByteArray(), "application/json")
        // A reply with no body, such as a 204, gives an empty object instead of a parse error.
        return if (raw.isEmpty()) JSONObject() else JSONObject(String(raw))
    }

    /** One request; any non-2xx answer (or a missing connection) surfaces as
     *  ApiException — non-2xx carrying the server's own detail. */
    fun raw(
        method: String, path: String, token: String?, body: ByteArray?, contentType: String
    ): ByteArray {
        // Any IOException while opening the connection or writing the body becomes the same code-0
        // ApiException as a missing connection.
        val conn = try {
            (URL(base + path).openConnection() as HttpURLConnection).apply {
                requestMethod = method
                connectTimeout = 15_000
                readTimeout = 20_000
                setRequestProperty("Accept", "application/json")
                if (token != null) setRequestProperty("Authorization", "Bearer $token")
                if (body != null) {
                    doOutput = true
                    setRequestProperty("Content-Type", contentType)
                    try {
                        outputStream.use { it.write(body) }
                    } catch (e: IOException) {
                        // The connection is closed here because a failure at this point never
                        // reaches the finally block below.
                        disconnect()
                        throw e
                    }
                }
            }
        } catch (_: IOException) {
            throw ApiException(0, tr(
                "нет связи с сервером",
                "no connection to the server",
                "sin conexión con el servidor"
            ))
        }
        try {
            // Reading responseCode is what actually sends the request. The Date header is read
            // afterwards, and 0L is passed when the header is absent.
            val code = try {
                val c = conn.responseCode
                // The reply's Date header is handed to TrustedClock.
                TrustedClock.fromServer(conn.getHeaderFieldDate("Date", 0L))
                c
            } catch (_: IOException) {
                throw ApiException(0, tr(
                    "нет связи с сервером",
                    "no connection to the server",
                    "sin conexión con el servidor"
                ))
            }
            // For example, a 404 with an empty error stream throws ApiException(404, "HTTP 404").
            if (code !in 200..299) {
                val detail = conn.errorStream?.use { String(it.readBytes()) }.orEmpty()
                throw ApiException(code, detail.ifBlank { "HTTP $code" })
            }
            return try {
                conn.inputStream.use { it.readBytes() }
            } catch (_: IOException) {
                throw ApiException(0, tr(
                    "нет связи с сервером",
                    "no connection to the server",
                    "sin conexión con el servidor"
                ))
            }
        } finally {
            // This runs on every exit path, including the ApiException throws above.
            conn.disconnect()
        }
    }
}

/** Every element of the array as a JSONObject. */
fun JSONArray.objects(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }

/** Every element of the array as a String. */
fun JSONArray.strings(): List<String> = (0 until length()).map { getString(it) }
