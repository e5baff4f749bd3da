/*
 * Declares the federation's delegate calls for Retrofit. Each call POSTs its request object as a
 * Gson-serialized JSON body and returns an RxJava2 Observable of the parsed response, so nothing
 * runs until it is subscribed. getMatchData, getDelegateData and getMatchReports all take a
 * MatchDataRequest and differ only in path and response type. create builds the implementation on
 * the caller's OkHttpClient.
 */
package com.velvenex.rfefdelegados.helpers.network.api

import com.velvenex.rfefdelegados.helpers.network.request.AuthorizeRequest
import com.velvenex.rfefdelegados.helpers.network.request.LineupRequest
import com.velvenex.rfefdelegados.helpers.network.request.LoginRequest
import com.velvenex.rfefdelegados.helpers.network.request.MatchDataRequest
import com.velvenex.rfefdelegados.model.BaseResponse
import com.velvenex.rfefdelegados.model.DelegadosResponse
import com.velvenex.rfefdelegados.model.LoginResponse
import com.velvenex.rfefdelegados.model.MatchReportsResponse
import com.velvenex.rfefdelegados.model.MatchResponse

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.Retrofit

import io.reactivex.Observable

import okhttp3.OkHttpClient

interface FootballApiEndpoint {

    @POST("loginDelegado")
    fun login(@Body request: LoginRequest): Observable<LoginResponse>

    @POST("autorizarDelegado")
    fun authorizeDelegate(@Body request: AuthorizeRequest): Observable<BaseResponse>

    @POST("datosPartidoDelegado")
    fun getMatchData(@Body request: MatchDataRequest): Observable<MatchResponse>

    @POST("saveAlineacionDelegado")
    fun saveLineup(@Body request: LineupRequest): Observable<BaseResponse>

    @POST("datosDelegado")
    fun getDelegateData(@Body request: MatchDataRequest): Observable<DelegadosResponse>

    @POST("actasDelegado")
    fun getMatchReports(@Body request: MatchDataRequest): Observable<MatchReportsResponse>

    companion object {

        fun create(client: OkHttpClient): FootballApiEndpoint {
            // The host comes from the system property "rfef.api.host", else a default. The
            // relative @POST paths resolve under the resulting base, so with a host H login posts
            // to H/Sanciones/rest/serviceActas/loginDelegado. The same property key is read by
            // every endpoint here.
            return Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(System.getProperty("rfef.api.host", "https://federation.example") + "/Sanciones/rest/serviceActas/")
                .client(client)
                .build()
                .create(FootballApiEndpoint::class.java)
        }
    }
}
