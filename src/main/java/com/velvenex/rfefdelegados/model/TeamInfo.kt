/*
 * Describes a team by division, club and names; only isSala is non-nullable.
 */
package com.velvenex.rfefdelegados.model

class TeamInfo (
    val division: String?,
    val club: String?,
    val equipo: String?,
    val isSala: Int,
    private val idDivision: String?,
    val nombre: String?,
    private val nombreCorto: String?
)
