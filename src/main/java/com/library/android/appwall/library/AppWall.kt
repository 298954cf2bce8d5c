package com.library.android.appwall.library

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.library.android.appwall.library.dependencies.ApiDependencies
import com.library.android.appwall.library.dependencies.LocalAppRepository
import com.library.android.appwall.library.model.App

/**
 * Fetches the app list from url and keeps the apps that are not installed; observers learn true
 * once it is ready, false when the fetch failed.
 */
object AppWall {
    var url = ""
        private set

    var apps: List<App> = listOf()
        private set

    private val ready = MutableLiveData<Boolean>()

    fun initialize(url: String, context: Context) {
        this.url = url
        val localAppRepository = LocalAppRepository(context)
        ApiDependencies().fetchData { _, _, result ->
            // An answer for an earlier url is dropped
            if (url == this.url) {
                result.fold({ list ->
                    apps = list.filter { !localAppRepository.isAppInstall(it.packageId) }
                    ready.postValue(true)
                }, { ready.postValue(false) })
            }
        }
    }

    fun observerWhenReadyForUse(owner: LifecycleOwner, action: (Boolean) -> Unit) =
        ready.observe(owner, Observer { action(it) })

    fun getNumberOfNewItem() = apps.count { it.isNew }
}
