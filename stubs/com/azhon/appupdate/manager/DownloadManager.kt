// Stand-in for the azhon app-update library (com.azhon.appupdate), not the real library.
// download() really fetches apkUrl with HttpURLConnection on a background thread into a file
// named apkName in the activity's external files dir (or its cache dir), reporting start() and
// downloading(max, progress) on the main thread. It shows no notification or toast and does not
// launch the installer (smallIcon, jumpInstallPage, showNotification and showBgdToast are only
// kept); a failure is only logged.
package com.azhon.appupdate.manager

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.azhon.appupdate.listener.OnDownloadListenerAdapter
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

class DownloadManager private constructor(builder: Builder) {
    private val activity = builder.activity
    private val apkUrl = builder.apkUrl
    private val apkName = builder.apkName
    private val listener = builder.listener
    private val mainHandler = Handler(Looper.getMainLooper())

    @Volatile
    private var running = false

    class Builder(internal val activity: Activity) {
        internal var apkUrl = ""
        internal var apkName = "update.apk"
        internal var smallIcon = 0
        internal var jumpInstallPage = false
        internal var showNotification = false
        internal var showBgdToast = false
        internal var listener: OnDownloadListenerAdapter? = null

        fun apkUrl(url: String): Builder = apply { apkUrl = url }
        fun apkName(name: String): Builder = apply { apkName = name }
        fun smallIcon(icon: Int): Builder = apply { smallIcon = icon }
        fun jumpInstallPage(jump: Boolean): Builder = apply { jumpInstallPage = jump }
        fun showNotification(show: Boolean): Builder = apply { showNotification = show }
        fun showBgdToast(show: Boolean): Builder = apply { showBgdToast = show }
        fun onDownloadListener(l: OnDownloadListenerAdapter): Builder = apply { listener = l }
        fun build(): DownloadManager = DownloadManager(this)
    }

    /** Starts the download unless one is already running. */
    fun download() {
        if (running) return
        running = true
        Thread {
            try {
                fetch()
            } catch (e: Exception) {
                Log.e("DownloadManager", "download of $apkUrl failed", e)
            } finally {
                running = false
            }
        }.start()
    }

    private fun fetch() {
        val dir = activity.getExternalFilesDir(null) ?: activity.cacheDir
        val target = File(dir, apkName)
        val conn = URL(apkUrl).openConnection() as HttpURLConnection
        try {
            if (conn.responseCode !in 200..299) error("HTTP ${conn.responseCode}")
            val max = conn.contentLength
            post { it.start() }
            var done = 0
            var lastPercent = -1
            conn.inputStream.use { input ->
                target.outputStream().use { output ->
                    val buf = ByteArray(8192)
                    while (true) {
                        val n = input.read(buf)
                        if (n < 0) break
                        output.write(buf, 0, n)
                        done += n
                        // Report at each whole percent (or only at the end when the size is unknown).
                        val percent = if (max > 0) (done.toLong() * 100 / max).toInt() else -1
                        if (percent != lastPercent) {
                            lastPercent = percent
                            val progress = done
                            post { it.downloading(max, progress) }
                        }
                    }
                }
            }
            if (max <= 0) post { it.downloading(done, done) }
            Log.i("DownloadManager", "downloaded $apkUrl to $target")
        } finally {
            conn.disconnect()
        }
    }

    private fun post(call: (OnDownloadListenerAdapter) -> Unit) {
        val l = listener ?: return
        mainHandler.post { call(l) }
    }
}
