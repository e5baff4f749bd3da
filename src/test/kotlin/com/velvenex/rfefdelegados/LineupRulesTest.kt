package com.velvenex.rfefdelegados

import android.graphics.Color
import android.os.Looper.getMainLooper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.customview.getCustomView
import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.Gson
import com.velvenex.rfefdelegados.helpers.MatchDialogs
import com.velvenex.rfefdelegados.helpers.getPreferences
import com.velvenex.rfefdelegados.helpers.network.RESTHelper
import com.velvenex.rfefdelegados.model.Equipation
import com.velvenex.rfefdelegados.model.LineupPlayer
import com.velvenex.rfefdelegados.model.LineupStatus.NotStarting
import com.velvenex.rfefdelegados.model.LineupStatus.Starting
import com.velvenex.rfefdelegados.model.MatchResponse
import com.velvenex.rfefdelegados.modules.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class LineupRulesTest : AppTest() {
    @Test
    fun kitColoursAreParsedPerPart() {
        val kit = Equipation("E", "Primera", "Rayas", "#C8102E", "#FFFFFF", "#FFFFFF/#000000", "#1D428A")
        assertEquals(listOf(0xFFC8102E.toInt(), Color.WHITE), kit.shirtColors)
        assertEquals(listOf(0xFFC8102E.toInt()), kit.copy(colorCam2 = null).shirtColors)
        assertEquals(listOf(Color.WHITE, Color.BLACK), kit.pantsColors)
        assertEquals(listOf(0xFF1D428A.toInt()), kit.socksColors)
        assertNull(kit.copy(colorPantalon = null).pantsColors)
    }

    @Test
    fun dorsalGridOffersFreeNumbersWithinTheLimitsOfThePlayersStatus() {
        val activity = launch()
        val match = Gson().fromJson("""{"minDorsalTitu":1,"maxDorsalTitu":5,"minDorsalSup":10,"maxDorsalSup":12}""",
            MatchResponse::class.java)
        val (starter, other, sub, sub2, sub3) = listOf(4, 2, 11, 3, 12).map { n ->
            LineupPlayer("").apply { identificador = "$n"; lineUpDorsal = n; status = if (n == 4 || n == 2) Starting else NotStarting }
        }
        fun offered(player: LineupPlayer): List<String> {
            val picked = mutableListOf<String>()
            MatchDialogs.instance.showDorsalsDialog(activity, match, listOf(starter, other), listOf(sub, sub2, sub3), true, player) {
                picked += it["dorsal"]!!
            }
            shadowOf(getMainLooper()).idle()
            val grid = (ShadowDialog.getLatestDialog() as MaterialDialog).getCustomView().findViewById<RecyclerView>(R.id.dorsalsRecyclerView)
            val cells = grid.adapter!!
            for (i in 0 until cells.itemCount) cells.createViewHolder(grid, 0).also { cells.bindViewHolder(it, i) }.itemView.performClick()
            return picked
        }
        // taken numbers of both lists are left out, the player's own number stays pickable
        assertEquals(listOf("-1", "1", "4", "5"), offered(starter))
        assertEquals(listOf("-1", "10", "11"), offered(sub))
    }

    @Test
    fun saveRefusesRepeatedDorsalsABenchCaptainAndCountsOutsideTheLimits() {
        val rest = RESTHelper.getInstance()
        val user = logIn("ambos")
        val p3 = rest.session!!.listPartidos!!.first { it.idPartido == "P3" }
        val data = answer<MatchResponse> { rest.createLineup(p3, "T2", user, it) } as MatchResponse
        rest.matchResponse = data
        app.getPreferences().edit().putBoolean("help_showed", true).apply()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.showSection(MainActivity.Section.EnviarPartido)
        shadowOf(getMainLooper()).idle()
        val people = data.listAfiEqui!! + data.listAfiClub!!
        // T2 (not the primary modality) takes exactly 5 starters and at most 9 substitutes
        fun save(starters: Int, subs: Int, edit: (List<LineupPlayer>) -> Unit = {}): List<String> {
            val chosen = people.take(starters + subs)
            chosen.forEachIndexed { i, p ->
                p.status = if (i < starters) Starting else NotStarting
                p.lineUpDorsal = i + 1
                p.isCapitan = i == 0
                p.isPortero = i == 1
            }
            edit(chosen)
            data.listAfiResult = chosen.toMutableList()
            ShadowToast.reset()
            main.findViewById<View>(R.id.saveTextView).performClick()
            shadowOf(getMainLooper()).idle()
            return ShadowToast.getLatestToast()?.let { texts(it.view!!) } ?: ShadowDialog.getLatestDialog()?.let { texts(it.window!!.decorView) }.orEmpty()
        }
        fun shows(text: String, got: List<String>) = assertTrue("$got", text in got)
        shows(app.getString(R.string.dorsales_repetidos), save(5, 0) { it[4].lineUpDorsal = 1 })
        shows(app.getString(R.string.captain_must_be_starting), save(5, 1) { it[0].isCapitan = false; it[5].isCapitan = true })
        shows(app.getString(R.string.tits_between, 4, 5, 5), save(4, 0))
        shows(app.getString(R.string.non_starting_max, 10, 9), save(5, 10))
    }
}
