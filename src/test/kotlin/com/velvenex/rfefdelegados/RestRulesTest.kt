/*
 * Runs the app's REST helper against a live server whose data the tests read and change, checking
 * how each answer reaches the caller. answer gives a call its callback and yields what arrived, a
 * response object or a Throwable, and the casts tell success from failure. Helper state such as
 * the session, stored lists and the player-details cache persists between calls.
 */
package com.velvenex.rfefdelegados

import com.google.gson.Gson
import com.velvenex.rfefdelegados.helpers.network.RESTHelper
import com.velvenex.rfefdelegados.model.BaseResponse
import com.velvenex.rfefdelegados.model.DelegadosResponse
import com.velvenex.rfefdelegados.model.LoginResponse
import com.velvenex.rfefdelegados.model.Match
import com.velvenex.rfefdelegados.model.MatchReportsResponse
import com.velvenex.rfefdelegados.model.MatchResponse
import com.velvenex.rfefdelegados.model.PlayerDetails
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test

class RestRulesTest : AppTest() {
    private val rest get() = RESTHelper.getInstance()

    @Test
    fun loginRefusedReportsTheServerErrorAndKeepsTheSession() {
        logIn("delegado")
        val session = rest.session
        // A refused login must reach the callback as a Throwable with the server's message and
        // leave the earlier session object in place.
        val error = answer<LoginResponse> { rest.login("delegado", "wrong", it) } as Throwable
        assertEquals("Usuario o contraseña incorrectos.", error.message)
        assertSame(session, rest.session)
    }

    @Test
    fun noDataAnswersAreSuccessesAndOtherServerErrorsAreErrors() {
        val user = logIn("delegado")
        val p3 = Gson().fromJson(server.data.getAsJsonArray("partidos")[2], Match::class.java)
        // delegado is not authorised for T2, manages no T2 delegates, and T2 has no reports
        assertEquals("No existen partidos disponibles para insertar la alineación.",
            (answer<MatchResponse> { rest.createLineup(p3, "T2", user, it) } as MatchResponse).error)
        assertEquals("No existen datos para el delegado.",
            (answer<DelegadosResponse> { rest.loadDelegates("T2", user, it) } as DelegadosResponse).error)
        assertEquals("No existen partidos disponibles para visualizar el acta.",
            (answer<MatchReportsResponse> { rest.loadActas("T2", user, it) } as MatchReportsResponse).error)
        // With a valid session the three no-data answers above are successes that carry the
        // message in error; with an unknown session id the same calls fail with a Throwable
        // instead.
        val stale = user.copy(idSesion = "expired")
        val badSession = "Sesión no válida. Vuelva a iniciar sesión."
        assertEquals(badSession, (answer<MatchResponse> { rest.createLineup(p3, "T2", stale, it) } as Throwable).message)
        assertEquals(badSession, (answer<DelegadosResponse> { rest.loadDelegates("T1", stale, it) } as Throwable).message)
        assertEquals(badSession, (answer<MatchReportsResponse> { rest.loadActas("T1", stale, it) } as Throwable).message)
    }

    @Test
    fun loadedDelegatesAndReportsReplaceTheStoredOnes() {
        val user = logIn("delegado")
        // Loading twice still gives two delegates and two reports, so each load replaces the
        // stored list rather than appending to it.
        repeat(2) {
            answer<DelegadosResponse> { rest.loadDelegates("T1", user, it) }
            answer<MatchReportsResponse> { rest.loadActas("T1", user, it) }
        }
        assertEquals(listOf("D2", "D3"), rest.delegates.map { it.idDelegado })
        assertEquals(2, rest.actaEntries.size)
    }

    @Test
    fun matchSheetTeamComesFromTheClubsTeamsOrFailsWithoutARequest() {
        val user = logIn("delegado")
        val p1 = Gson().fromJson(server.data.getAsJsonArray("partidos")[0], Match::class.java)
        val sheet = answer<MatchResponse> { rest.createLineup(p1, "T1", user, it) } as MatchResponse
        // a session with no club id finds T1 among the club's teams; the server then checks T1's limits
        rest.session = rest.session!!.copy(idClub = null)
        // The limits message shows that the team was resolved and the sheet reached the server.
        assertEquals("La alineación debe tener entre 7 y 11 titulares y como máximo 7 suplentes.",
            (answer<BaseResponse> { rest.submitMatchSheet(sheet, 0, it) } as Throwable).message)
        // Teams X7 and X8 are not among the club's teams, so no team is found and the app's
        // warn_not_id_equipos message comes back.
        val foreign = Gson().fromJson("""{"partido":{"idPartido":"P9","idClubLoc":"C7","idClubVis":"C8",
            "idEquipoLoc":"X7","idEquipoVis":"X8"}}""", MatchResponse::class.java)
        // answered at once, before any network thread could reply
        val error = answer<BaseResponse>(wait = false) { rest.submitMatchSheet(foreign, 0, it) } as Throwable
        assertEquals(app.getString(R.string.warn_not_id_equipos), error.message)
    }

    @Test
    fun playerDetailsAreCachedOnlyAfterASuccessfulLookup() {
        // Cleared first because an earlier lookup may have cached this DNI; the second call below
        // must then be served from the cache as the same object.
        rest.playerDetailsCache.remove("10000009A")
        val first = answer<PlayerDetails> { rest.getPlayerDetails("10000009A", it) } as PlayerDetails
        assertEquals("Javi", first.nickName)
        assertSame(first, answer<PlayerDetails>(wait = false) { rest.getPlayerDetails("10000009A", it) })
        // An unknown DNI gives the app's loading-problem message, not the server's text, and
        // leaves nothing cached.
        val failed = answer<PlayerDetails> { rest.getPlayerDetails("99999999Z", it) } as Throwable
        assertEquals(app.getString(R.string.player_details_loading_problem), failed.message)
        assertFalse(rest.playerDetailsCache.containsKey("99999999Z"))
    }

    @Test
    fun updateIsNeededOnlyBelowTheServerMinimumAndNotWhenTheAnswerFails() {
        // Version 1 needs an update and 2 does not, so the minimum in the server data is 2.
        assertEquals(true, answer<Boolean> { rest.checkUpdateAvailable(1, it) })
        assertEquals(false, answer<Boolean> { rest.checkUpdateAvailable(2, it) })
        val min = server.data.get("minVersionCode")
        // An unreadable minimum must mean no update; finally restores it because later tests use
        // the same data.
        server.data.addProperty("minVersionCode", "unreadable")
        try {
            assertEquals(false, answer<Boolean> { rest.checkUpdateAvailable(1, it) })
        } finally {
            server.data.add("minVersionCode", min)
        }
    }
}
