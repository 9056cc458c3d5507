/*
 * Downloads one URL per call on a fresh thread, which is already started when returned, and writes
 * it into a folder. Progress, success and failure are all posted to the listener through a
 * main-thread handler.
 */
package com.selnotro.zhankebao.http.download

import android.os.Handler
import android.os.Looper
import java.io.File
import java.net.URL

/** Downloads files into a folder, off the main thread. */
class DownloadManager private constructor() {

    private val main = Handler(Looper.getMainLooper())

    /** Saves [url] into [saveDir] under its own name; the returned thread does the work. */
    fun download(url: String, saveDir: String, listener: DownloadListener): Thread = Thread {
        try {
            // The name is the part after the last '/': ".../a/b.apk" gives "b.apk", and a URL
            // ending in '/' gives "download". A file of that name is overwritten.
            val file = File(saveDir, url.substringAfterLast('/').ifEmpty { "download" })
            val connection = URL(url).openConnection()
            // This is -1 when the server sends no length, and it is passed on as max unchanged.
            val max = connection.contentLengthLong
            connection.getInputStream().use { input ->
                file.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    var done = 0L
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        output.write(buffer, 0, n)
                        done += n
                        // Copied into a val so each posted lambda keeps the count of its own
                        // chunk.
                        val progress = done
                        // One post per read, each read being at most 8192 bytes.
                        main.post { listener.onProgress(progress, max) }
                    }
                }
            }
            main.post { listener.onSuccess(file.path) }
        } catch (e: Exception) {
            // Any exception, such as a bad URL or a missing folder, ends in onFail, and onSuccess
            // is then not posted.
            main.post { listener.onFail(e.message ?: "下载失败") }
        }
    }.apply { start() }

    companion object {
        /**
         * The single shared instance; the constructor is private.
         */
        val instance = DownloadManager()
    }
}
