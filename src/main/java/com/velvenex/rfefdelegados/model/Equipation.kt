/*
 * Holds one kit's colour fields as text and turns the shirt, pants and socks values into lists of
 * Android colour ints on first read. Each getter caches its list in a private field, so later
 * reads skip parsing.
 */
package com.velvenex.rfefdelegados.model

import android.graphics.Color

data class Equipation(
    val idEquipacion:String?,
    val tipoEquipacion:String?,
    val tipoCamiseta:String?,
    val colorCam1:String?,
    val colorCam2:String?,
    val colorPantalon:String?,
    val colorMeidas:String?) {

    private var formattedShirtColors: List<Int>? = null
    private var formattedPantsColors: List<Int>? = null
    private var formattedSocksColors: List<Int>? = null

    val shirtColors: List<Int>? get() {
        if (formattedShirtColors != null)
            return formattedShirtColors

        // The two shirt fields are joined with "/" because each may hold several slash-separated
        // colours; empty pieces from null fields are dropped, so "#FF0000" with a null second
        // field yields one colour. Color.parseColor throws on any text it cannot read.
        formattedShirtColors = "${colorCam1  ?: ""}/${colorCam2  ?: ""}".split("/").mapNotNull {
            if (it != "") Color.parseColor(it) else null
        }


        return formattedShirtColors
    }
    val pantsColors: List<Int>? get() {
        if (formattedPantsColors != null)
            return formattedPantsColors

        // When colorPantalon is null the cache stays null, so this returns null and checks again
        // on the next read.
        colorPantalon?.apply {
            formattedPantsColors = split("/").mapNotNull {
                if (it != "") Color.parseColor(it) else null
            }
        }

        return formattedPantsColors
    }
    val socksColors: List<Int>? get() {
        if (formattedSocksColors != null)
            return formattedSocksColors

        colorMeidas?.apply {
            formattedSocksColors = split("/").mapNotNull {
                if (it != "") Color.parseColor(it) else null
            }
        }

        return formattedSocksColors
    }
}
