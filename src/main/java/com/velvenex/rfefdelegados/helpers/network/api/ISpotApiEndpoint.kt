/*
 * Declares the push registration call for Retrofit: addUser posts a form-encoded body and returns
 * an RxJava2 Observable of ISpotAddUserResponse. create builds it on the given OkHttpClient, with
 * the base URL taken from the shared "rfef.api.host" property plus "/ws/".
 */
package com.velvenex.rfefdelegados.helpers.network.api

import com.velvenex.rfefdelegados.model.ISpotAddUserResponse

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.Retrofit

import io.reactivex.Observable

import okhttp3.OkHttpClient

interface ISpotApiEndpoint {

    /**
     * The parameters map to the form keys pid, sistem and token; Retrofit leaves a null argument
     * out of the form body instead of sending an empty value.
     */
    @POST("adduser")
    @FormUrlEncoded
    fun addUser(
        @Field("pid") appId: String?,
        @Field("sistem") platform: String?,
        @Field("token") registerToken: String?
    ): Observable<ISpotAddUserResponse>

    companion object {

        fun create(client: OkHttpClient): ISpotApiEndpoint {
            return Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(System.getProperty("rfef.api.host", "https://push.example") + "/ws/")
                .client(client)
                .build()
                .create(ISpotApiEndpoint::class.java)
        }
    }
}
