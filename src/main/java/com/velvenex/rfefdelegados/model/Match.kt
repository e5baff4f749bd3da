/*
 * Holds one match's teams, venue, competition data and date and time text, and is Serializable so
 * it can be passed whole. getDateTime parses the date and time fields into a Date, and
 * getFormattedDate builds on it to render Spanish text.
 */
package com.velvenex.rfefdelegados.model

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class Match(
    val idPartido: String?,
    val urlLocal: String?,
    val urlVis: String?,
    val idEquipoLoc: String?,
    val idEquipoVis: String?,
    val idClubLoc: String?,
    val idClubVis: String?,
    val nombreLoc: String?,
    val nombreVis: String?,
    val estadioNombre: String?,
    val estadioDireccion: String?,
    val fechaPartido: String?,
    var horaPartido: String?,
    val competicion: String?,
    val fase: String?,
    val grupo: String?,
    val jornada: String?,
    val listArbitros: List<Any>?,
    val idFederacionPro: String?,
    val idFederacion: String?,
    val idCompeticion: String?,
    val idTemporada: String?,
    val idModalidad: String?
) : Serializable {
    /**
     * True only when idModalidad equals this exact fixed id string.
     */
    val isPrimaryModality: Boolean get() = idModalidad == "00000000000000C10000000000000002"

    fun getDateTime(): Date {
        // A three-digit time such as "930" becomes "0930" so that HHmm reads 09:30. This rewrites
        // horaPartido itself, and a null time throws here.
        if (horaPartido!!.length == 3) {
            horaPartido = "0$horaPartido"
        }

        val dateFormatter = SimpleDateFormat("dd/MM/yyyy HHmm", Locale("es", "ES"))

        // The text must match "dd/MM/yyyy HHmm"; otherwise parse throws ParseException.
        return dateFormatter.parse("$fechaPartido $horaPartido")!!
    }

    fun getFormattedDate(): String {
        // Inherits the padding and the exceptions of getDateTime.
        val dateTime = getDateTime()

        val dateFormatter = SimpleDateFormat("dd 'de' MMMM, HH:mm", Locale("es", "ES"))

        return dateFormatter.format(dateTime)
    }
}
