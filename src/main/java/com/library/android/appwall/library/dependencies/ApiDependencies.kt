/*
 * Fetches the app list with a Fuel GET request to AppWall.url. The JSON body is parsed with Gson
 * into a List<App>. The request, the response and the result, either the list or a FuelError, are
 * handed to the caller's handler.
 */
package com.library.android.appwall.library.dependencies

import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.response
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.library.android.appwall.library.AppWall
import com.library.android.appwall.library.model.App

import java.io.Reader

class ApiDependencies {

    fun fetchData(responseHandler: (Request, Response, Result<List<App>, FuelError>) -> Unit) =
        AppWall.url.httpGet().response(
            object : ResponseDeserializable<List<App>> {
                val gson = Gson()
                override fun deserialize(reader: Reader): List<App>? {
                    // The anonymous TypeToken subclass keeps the generic List<App> type, which
                    // plain List::class would lose to erasure.
                    val type = object : TypeToken<List<App>>() {}.type
                    return gson.fromJson(reader, type)
                }
            }, responseHandler
        )
}
