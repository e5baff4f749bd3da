/*
 * Holds a user's identifiers, name parts, email, tokens, session id, URL and FenixAuth data.
 */
package com.velvenex.rfefdelegados.model

/**
 * All fields are nullable and default to null, so any subset may be supplied.
 */
data class User(
    val idUserFenix: String? = null,
    val userDescripcion: String? = null,
    val userName: String? = null,
    val idAfiliadoFenix: String? = null,
    val nombreCompleto: String? = null,
    val email: String? = null,
    val tokenSSO: String? = null,
    val idSesion: String? = null,
    val tokenSerie: String? = null,
    val nombre: String? = null,
    val pApellido: String? = null,
    val sApellido: String? = null,
    val urlUsuario: String? = null,
    val fenixAuth: FenixAuth? = null
)
