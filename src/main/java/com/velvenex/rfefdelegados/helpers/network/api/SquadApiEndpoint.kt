/*
 * Looks up player details by an identity document number. getPlayerByDni posts that number as a
 * form field and returns an RxJava2 Observable of PlayerDetailsResponse. create builds it on the
 * given OkHttpClient, with the base URL from the "rfef.api.host" property plus "/fenix/xyz33/".
 */
package com.velvenex.rfefdelegados.helpers.network.api

import com.velvenex.rfefdelegados.model.PlayerDetailsResponse

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.Retrofit

import io.reactivex.Observable

import okhttp3.OkHttpClient

interface SquadApiEndpoint {

    /**
     * The caller supplies the User-Agent, which is set as a header on this request only, and the
     * number is sent under the form key param_id_dni.
     */
    @POST("playerDni")
    @FormUrlEncoded
    fun getPlayerByDni(
        @Header("User-Agent") userAgent: String,
        @Field("param_id_dni") dni: String
    ): Observable<PlayerDetailsResponse>

    companion object {

        fun create(client: OkHttpClient): SquadApiEndpoint {
            return Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(System.getProperty("rfef.api.host", "https://squad.example") + "/fenix/xyz33/")
                .client(client)
                .build()
                .create(SquadApiEndpoint::class.java)
        }
    }
}
