/*
 * Server reply carrying a status, an error message and the list of match reports; isOk reads
 * status case-insensitively.
 */
package com.velvenex.rfefdelegados.model

class MatchReportsResponse {

    private var status: String? = null
    val error: String? = null
    val listActas: MutableList<MatchReport> = mutableListOf()

    val isOk: Boolean
        get() = if (status != null) "ok" == status!!.toLowerCase() else false

}
