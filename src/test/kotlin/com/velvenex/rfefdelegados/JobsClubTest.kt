package com.velvenex.rfefdelegados

import android.view.View
import android.widget.RadioGroup
import androidx.recyclerview.widget.RecyclerView
import com.github.barteksc.pdfviewer.PDFView
import com.velvenex.rfefdelegados.helpers.network.RESTHelper
import com.velvenex.rfefdelegados.modules.delegadoAutorizado.DelegadosFragment
import com.velvenex.rfefdelegados.modules.lineup.LineUpAdapter
import com.velvenex.rfefdelegados.modules.lineup.PlayerStatsAdapter
import com.velvenex.rfefdelegados.modules.lineup.SanctionsAdapter
import com.velvenex.rfefdelegados.modules.main.MainActivity
import com.velvenex.rfefdelegados.modules.partidosEquipo.PartidoEquipoFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class JobsClubTest : AppTest() {
    private val rest = RESTHelper.getInstance()

    /** Logs in through RESTHelper as the login screen does and opens the main screen. */
    private fun main(user: String): MainActivity {
        logIn(user)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun MainActivity.section() = supportFragmentManager.findFragmentById(R.id.contentFragment)!!

    /** Taps row [i] of the list [id] in the current section, once it is laid out. */
    private fun MainActivity.tapRow(id: Int, i: Int, child: Int = 0) {
        val list = section().requireView().findViewById<RecyclerView>(id)
        list.scrollToPosition(i)
        waitUntil { list.findViewHolderForAdapterPosition(i) != null }
        val row = list.findViewHolderForAdapterPosition(i)!!.itemView
        (if (child == 0) row else row.findViewById<View>(child)).performClick()
    }

    @Test
    fun playerPhotoFillsStatsAndSanctionsFromSquadApi() {
        val act = main("delegado")
        act.tapRow(R.id.recyclerPartidos, 0)
        waitUntil { act.section().view?.findViewById<RecyclerView>(R.id.playersRecyclerView)?.adapter != null }
        act.findViewById<View>(R.id.lineUpsRadioButton).performClick()
        val players = act.section().requireView().findViewById<RecyclerView>(R.id.playersRecyclerView)
        val i = (players.adapter as LineUpAdapter).players.indexOfFirst { it.identificador == "10000001A" }
        act.tapRow(R.id.playersRecyclerView, i, R.id.playerImageView)
        val details = act.section().requireView().findViewById<RecyclerView>(R.id.detailsRecyclerView)
        waitUntil { details.adapter is PlayerStatsAdapter }
        assertEquals(1, details.adapter!!.itemCount)
        act.section().requireView().findViewById<RadioGroup>(R.id.detailsSegmentedControl).getChildAt(1).performClick()
        assertTrue(details.adapter is SanctionsAdapter)
        assertEquals(1, details.adapter!!.itemCount)
    }

    @Test
    fun switchingDelegateOnAuthorisesItOnServer() {
        val d3 = server.data.getAsJsonArray("delegados")[2].asJsonObject
        try {
            val act = main("delegado")
            act.findViewById<View>(R.id.menuAutorizado).performClick()
            waitUntil { act.section() is DelegadosFragment }
            act.tapRow(R.id.recyclerDelegados, 1, R.id.switchAutorizar)
            waitUntil { d3["isAutorizado"].asInt == 1 }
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
        assertEquals(listOf("D2", "D3"), rest.delegates.map { it.idDelegado })
        val d3 = server.data.getAsJsonArray("delegados")[2].asJsonObject
        try {
            act.tapRow(R.id.recyclerDelegados, 1, R.id.switchAutorizar)
            waitUntil { d3["isAutorizado"].asInt == 1 }
            act.tapRow(R.id.recyclerDelegados, 1, R.id.switchAutorizar)
            waitUntil { d3["isAutorizado"].asInt == 0 }
        } finally {
            d3.addProperty("isAutorizado", 0)
        }
    }

    @Test
    fun reportOfTeamOpensItsPdfInViewer() {
        val act = main("gestor")
        act.findViewById<View>(R.id.menuActas).performClick()
        waitUntil { act.section().view?.findViewById<View>(R.id.recyclerEquiActa) != null }
        act.tapRow(R.id.recyclerEquiActa, 0)
        waitUntil { act.section() is PartidoEquipoFragment }
        act.tapRow(R.id.recyclerParActa, 1)
        val overlay = act.section().requireView().findViewById<View>(R.id.ctnPdf)
        assertEquals(View.VISIBLE, overlay.visibility)
        waitUntil(20) { act.section().requireView().findViewById<PDFView>(R.id.pdfView).pageCount == 2 }
        act.section().requireView().findViewById<View>(R.id.icClose).performClick()
        assertEquals(View.GONE, overlay.visibility)
        act.onBackPressed()
        waitUntil { act.section().view?.findViewById<View>(R.id.recyclerEquiActa) != null }
        act.tapRow(R.id.recyclerEquiActa, 1)
        waitUntil { act.section() is PartidoEquipoFragment }
        assertEquals(View.VISIBLE, act.section().requireView().findViewById<View>(R.id.emptyStateContainerView).visibility)
    }
}
