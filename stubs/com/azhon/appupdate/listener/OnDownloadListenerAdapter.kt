// Stand-in for the azhon app-update library (com.azhon.appupdate), not the real library: the
// progress callbacks DownloadManager calls on the main thread.
package com.azhon.appupdate.listener

open class OnDownloadListenerAdapter {
    /** The download has begun. */
    open fun start() {}

    /** [progress] of [max] bytes have arrived. */
    open fun downloading(max: Int, progress: Int) {}
}
