/*
 * Configures the default Realm and adds Realm extension helpers for playlists, download records
 * and saved videos. initializeRealm must run before other code uses Realm.getDefaultInstance().
 * The create and update helpers open no transaction of their own. The delete helpers wrap their
 * work in executeTransaction.
 */
package com.android.apps.realm

import android.content.Context
import com.android.apps.content.VideoModel
import com.android.apps.R
import com.android.apps.realm.models.RealmDownload
import com.android.apps.realm.models.RealmPlaylist
import com.android.apps.realm.models.RealmVideo
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmResults
import kotlin.io.use

fun initializeRealm(context: Context) {
    Realm.init(context)
    // When the stored schema differs from version 2, the database file is deleted rather than
    // migrated, which loses all playlists and downloads.
    val config = RealmConfiguration.Builder()
        .name("video_player.realm")
        .schemaVersion(2)
        .deleteRealmIfMigrationNeeded()
        .build()
    Realm.setDefaultConfiguration(config)

    // Seed the default playlists on first launch
    Realm.getDefaultInstance().use {
        // createObject needs an open write transaction. Opening it before the check keeps the read
        // and the seeding together, and use() closes the instance afterwards.
        it.beginTransaction()
        val playlist = it.getAllPlaylist()
        // Seeding happens only when no playlist exists at all, so if every playlist has been
        // deleted, both defaults come back on the next launch.
        if (playlist.isEmpty()) {
            val myFavoritePlaylist =
                context.getString(R.string.my_favorites)
            it.createPlaylist(myFavoritePlaylist)
            val downloadedPlaylist =
                context.getString(R.string.downloaded)
            it.createPlaylist(downloadedPlaylist)
        }
        it.commitTransaction()
    }
}

/**
 * Must be called inside a write transaction. Names are not checked for uniqueness.
 */
fun Realm.createPlaylist(name: String): RealmPlaylist {
    return this.createObject(RealmPlaylist::class.java)
        .apply {
            this.name = name
        }
}

fun Realm.getPlaylistByName(name: String): RealmPlaylist? {
    // Returns only the first match, or null when none exists.
    return where(RealmPlaylist::class.java).equalTo("name", name).findFirst()
}

fun Realm.getAllPlaylist(): RealmResults<RealmPlaylist> {
    return where(RealmPlaylist::class.java).findAll()
}

fun Realm.removePlaylist(playlist: RealmPlaylist) {
    // Opens its own transaction, so calling it while a transaction is already open fails.
    this.executeTransaction { playlist.deleteFromRealm() }
}

/**
 * The caller must hold a write transaction, because this only creates the object and copies the
 * arguments into it.
 */
fun Realm.createVideoDownload(
    id: Int?,
    name: String?,
    url: String?,
    duration: Long,
    size: Int
): RealmDownload {
    return this.createObject(RealmDownload::class.java).apply {
        this.id = id
        this.title = name
        this.url = url
        this.duration = duration
        this.size = size
    }
}

fun Realm.findRealmDownloadByName(name: String?): RealmDownload? {
    return where(RealmDownload::class.java).equalTo("title", name).findFirst()
}

fun Realm.findAllDownload(): RealmResults<RealmDownload> {
    return where(RealmDownload::class.java)
        .findAll()
}

fun Realm.deleteRealmDownload(item: RealmDownload) {
    // Finds the record again by id. If nothing matches, the transaction commits without changes.
    val result =
        where(RealmDownload::class.java).equalTo("id", item.id).findFirst()
    this.executeTransaction {
        result?.deleteFromRealm()
    }
}

fun Realm.deleteRealmVideoByName(name: String, uri: String) {
    // Both title and uri must match, and only the first match is removed.
    val result = where(RealmVideo::class.java)
        .beginGroup()
        .equalTo("title", name)
        .and()
        .equalTo("uri", uri)
        .endGroup()
        .findFirst()
    this.executeTransaction {
        result?.deleteFromRealm()
    }
}

/**
 * Changes a managed object without opening a transaction, so the caller must already be in one. It
 * does nothing when no title matches.
 */
fun Realm.updateRealmDownload(title: String?, bytesCur: String, bytesTotal: String, progress: Int) {
    this.where(RealmDownload::class.java).equalTo("title", title).findFirst()?.let {
        it.bytesCurrent = bytesCur
        it.bytesTotal = bytesTotal
        it.progress = progress
    }
}

fun Realm.removeVideoFromPlaylist(video: VideoModel, playlistName: String) {
    // Does nothing when no playlist has that name.
    getPlaylistByName(playlistName)?.removeVideoByVideoModel(video)
}
