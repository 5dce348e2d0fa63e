/*
 * Runs each blocking HTTP call on its own new thread and delivers the result to the callback on
 * the main looper. Every entry point goes through request, which turns any exception into a null
 * result and posts the callback once. downloadWithProgress also posts one progress call per chunk
 * before that. Because the Thread is returned, a caller can interrupt a download.
 */
package com.mvvm.http

import android.os.*
import java.io.File
import java.net.*
import kotlin.concurrent.thread

class HttpHelper {
    fun doGet(url: String, callback: (String?) -> Unit) = request(callback) { URL(url).readText() }

    /**
     * A failed post reaches the callback as an empty string, never null; only the values are
     * URL-encoded, not the keys.
     */
    fun doPost(url: String, params: Map<String, String>, callback: (String) -> Unit) = request({ callback(it ?: "") }) {
        val c = URL(url).openConnection()
        c.doOutput = true
        c.getOutputStream().write(params.entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") }.toByteArray())
        c.getInputStream().reader().readText()
    }

    fun download(url: String, file: File, callback: (File?) -> Unit) =
        downloadWithProgress(url, file) { failed, _, _, file -> if (failed || file != null) callback(file) }

    fun downloadWithProgress(url: String, file: File, callback: (Boolean, Long, Long, File?) -> Unit) =
        request({ callback(it == null, file.length(), file.length(), it) }) {
            val c = URL(url).openConnection()
            val buffer = ByteArray(65536)
            file.outputStream().use { output ->
                generateSequence { c.getInputStream().read(buffer).takeIf { it >= 0 } }.forEach {
                    // This is checked once per 64 KiB read, so interrupting the thread stops the
                    // copy and ends in the failed final call.
                    if (Thread.interrupted()) throw InterruptedException()
                    output.write(buffer, 0, it)
                    val progress = file.length()
                    post { callback(false, progress, c.contentLengthLong, null) }
                }
            }
            file
        }

    private fun <T> request(callback: (T?) -> Unit, work: () -> T) = thread {
        val result = try { work() } catch (e: Exception) { null }
        post { callback(result) }
    }

    private fun post(r: () -> Unit) = Handler(Looper.getMainLooper()).post(r)

    companion object {
        private val helper = HttpHelper()
        fun getInstance() = helper
    }
}
