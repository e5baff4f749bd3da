/*
 * Robolectric tests of the club and delegate flows on the main screen: player details in a
 * line-up, delegate authorisation switches, club team lists, report PDFs, and retrying a failed
 * request after the device turns. Each test logs in through the shared RESTHelper against the
 * ApiStubServer that AppTest starts once. It then builds MainActivity and taps rows only after
 * they are laid out, while waitUntil pumps the main looper for the network answers. Tests that
 * change the server's data put it back in finally blocks, because every test class shares that one
 * server. The controller field keeps the last built activity controller so that rotateBackAndRetry
 * can recreate the activity.
 */
package com.velvenex.rfefdelegados

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.RadioGroup
import androidx.recyclerview.widget.RecyclerView
import com.github.barteksc.pdfviewer.PDFView
import com.velvenex.rfefdelegados.helpers.network.RESTHelper
import com.velvenex.rfefdelegados.modules.delegadoAutorizado.DelegadosAdapter
import com.velvenex.rfefdelegados.modules.delegadoAutorizado.DelegadosFragment
import com.velvenex.rfefdelegados.modules.equiposClub.ClubsAdapter
import com.velvenex.rfefdelegados.modules.equiposClub.EquiposClubFragment
import com.velvenex.rfefdelegados.modules.lineup.LineUpAdapter
import com.velvenex.rfefdelegados.modules.lineup.MatchFragment
import com.velvenex.rfefdelegados.modules.lineup.PlayerStatsAdapter
import com.velvenex.rfefdelegados.modules.lineup.SanctionsAdapter
import com.velvenex.rfefdelegados.modules.main.MainActivity
import com.velvenex.rfefdelegados.modules.partidos.ListPartidosFragment
import com.velvenex.rfefdelegados.modules.partidos.PartidoAdapter
import com.velvenex.rfefdelegados.modules.partidosEquipo.ActaAdapter
import com.velvenex.rfefdelegados.modules.partidosEquipo.PartidoEquipoFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class JobsClubTest : AppTest() {
    private val rest = RESTHelper.getInstance()

    /**
     * Set by main(); rotateBackAndRetry needs the controller rather than the activity, because it
     * recreates the activity through it.
     */
    private lateinit var controller: ActivityController<MainActivity>

    /** Logs in through RESTHelper as the login screen does and opens the main screen. */
    private fun main(user: String): MainActivity {
        // Runs before the activity is built, so the main screen starts with this user's session
        // already in RESTHelper.
        logIn(user)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        return controller.get()
    }

    /**
     * The fragment now in the contentFragment container; the !! makes a test fail at once when no
     * section is shown.
     */
    private fun MainActivity.section() = supportFragmentManager.findFragmentById(R.id.contentFragment)!!

    /** Taps row [i] of the list [id] in the current section, once it is laid out. */
    private fun MainActivity.tapRow(id: Int, i: Int, child: Int = 0) {
        // Looked up on every call, so a section replaced since the last tap is the one searched.
        val list = section().requireView().findViewById<RecyclerView>(id)
        // Scrolling brings the row into the layout; without it a row past the first screenful
        // would never get a view holder.
        list.scrollToPosition(i)
        // findViewHolderForAdapterPosition stays null until a layout pass binds the row, and that
        // pass runs when waitUntil idles the looper.
        waitUntil { list.findViewHolderForAdapterPosition(i) != null }
        // A child of 0 taps the whole row; any other id taps that view inside it, such as the
        // authorisation switch.
        val row = list.findViewHolderForAdapterPosition(i)!!.itemView
        (if (child == 0) row else row.findViewById<View>(child)).performClick()
    }

    /** Logs in as the delegate and opens the line-up tab of the first match. */
    private fun lineUpTab(): MainActivity {
        val act = main("delegado")
        // The delegate's first match; the match screen is ready once its players list has an
        // adapter, which needs the server's answer.
        act.tapRow(R.id.recyclerPartidos, 0)
        waitUntil { act.section().view?.findViewById<RecyclerView>(R.id.playersRecyclerView)?.adapter != null }
        // Only after the match data has arrived does the line-up tab have players to show.
        act.findViewById<View>(R.id.lineUpsRadioButton).performClick()
        return act
    }

    private fun MainActivity.tapPhoto(id: String) {
        // The row index comes from the adapter's own player order; an id that no player has gives
        // -1, and no row ever binds at -1.
        val players = (section().requireView().findViewById<RecyclerView>(R.id.playersRecyclerView).adapter as LineUpAdapter).players
        tapRow(R.id.playersRecyclerView, players.indexOfFirst { it.identificador == id }, R.id.playerImageView)
    }

    @Test
    fun playerPhotoFillsStatsAndSanctionsFromSquadApi() {
        // The player with id 10000001A has one stats entry and one sanction in the server's squad
        // data.
        val act = lineUpTab()
        act.tapPhoto("10000001A")
        val details = act.section().requireView().findViewById<RecyclerView>(R.id.detailsRecyclerView)
        // The details list first gets a PlayerStatsAdapter once the squad lookup answers.
        waitUntil { details.adapter is PlayerStatsAdapter }
        assertEquals(1, details.adapter!!.itemCount)
        // Child 1 of the segmented control switches the same list to sanctions, and does so at
        // once, so the next check has no wait.
        act.section().requireView().findViewById<RadioGroup>(R.id.detailsSegmentedControl).getChildAt(1).performClick()
        assertTrue(details.adapter is SanctionsAdapter)
        assertEquals(1, details.adapter!!.itemCount)
    }

    @Test
    fun failedPlayerLookupStopsTheLoadingLogoAndIsRetriedAfterRotation() {
        val act = lineUpTab()
        // The squad of the server's first team; its last player is taken out so that looking that
        // player up fails.
        val squad = server.data.getAsJsonArray("equipos")[0].asJsonObject.getAsJsonArray("jugadores")
        val unknown = squad.remove(squad.size() - 1)
        try {
            act.tapPhoto(unknown.asJsonArray[0].asString)
            waitUntil { dialogTexts().contains(act.getString(R.string.player_details_loading_problem)) }
        } finally {
            // The player goes back before the retry, so the retry can succeed and later tests see
            // the full squad.
            squad.add(unknown)
        }
        // Counts how often the loading logo's rotation starts after the error has been shown.
        var turns = 0
        (act.section() as MatchFragment).rotationAnimator!!.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) { turns++ }
        })
        // Six seconds of looper time is long enough for a logo that kept turning to start several
        // more times.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6))
        // the turn under way ends, and a restart that was already waiting is the last one
        assertTrue("$turns turns", turns <= 1)
        // The recreated activity's view model shows the same error again, and its retry button
        // repeats the lookup.
        val again = rotateBackAndRetry(controller)
        // detailsVisible turns true only once the repeated lookup has succeeded.
        waitUntil { (again.section() as MatchFragment).detailsVisible }
    }

    @Test
    fun failedChoiceShownAgainAfterRotationIsRetried() {
        // The manager's session is needed for the club team list and for the reports menu.
        var act = main("gestor")
        // The first team's delegates request fails because the server no longer knows the session;
        // the retry after rotation opens DelegadosFragment.
        failWithLostSession { act.tapRow(R.id.recyclerEquipos, 0) }
        act = rotateBackAndRetry(controller)
        waitUntil { act.section() is DelegadosFragment }
        // Row 1 of this team's delegates is taken to be the server's third delegate, D3, as
        // tappingClubTeamOpensItsDelegates checks for the list D2, D3.
        val d3 = server.data.getAsJsonArray("delegados")[2].asJsonObject
        try {
            failWithLostSession { act.tapRow(R.id.recyclerDelegados, 1, R.id.switchAutorizar) }
            act = rotateBackAndRetry(controller)
            // The retried switch request reaches the server and sets isAutorizado to 1.
            waitUntil { d3["isAutorizado"].asInt == 1 }
        } finally {
            // Sets the delegate back to unauthorised, even when a wait above fails.
            d3.addProperty("isAutorizado", 0)
        }
        // The third failing request is the team choice in the reports section; its retry must open
        // the team's match reports.
        act.findViewById<View>(R.id.menuActas).performClick()
        waitUntil { act.section().view?.findViewById<View>(R.id.recyclerEquiActa) != null }
        failWithLostSession { act.tapRow(R.id.recyclerEquiActa, 0) }
        act = rotateBackAndRetry(controller)
        waitUntil { act.section() is PartidoEquipoFragment }
    }

    @Test
    fun switchingDelegateOnAuthorisesItOnServer() {
        val d3 = server.data.getAsJsonArray("delegados")[2].asJsonObject
        try {
            // The delegate reaches the authorisation list through its own menu entry, not through
            // a club team.
            val act = main("delegado")
            act.findViewById<View>(R.id.menuAutorizado).performClick()
            waitUntil { act.section() is DelegadosFragment }
            act.tapRow(R.id.recyclerDelegados, 1, R.id.switchAutorizar)
            waitUntil { d3["isAutorizado"].asInt == 1 }
            // The toast text ends with a space, and the check compares the text exactly.
            waitUntil { ShadowToast.getTextOfLatestToast() == "Se ha autorizado a Ana Vidal Rey " }
        } finally {
            d3.addProperty("isAutorizado", 0)
        }
    }

    @Test
    fun tappingClubTeamOpensItsDelegates() {
        val act = main("gestor")
        act.tapRow(R.id.recyclerEquipos, 0)
        waitUntil { act.section() is DelegadosFragment }
        // The first club team has exactly two delegates, in this order.
        assertEquals(listOf("D2", "D3"), rest.delegates.map { it.idDelegado })
        val d3 = server.data.getAsJsonArray("delegados")[2].asJsonObject
        try {
            // The first tap switches D3 on and the second switches it off, so each switch change
            // is sent to the server.
            act.tapRow(R.id.recyclerDelegados, 1, R.id.switchAutorizar)
            waitUntil { d3["isAutorizado"].asInt == 1 }
            act.tapRow(R.id.recyclerDelegados, 1, R.id.switchAutorizar)
            waitUntil { d3["isAutorizado"].asInt == 0 }
        } finally {
            d3.addProperty("isAutorizado", 0)
        }
    }

    @Test
    fun listsRefilledWithNoListAreEmptied() {
        // The user "ambos" has all three session lists that these adapters take: delegates, club
        // teams and matches.
        val act = main("ambos")
        val session = rest.session!!
        // Each adapter gets a fresh fragment that is never attached, and then a null list in place
        // of its items.
        val lists = listOf(
            DelegadosAdapter(act, session.listDelegados!!, DelegadosFragment()).apply { setDelegados(null) },
            ClubsAdapter(act, session.listEquiposClub!!, EquiposClubFragment(), false).apply { setItems(null) },
            ActaAdapter(act, rest.actaEntries, PartidoEquipoFragment()).apply { setActas(null) },
            PartidoAdapter(act, session.listPartidos!!, ListPartidosFragment()).apply { setPartidos(null) })
        // Every adapter ends with zero items rather than keeping its earlier list or failing on
        // null.
        assertEquals(listOf(0, 0, 0, 0), lists.map { it.itemCount })
    }

    @Test
    fun reportOfTeamOpensItsPdfInViewer() {
        val act = main("gestor")
        act.findViewById<View>(R.id.menuActas).performClick()
        waitUntil { act.section().view?.findViewById<View>(R.id.recyclerEquiActa) != null }
        act.tapRow(R.id.recyclerEquiActa, 0)
        waitUntil { act.section() is PartidoEquipoFragment }
        // Row 1 of the first team's match reports has a PDF; the overlay is visible straight after
        // the tap, before the download ends.
        act.tapRow(R.id.recyclerParActa, 1)
        val overlay = act.section().requireView().findViewById<View>(R.id.ctnPdf)
        assertEquals(View.VISIBLE, overlay.visibility)
        // Up to 20 seconds for the PDF to download and for the viewer to load its two pages.
        waitUntil(20) { act.section().requireView().findViewById<PDFView>(R.id.pdfView).pageCount == 2 }
        act.section().requireView().findViewById<View>(R.id.icClose).performClick()
        assertEquals(View.GONE, overlay.visibility)
        // Back returns from the match reports to the team list.
        act.onBackPressed()
        waitUntil { act.section().view?.findViewById<View>(R.id.recyclerEquiActa) != null }
        // The second team has no reports, so its screen shows the empty state.
        act.tapRow(R.id.recyclerEquiActa, 1)
        waitUntil { act.section() is PartidoEquipoFragment }
        assertEquals(View.VISIBLE, act.section().requireView().findViewById<View>(R.id.emptyStateContainerView).visibility)
    }
}
