package com.velvenex.rfefdelegados.helpers.network.api

import com.velvenex.rfefdelegados.model.AddUserResponse

import d.a.a.h
import d.c.c_2
import d.c.e
import d.c.o
import d.s

import io.b.e_2

import okhttp3.x

interface ISpotApiEndpoint {

    /**
     * Form-encoded, so the three values go as form fields named pid, sistem and token.
     */
    @o(a = "adduser")
    @e
    fun addUser(
        @c_2(a = "pid") plataform: String?,
        @c_2(a = "sistem") systemId: String?,
        @c_2(a = "token") registerToken: String?
    ): e_2<AddUserResponse>

    companion object {

        fun create(client: x): ISpotApiEndpoint {
            return s.a_2()
                .a(h.a())
                .a(d.b.a.a_2.a())
                .a("https://push.example/ws/")
                .a(client)
                .a()
                .a(ISpotApiEndpoint::class.java)
        }
    }
}
