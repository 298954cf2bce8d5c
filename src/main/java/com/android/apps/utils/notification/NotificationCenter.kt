/*
 * Process-wide publish/subscribe hub keyed by Int. add lazily creates one PublishSubject per key
 * and subscribes the callback. notify pushes values to that key's current subscribers.
 */
package com.android.apps.utils.notification

import android.util.SparseArray

import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

class NotificationCenter {

    companion object {
        private var instance: NotificationCenter? = null

        val default: NotificationCenter
            get() = instance ?: synchronized(NotificationCenter::class.java) {
                instance ?: NotificationCenter().also { instance = it }
            }
    }

    private val observers = SparseArray<PublishSubject<Any?>>()

    fun <T> add(key: Int, target: (T) -> Unit): Disposable = observers[key].let { o ->
        @Suppress("UNCHECKED_CAST")
        (o
            ?: PublishSubject.create<Any?>()
                .also {
                    observers.put(key, it)
                }).subscribe { target.invoke(it as T) }
    }

    fun <T : Any> notify(key: Int, value: T) {
        // Values sent before any add for the key are dropped, since PublishSubject replays
        // nothing.
        observers[key]?.onNext(value)
    }
}
