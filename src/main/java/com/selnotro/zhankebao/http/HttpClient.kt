/*
 * Sends requests to the backend on a shared thread pool and hands every result back on the main
 * thread. post and upload build the address and body, and both end in call. call reads the
 * signed-in token, runs send on a worker thread, unwraps the envelope and picks onSuccess or
 * onError. send does the single HTTP POST and returns the raw response text. upload reads its file
 * on one worker, and call then queues the request on another.
 */
package com.selnotro.zhankebao.http

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.selnotro.zhankebao.YouMiApplication
import com.selnotro.zhankebao.config.UrlConfig
import java.io.File
import java.io.IOException
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.Executors

/**
 * JSON over HTTP to the backend. Every call posts to BASE_URL + path and gets the envelope
 * {"code": 0, "msg": "...", "data": ...}; a code other than 0 is an error. Results reach the
 * callbacks on the main thread. The signed-in user's token goes in the "token" header.
 */
object HttpClient {

    /** The error code of a request that did not reach the backend. */
    const val NO_NETWORK = 1003

    /**
     * Turns the envelope's data into the caller's type.
     */
    val gson = Gson()
    /**
     * A cached pool runs each request on its own worker and reuses idle threads; nothing here
     * bounds how many run at once.
     */
    private val executor = Executors.newCachedThreadPool()
    /**
     * Every callback, success or error, is posted through this handler, so it runs on the main
     * thread.
     */
    private val main = Handler(Looper.getMainLooper())

    /** The address of [path] on the backend. */
    fun url(path: String): String = UrlConfig.BASE_URL.trimEnd('/') + "/" + path.trimStart('/')

    /** Posts [params] as JSON. */
    fun <T> post(
        path: String,
        params: JsonObject,
        type: Type,
        onSuccess: (data: T?, msg: String) -> Unit,
        onError: (msg: String, code: Int) -> Unit
    ) {
        val body = params.toString().toByteArray(Charsets.UTF_8)
        // JSON posts add no extra headers; call adds the token header when there is one.
        call(url(path), "application/json; charset=utf-8", body, emptyMap(), type, onSuccess, onError)
    }

    /** Posts the bytes of [file], with [query] in the address and [headers] beside the token. */
    fun <T> upload(
        path: String,
        query: Map<String, String>,
        headers: Map<String, String>,
        file: File,
        type: Type,
        onSuccess: (data: T?, msg: String) -> Unit,
        onError: (msg: String, code: Int) -> Unit
    ) {
        // Only values are URL-encoded. For example, {"name": "a b"} gives url(path) + "?name=a+b".
        // An empty map still leaves a bare "?" on the end.
        val address = url(path) + query.entries.joinToString("&", "?") {
            it.key + "=" + URLEncoder.encode(it.value, "UTF-8")
        }
        // The file is read off the main thread; call then queues a second worker task for the
        // request itself.
        executor.execute {
            val bytes = try {
                file.readBytes()
            } catch (e: IOException) {
                // A read failure reports code -1 and never contacts the backend.
                main.post { onError("文件读取失败: ${file.name}", -1) }
                return@execute
            }
            call(address, "application/octet-stream", bytes, headers, type, onSuccess, onError)
        }
    }

    private fun <T> call(
        url: String,
        contentType: String,
        body: ByteArray,
        headers: Map<String, String>,
        type: Type,
        onSuccess: (data: T?, msg: String) -> Unit,
        onError: (msg: String, code: Int) -> Unit
    ) {
        // The token is read on the caller's thread when the call is made, so a logout after this
        // point does not stop it from being sent.
        val token = YouMiApplication.loginData?.token
        executor.execute {
            // The outcome is built as a closure on the worker, so network and parsing stay off the
            // main thread. An IOException (connection or timeout) becomes NO_NETWORK, and a
            // RuntimeException from parsing (a non-JSON body or a wrong shape) becomes -1.
            val result: () -> Unit = try {
                val envelope = JsonParser.parseString(send(url, token, contentType, body, headers)).asJsonObject
                // A missing code counts as -1, so the response is treated as an error.
                val code = envelope.get("code")?.asInt ?: -1
                // A missing or JSON-null msg becomes "".
                val msg = envelope.get("msg")?.takeUnless { it.isJsonNull }?.asString ?: ""
                if (code == 0) {
                    val data: JsonElement? = envelope.get("data")
                    // A missing or null data still succeeds with null, so every onSuccess must
                    // accept a null bean.
                    val bean: T? = if (data == null || data.isJsonNull) null else gson.fromJson(data, type)
                    ({ onSuccess(bean, msg) })
                } else {
                    ({ onError(msg, code) })
                }
            } catch (e: IOException) {
                ({ onError("网络连接失败", NO_NETWORK) })
            } catch (e: RuntimeException) {
                ({ onError("数据解析失败", -1) })
            }
            // Exactly one closure is posted per request.
            main.post(result)
        }
    }

    /**
     * Returns the body text for any HTTP status, so an error envelope still reaches call's code
     * check.
     */
    private fun send(url: String, token: String?, contentType: String, body: ByteArray, headers: Map<String, String>): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            // Gives up after 10 s while connecting or 20 s while waiting for data; the resulting
            // IOException is reported as NO_NETWORK.
            connection.connectTimeout = 10_000
            connection.readTimeout = 20_000
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", contentType)
            if (token != null) connection.setRequestProperty("token", token)
            // These are set after the token, so a "token" entry in headers replaces it.
            headers.forEach { (key, value) -> connection.setRequestProperty(key, value) }
            connection.outputStream.use { it.write(body) }
            // From status 400 up the error stream is read instead, e.g. a 500 that still carries a
            // JSON envelope.
            val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
            return stream.bufferedReader(Charsets.UTF_8).use { it.readText() }
        } finally {
            // Runs in finally, so the connection is released on failure too.
            connection.disconnect()
        }
    }
}
