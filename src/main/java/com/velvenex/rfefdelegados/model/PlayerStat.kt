/*
 * Per-competition stats for a player: goals and card counts decoded by Gson, with the competition
 * name formatted on demand.
 */
package com.velvenex.rfefdelegados.model

import com.google.gson.annotations.SerializedName

data class PlayerStat(
    @SerializedName("nombre_competicion") val unformattedName: String,
    @SerializedName("goles") val goals: Int,
    @SerializedName("amarillas") val yellowCards: Int,
    @SerializedName("dobles_amarillas") val doubleYellowCards: Int,
    @SerializedName("rojas") val redCards: Int
) {
    private var formattedNameCache: String? = null

    /**
     * Formats the same way as PlayerDetails.formattedName, so "LIGA,TERCERA" becomes "Liga,
     * Tercera", and caches the result on first read.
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
