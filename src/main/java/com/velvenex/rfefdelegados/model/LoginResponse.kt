/*
 * Carries a login reply: the user, the club and team ids, integer role flags, and lists of club
 * teams, matches and delegates.
 */
package com.velvenex.rfefdelegados.model

data class LoginResponse(
    val usuario: User?,
    val urlUsuario: String?,
    val idEquipo: String?,
    val idClub: String?,
    private val status: String?,
    val error: String?,
    val isDelegado: Int?,
    val isGestor: Int?,
    val listEquiposClub: List<TeamInfo>?,
    val listPartidos: List<Match>?,
    val listParAutorizados: List<Match>?,
    val listDelegados: List<Referee>?,
    val nombreClub: String?,
    val urlClub: String?) {

    /**
     * Success needs both a case-insensitive "ok" status and a non-null user; a null status fails.
     */
    fun isLoginOk(): Boolean
        = status?.lowercase() == "ok" && usuario != null
}
