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

import d.a.a.h
import d.c.a_2
import d.c.o
import d.s

import io.b.e_2

import okhttp3.x

/**
 * Every call here is a POST whose object is sent as the JSON body, relative to the base URL set in
 * create.
 */
interface FootballApiEndpoint {

    @o(a = "loginDelegado")
    fun login(@a_2 request: LoginRequest): e_2<LoginResponse>

    @o(a = "autorizarDelegado")
    fun authorizeDelegate(@a_2 request: AuthorizeRequest): e_2<BaseResponse>

    @o(a = "datosPartidoDelegado")
    fun getMatchData(@a_2 request: MatchDataRequest): e_2<MatchResponse>

    @o(a = "saveAlineacionDelegado")
    fun saveLineup(@a_2 request: LineupRequest): e_2<BaseResponse>

    /**
     * Delegate data, match data and match reports all reuse MatchDataRequest, so one request shape
     * serves three endpoints.
     */
    @o(a = "datosDelegado")
    fun getDelegateData(@a_2 request: MatchDataRequest): e_2<DelegadosResponse>

    @o(a = "actasDelegado")
    fun getMatchActs(@a_2 request: MatchDataRequest): e_2<MatchReportsResponse>

    companion object {

        // The base URL ends with a slash so the relative paths above resolve beneath it rather
        // than replacing its last segment.
        fun create(client: x): FootballApiEndpoint {
            return s.a_2()
                .a(h.a())
                .a(d.b.a.a_2.a())
                .a("https://federation.example/Sanciones/rest/serviceActas/")
                .a(client)
                .a()
                .a(FootballApiEndpoint::class.java)
        }
    }
}
