/*
 * Reply wrapper for player details under the key "datos"; it is ok when status is "ok" in any case
 * and a player is present.
 */
package com.velvenex.rfefdelegados.model

import com.google.gson.annotations.SerializedName

data class PlayerDetailsResponse(
    val status: String,
    val error: String?,
    @SerializedName("datos")
    val player: PlayerDetails?
) {
    fun isResponseOk(): Boolean =
        status.lowercase() == "ok" && player != null
}
