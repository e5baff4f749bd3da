package com.velvenex.rfefdelegados.helpers.network.api

import com.velvenex.rfefdelegados.model.PlayerDetailsResponse

import d.a.a.h
import d.c.c_2
import d.c.e
import d.c.i
import d.c.o
import d.s

import io.b.e_2

import okhttp3.x

interface SquadApiEndpoint {

    /**
     * Form-encoded POST; the caller supplies the User-Agent header on every call.
     */
    @o(a = "playerDni")
    @e
    fun getPlayerByDni(
        @i(a = "User-Agent") userAgent: String,
        @c_2(a = "param_id_dni") dni: String
    ): e_2<PlayerDetailsResponse>

    companion object {

        // Each endpoint builds its own client over the shared HTTP client, differing only in base
        // URL.
        fun create(client: x): SquadApiEndpoint {
            return s.a_2()
                .a(h.a())
                .a(d.b.a.a_2.a())
                .a("https://squad.example/fenix/xyz33/")
                .a(client)
                .a()
                .a(SquadApiEndpoint::class.java)
        }
    }
}
