/*
 * Holds a match reply decoded by Gson: status, error, the match under the JSON key "partido", Int
 * limits such as minTitulares, and several LineupPlayer lists.
 */
package com.velvenex.rfefdelegados.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class MatchResponse(
    val status: String?,
    val error: String?,
    @SerializedName("partido") val match: Match?,
    val isPosible: Boolean?,
    val minTitulares: Int?,
    val maxTitulares: Int?,
    val maxSuplentes: Int?,
    val maxDorsalTitu: Int?,
    val minDorsalTitu: Int?,
    val maxDorsalSup: Int?,
    val minDorsalSup: Int?,
    val listAfiEqui: MutableList<LineupPlayer>?,
    val listAfiEquiStaff: List<LineupPlayer>?,
    val listAfiClub: MutableList<LineupPlayer>?,
    val listAfiClubStaff: MutableList<LineupPlayer>?,
    var listAfiResult: MutableList<LineupPlayer>?,
    var listAfiResultStaff: MutableList<LineupPlayer>?,
    val listEquipaciones: List<Equipation>?
) {
    /**
     * The reply is ok only when status equals "ok" in any case and a match is present; a null
     * status gives false.
     */
    fun isResponseOk(): Boolean =
        status != null && status.lowercase() == "ok" && match != null

    fun deepCopy(): MatchResponse {
        // Round-trips through JSON so every list in the result is a new instance, unlike the
        // shallow data-class copy().
        val jsonString = Gson().toJson(this, MatchResponse::class.java)
        return Gson().fromJson(jsonString, MatchResponse::class.java)
    }
}
