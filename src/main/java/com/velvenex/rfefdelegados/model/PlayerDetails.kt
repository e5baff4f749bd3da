/*
 * Player profile decoded by Gson from Spanish JSON keys; formattedName builds a display name once
 * and caches it in a body field that equals, hashCode and copy ignore.
 */
package com.velvenex.rfefdelegados.model

import com.google.gson.annotations.SerializedName

data class PlayerDetails(
    @SerializedName("id") val identifier: String?,
    @SerializedName("nombre") val unformattedName: String,
    @SerializedName("clase") val unformattedPlayerClass: String?,
    @SerializedName("url_foto") val image: String?,
    @SerializedName("fecha_nacimiento") val unformattedBirthDate: String?,
    @SerializedName("apodo") val nickName: String?,
    @SerializedName("altura_jugador") val playerHeight: String?,
    @SerializedName("peso_jugador") val playerWeight: String?,
    @SerializedName("estadisticas") val stats: List<PlayerStat>?,
    @SerializedName("sanciones") val sanctions: List<PlayerSanction>?,
    @SerializedName("datos_equipos") val teams: List<Any>?
) {
    // Cached values to avoid processing already processed data.
    private var formattedNameCache: String? = null
    /**
     * Declared for caching like the name cache but never read or written.
     */
    private var formattedBirthDate: String? = null
    private var formattedPlayerClass: String? = null

    /**
     * For example "PEREZ,JUAN" becomes "PEREZ, JUAN" and then "Perez, Juan"; the second replace
     * collapses ",  " from input that was already spaced. Words containing "." or "'" only get
     * their first letter uppercased.
     */
    val formattedName: String
        get() = formattedNameCache
            ?: unformattedName
                .replace(",", ", ")
                .replace(",  ", ", ")
                .stripHtml()
                .formatPlayerName()
                .also { formattedNameCache = it }
                ?: unformattedName
}
