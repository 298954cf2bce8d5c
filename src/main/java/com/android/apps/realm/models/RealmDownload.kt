/*
 * Defines a Realm-stored download record with id, title, url, size, duration, two byte counters
 * kept as text and an integer progress. A factory fills a new unmanaged instance from possibly
 * missing values.
 */
package com.android.apps.realm.models

import io.realm.RealmObject

open class RealmDownload : RealmObject() {

    var id : Int? = 0
    var title : String? = ""
    var url : String? = ""
    var size : Int? = 0
    var duration : Long = 0
    var bytesCurrent :String = "waiting"
    var bytesTotal : String = "waiting"


    var progress : Int = 0

    companion object {
        /**
         * id, name, url and size are stored as given, so a null argument leaves null in the field.
         */
        fun create(id: Int?, name: String?, url: String?, size: Int?, duration: Long, bytesCurrent: String?, bytesTotal: String?, progress : Int?) : RealmDownload {
            val obj = RealmDownload()
            obj.id = id
            obj.title = name
            obj.url = url
            obj.size = size
            obj.duration = duration
            // Missing values keep the defaults
            obj.bytesCurrent = bytesCurrent ?: obj.bytesCurrent
            obj.bytesTotal = bytesTotal ?: obj.bytesTotal
            obj.progress = progress ?: obj.progress
            return obj
        }
    }

}
