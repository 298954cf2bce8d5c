/*
 * Defines a Realm-stored named playlist that holds a list of videos and gets a random UUID id and
 * the current time when it is built. The add, rename and remove methods check the object's Realm.
 * When it is outside a transaction, each opens one, calls itself again to do the change inside it,
 * and commits. The two lookups query RealmVideo across the whole Realm, using a title taken from
 * this playlist's own list.
 */
package com.android.apps.realm.models

import com.android.apps.content.VideoModel
import io.realm.RealmList
import io.realm.RealmObject
import java.util.Calendar
import java.util.Date
import java.util.UUID

open class RealmPlaylist : RealmObject() {
    var name : String = ""
    var videoList : RealmList<RealmVideo> = RealmList()
    var id : String = ""
    var date : Date? =null


    /**
     * This runs for every instance, so each new playlist gets its own id and creation time without
     * the caller setting them.
     */
    init {
        val uuid = UUID.randomUUID().toString()
        val calendar = Calendar.getInstance()
        id = uuid
        date = calendar.time
    }

    fun addToPlaylist(realmVideo: RealmVideo){
        // A managed playlist outside a transaction opens one and runs the call again inside it;
        // an unmanaged one (realm is null) changes its own fields directly
        if(realm?.isInTransaction == false) { realm?.beginTransaction()
            addToPlaylist(realmVideo)
            realm?.commitTransaction()
        }
        else{
            // A video already listed with the same uri and title is not added again.
            if(!videoList.any { it.uri == realmVideo.uri && it.title == realmVideo.title}){
                videoList.add(realmVideo)
            }
        }
    }

    fun addAllToPlaylist(videoList: List<RealmVideo>){
        if(realm?.isInTransaction == false) { realm?.beginTransaction()
            addAllToPlaylist(videoList)
            realm?.commitTransaction()
        }
        else{
            videoList.forEach{
                // Only uri is compared here. Repeats within the input list are also skipped,
                // because each check sees the items added before it.
                if(!this.videoList.any { video -> video.uri == it.uri}){
                    this.videoList.add(it)
                }
            }
        }
    }

    fun rename(newName : String){
        if(realm?.isInTransaction == false) { realm?.beginTransaction()
            rename(newName)
            realm?.commitTransaction()
        }
        else{
            name = newName
        }
    }

    fun removeVideoByVideoModel(video: VideoModel) {
        if(realm?.isInTransaction == false) {
            realm?.beginTransaction()
            removeVideoByVideoModel(video)
            realm?.commitTransaction()
        }
        else{
            val list = videoList
            val entity = list.firstOrNull {
                it.uri == video.uri &&
                        it.title == video.title
            }
            // Only the first entry matching both uri and title is removed, and no match leaves the
            // list unchanged.
            entity?.let { list.remove(entity) }
        }
    }
    fun findVideoByNameAndSize(name : String?, size: Int?): RealmVideo?{
        // The query runs over every RealmVideo in the Realm, not just this list. Its values come
        // from the first listed video with that title and the first with that size, and each is
        // null when none matches.
        return realm.where(RealmVideo::class.java).beginGroup().equalTo("title",videoList.firstOrNull{it.title == name}?.title
            ).and().notEqualTo("size", videoList.firstOrNull{it.size==size}?.size).endGroup().findFirst()
    }

    fun updateSizeVideoByName(name : String?, size: Int?){
        getRealm().executeTransaction {
            // Only the first matching RealmVideo is updated, and a null result means nothing is
            // set.
            val result = it.where(RealmVideo::class.java).equalTo("title",videoList.firstOrNull{it.title == name}?.title).findFirst()
            result?.size = size
        }
    }


    companion object {
        /**
         * Returns an unmanaged playlist, so its methods change fields directly without a
         * transaction.
         */
        fun create(name : String) : RealmPlaylist{
            val obj = RealmPlaylist()
            obj.name = name
            return obj
        }
    }




}
