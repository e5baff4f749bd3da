/*
 * Carries the user, match and team id that getMatchData, getDelegateData and getMatchReports send.
 * The fields are filled only through the setters, and a default Gson leaves any still-null field
 * out of the JSON.
 */
package com.velvenex.rfefdelegados.helpers.network.request

import com.velvenex.rfefdelegados.model.Match
import com.velvenex.rfefdelegados.model.User

// Field names are the JSON keys of the request body.
class MatchDataRequest {

    private var usuario: User? = null
    private var partido: Match? = null
    private var idEquipo: String? = null

    fun setMatch(match: Match?) {
        this.partido = match
    }

    fun setUser(user: User?) {
        this.usuario = user
    }

    fun setTeamId(teamId: String?) {
        this.idEquipo = teamId
    }
}
