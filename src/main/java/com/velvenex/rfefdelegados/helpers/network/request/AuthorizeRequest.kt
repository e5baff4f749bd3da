/*
 * Carries the body of the authorizeDelegate call. The setters are the only way to fill it, and
 * Gson serializes the private fields directly.
 */
package com.velvenex.rfefdelegados.helpers.network.request

import com.velvenex.rfefdelegados.model.User

// Field names are the JSON keys of the request body.
class AuthorizeRequest {

    /**
     * Defaults to 0 when setAuthorized is never called. The nullable fields left null are omitted
     * from the JSON by a default Gson.
     */
    private var autorizar: Int = 0
    private var usuario: User? = null
    private var idEquipo: String? = null
    private var idDelegado: String? = null

    fun setAuthorized(authorized: Int) {
        this.autorizar = authorized
    }

    fun setUser(user: User?) {
        this.usuario = user
    }

    fun setTeamId(teamId: String?) {
        this.idEquipo = teamId
    }

    fun setDelegateId(delegateId: String?) {
        this.idDelegado = delegateId
    }
}
