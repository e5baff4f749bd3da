/*
 * One sanction entry decoded by Gson, with article, punishment, reason and licence type. The four
 * private body fields lie outside the constructor, so equals, hashCode and copy ignore them.
 */
package com.velvenex.rfefdelegados.model

import com.google.gson.annotations.SerializedName

data class PlayerSanction(
    @SerializedName("articulo") val article: String?,
    @SerializedName("castigo") val punishment: String?,
    @SerializedName("motivo") val reason: String?,
    @SerializedName("tipo_licencia") val licenseType: String?,
    @SerializedName("id") val identifier: String?,
    @SerializedName("nombre") val unformattedName: String?,
    @SerializedName("imagen") val image: String?,
) {
    private var formattedName: String? = null
    private var teamId: String? = null
    private var teamImage: String? = null
    private var teamName: String? = null
}
