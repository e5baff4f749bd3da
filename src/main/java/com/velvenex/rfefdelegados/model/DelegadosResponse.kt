/*
 * Server reply carrying a status, an error message and the list of referees; isOk reads status
 * case-insensitively.
 */
package com.velvenex.rfefdelegados.model

class DelegadosResponse {

    private var status: String? = null
    val error: String? = null
    val listDelegados: MutableList<Referee> = mutableListOf()

    val isOk: Boolean
        get() = if (status != null) "ok" == status!!.toLowerCase() else false

}
