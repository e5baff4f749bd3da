/*
 * Fetches the app list used for update checks: getApps is a parameterless GET whose JSON is parsed
 * by Gson into UpdatesResponse and delivered as an RxJava2 Observable.
 */
package com.velvenex.rfefdelegados.helpers.network.api

import com.velvenex.rfefdelegados.model.UpdatesResponse

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.Retrofit

import io.reactivex.Observable

import okhttp3.OkHttpClient

interface UpdatesApiEndpoint {

    @GET("jsonApps")
    fun getApps(): Observable<UpdatesResponse>

    companion object {

        fun create(client: OkHttpClient): UpdatesApiEndpoint {
            // The base URL is the "rfef.api.host" property, or a default, followed by "/". With a
            // host H, getApps requests H/jsonApps.
            return Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(System.getProperty("rfef.api.host", "https://updates.example") + "/")
                .client(client)
                .build()
                .create(UpdatesApiEndpoint::class.java)
        }
    }
}
