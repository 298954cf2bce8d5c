package com.android.apps.extensions

import android.annotation.SuppressLint
import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import com.android.apps.R
import com.android.apps.realm.models.RealmDownload
import com.android.apps.realm.updateRealmDownload
import io.realm.Realm

/**
 * Build with getInstance. downloadVideo must run before cancelDownload because downloadManager and
 * downloadId are set there.
 */
@SuppressLint("StaticFieldLeak")
class Download {
    private lateinit var item: RealmDownload
    private lateinit var activity: Activity
    private lateinit var downloadManager: DownloadManager
    private lateinit var realm: Realm
    private var downloadId: Long = 0

    companion object {
        fun getInstance(item: RealmDownload, activity: Activity, realm: Realm): Download {
            return Download().apply {
                this.item = item
                this.activity = activity
                this.realm = realm
            }
        }
    }

    fun downloadVideo() {
        val uri = Uri.parse(item.url)
        val request = DownloadManager.Request(uri)
        request.setDescription("Downloading....")
        request.setTitle(item.title)
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        // The file is named "<id>.mp4" in the Downloads subfolder, which getAbsolutePathFile finds
        // by the id alone.
        request.setDestinationInExternalPublicDir(
            Environment.DIRECTORY_DOWNLOADS, activity.getString(
                R.string.folder_downloaded
            ) + "/" + item.id.toString() + ".mp4"
        )
        downloadManager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        downloadId = downloadManager.enqueue(request)
        // Polling runs on a worker thread. Realm writes are posted to the UI thread because Realm
        // instances are confined to their thread.
        Thread { saveProgress() }.start()
    }

    // Polls the download manager until the download succeeds or fails, storing progress in Realm
    private fun saveProgress() {
        var isValid = true
        while (isValid) {
            val query = DownloadManager.Query()
            query.setFilterById(downloadId)
            val cursor: Cursor = downloadManager.query(query)
            // A missing row, for example after cancelDownload removes it, ends polling.
            if (!cursor.moveToFirst()) {
                cursor.close()
                break
            }
            val downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
            val length = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
            // On success or failure, the final progress is still written before the loop exits.
            val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
            if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                isValid = false
            }
            // Multiplying by a Long avoids Int overflow. For example, 50,000 of 200,000 bytes
            // gives 25. A size not known yet (-1) or 0 gives 0.
            val progress = if (length > 0) ((downloaded * 100L) / length) else 0L
            activity.runOnUiThread {
                realm.executeTransaction {
                    it.updateRealmDownload(
                        item.title,
                        ByteCountSI(downloaded.toLong()),
                        ByteCountSI(length.toLong()),
                        progress.toInt()
                    )
                }
            }
            cursor.close()
            // One poll every half second, so the UI thread is not flooded with writes
            if (isValid) Thread.sleep(500)
        }
    }

    fun cancelDownload() {
        downloadManager.remove(downloadId)
    }
}
