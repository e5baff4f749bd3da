package com.velvenex.rfefdelegados.helpers.network.api

import com.velvenex.rfefdelegados.model.UpdatesResponse

import d.a.a.h
import d.c.f
import d.s

import io.b.e_2

import okhttp3.x

interface UpdatesApiEndpoint {

    /**
     * The only GET among the endpoints; it takes no parameters.
     */
    @f(a = "jsonApps")
    fun getApps(): e_2<UpdatesResponse>

    companion object {

        fun create(client: x): UpdatesApiEndpoint {
            return s.a_2()
                .a(h.a())
                .a(d.b.a.a_2.a())
                .a("https://updates.example/")
                .a(client)
                .a()
                .a(UpdatesApiEndpoint::class.java)
        }
    }
}
