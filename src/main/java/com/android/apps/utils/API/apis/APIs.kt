/*
 * Builds the Retrofit video service lazily. The first read of videoService creates it from
 * baseUrl, parses JSON with Gson, runs calls on the io scheduler and caches the result. Changing
 * baseUrl drops that cache, so the next read uses the new address.
 */
package com.android.apps.utils.API.apis

import com.android.apps.model.Hits
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

object APIs {
    /**
     * The video API's base url; setting it builds the service anew.
     */
    var baseUrl = "https://videos.example/"
        set(value) {
            field = value
            service = null
        }

    var key = "video-player"

    private var service: VideoService? = null

    /**
     * The cached service is returned until baseUrl changes.
     */
    val videoService: VideoService
        get() = service ?: Retrofit.Builder()
            .baseUrl(baseUrl)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(VideoService::class.java)
            .also { service = it }
}

interface VideoService {
    /**
     * Sends q and key as query parameters; key defaults to APIs.key as it is at the moment of the
     * call.
     */
    @GET("api/videos/")
    fun loadVideoFromURL(@Query("q") q: String, @Query("key") key: String = APIs.key): Observable<Hits>
}
