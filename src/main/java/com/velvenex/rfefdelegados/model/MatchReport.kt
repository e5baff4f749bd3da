/*
 * Match report record whose date, time and competition fields are combined into display strings.
 * Only the team names, image URLs and document URL are exposed directly.
 */
package com.velvenex.rfefdelegados.model

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MatchReport {

    val equipoLocal: String? = null
    val urlImgLoc: String? = null
    val equipoVisitante: String? = null
    val urlImgVis: String? = null
    val urlDocActa: String? = null

    private val idPartido: String? = null
    private val idCompeticion: String? = null
    private val competicion: String? = null
    private val idFase: String? = null
    private val fase: String? = null
    private val idGrupo: String? = null
    private val grupo: String? = null
    private val idJornada: String? = null
    private val jornada: String? = null
    private val clubLocal: String? = null
    private val idLocal: String? = null
    private val clubVis: String? = null
    private val idVisitante: String? = null
    private val idClubLocal: String? = null
    private val idClubVis: String? = null
    private val fechaPartido: String? = null
    private val horaPartido: String? = null

    /**
     * Joins date and time with a space; for example, "05/03/2020" and "1730" parse to 5 March 2020
     * 17:30. A missing field becomes the text "null", which fails to parse and returns null.
     */
    val matchDate: Date?
        get() {
            try {
                val format = SimpleDateFormat("dd/MM/yyyy HHmm", Locale("es", "ES"))
                return format.parse("$fechaPartido $horaPartido")
            } catch (e: Exception) {
                return null
            }

        }

    /**
     * Gives "" when matchDate is null; the example above formats as "05 de marzo, 17:30".
     */
    val formattedDate: String
        get() {
            val matchDate = matchDate
            var formattedDate = ""

            if (matchDate != null)
                formattedDate = SimpleDateFormat("dd 'de' MMMM, HH:mm", Locale("es", "ES")).format(matchDate)

            return formattedDate
        }

    /**
     * Missing parts appear as the text "null", since string concatenation does not skip nulls.
     */
    val competitionTitle: String
        get() = competicion + " - " + fase + " - " + grupo + " - Jornada " + jornada

}
