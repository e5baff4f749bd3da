/*
 * Checks through one shared Gson how model classes read and write the server's JSON. It covers
 * lineup status against the numeric convocatoria code in both directions, when a licence counts as
 * valid, and how compact match times become Spanish dates.
 */
package com.velvenex.rfefdelegados

import com.google.gson.Gson
import com.velvenex.rfefdelegados.model.LineupPlayer
import com.velvenex.rfefdelegados.model.LineupStatus.NotPlaying
import com.velvenex.rfefdelegados.model.LineupStatus.NotStarting
import com.velvenex.rfefdelegados.model.LineupStatus.StaffStarting
import com.velvenex.rfefdelegados.model.LineupStatus.Starting
import com.velvenex.rfefdelegados.model.Match
import com.velvenex.rfefdelegados.model.MatchReport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ModelRulesTest {
    private val gson = Gson()
    private fun player(json: String) = gson.fromJson(json, LineupPlayer::class.java)

    @Test
    fun lineupStatusesMapToTheServersConvocatoriaCodes() {
        // Codes 0 and 3 both read as NotPlaying, so the reverse map below can only write
        // NotPlaying as 0.
        mapOf(1 to Starting, 2 to NotStarting, 5 to StaffStarting, 0 to NotPlaying, 3 to NotPlaying).forEach { (code, status) ->
            assertEquals(status, player("""{"convocatoria":$code}""").playingStatus)
        }
        mapOf(Starting to 1, NotStarting to 2, StaffStarting to 5, NotPlaying to 0).forEach { (status, code) ->
            val p = LineupPlayer("").apply { this.status = status }
            assertEquals(status, p.playingStatus)
            assertEquals(code, gson.toJsonTree(p).asJsonObject["convocatoria"].asInt)
        }
    }

    @Test
    fun delegateLicencesAreValidByResultOrByCodeExactly() {
        // Result D passes on its own; with result E only code DS passes, and a code such as crd
        // with no result fails.
        assertTrue(player("""{"idResultLicencia":"D"}""").hasValidLicense)
        assertTrue(player("""{"idResultLicencia":"E","codigoLicencia":"DS"}""").hasValidLicense)
        assertFalse(player("""{"idResultLicencia":"E","codigoLicencia":"E"}""").hasValidLicense)
        assertFalse(player("""{"codigoLicencia":"crd"}""").hasValidLicense)
    }

    @Test
    fun matchTimeOfThreeDigitsIsReadAndShownInSpanish() {
        // The three-digit 930 is read as 9:30 and shown with the hour padded, 09:30.
        val match = gson.fromJson("""{"fechaPartido":"14/09/2030","horaPartido":"930"}""", Match::class.java)
        assertEquals("14 de septiembre, 09:30", match.getFormattedDate())
    }

    @Test
    fun reportDateIsShownInSpanishAndEmptyWhenUnreadable() {
        fun report(time: String) = gson.fromJson("""{"fechaPartido":"05/03/2023"$time}""", MatchReport::class.java)
        assertEquals("05 de marzo, 18:30", report(""","horaPartido":"1830"""").formattedDate)
        // With no time no date is built at all, and a time written with a colon cannot be read,
        // giving an empty string rather than an error.
        assertNull(report("").matchDate)
        assertEquals("", report(""","horaPartido":"18:30"""").formattedDate)
    }
}
