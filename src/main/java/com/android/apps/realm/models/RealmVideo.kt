/*
 * Defines a Realm-stored video entry with title, uri, size and duration. Its factory sets every
 * field except size, which stays 0.
 */
package com.android.apps.realm.models

import io.realm.RealmObject

open class RealmVideo : RealmObject() {

    var title : String? = ""
    var uri : String? = ""
    var size : Int?  = 0
    var duration: Long = 0



    companion object {
        fun create(title : String?, uri: String?, duration: Long) : RealmVideo {
            val obj = RealmVideo()
            obj.title = title
            obj.uri = uri
            obj.duration = duration
            return obj
        }
    }
}
