/*
 * Robolectric tests of the line-up rules and drawing: kit colour parsing, the dorsal grid, checks
 * made on save, adding people when there is no line-up, drawable tinting per kit card, and the
 * pinned staff header. lineUp logs in, fetches the server's line-up for a match and team, lets the
 * test edit that answer, and puts it in RESTHelper.matchResponse before MainActivity shows the
 * EnviarPartido section. Screens are built this way rather than by tapping through the lists.
 * AppTest puts matchResponse back after each test.
 */
package com.velvenex.rfefdelegados

import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.ImageView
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
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class LineupRulesTest : AppTest() {
    /** Opens the line-up screen of [match] for [team] as [user], once [edit] has changed the server's answer. */
    private fun lineUp(user: String, match: String, team: String, edit: (MatchResponse) -> Unit = {}): Pair<MainActivity, MatchResponse> {
        val rest = RESTHelper.getInstance()
        // Logs in through RESTHelper so that the session has the user's matches to look up.
        val u = logIn(user)
        val m = rest.session!!.listPartidos!!.first { it.idPartido == match }
        // The server's line-up for the match and team, edited by the test before any screen reads
        // it.
        val data = (answer<MatchResponse> { rest.createLineup(m, team, u, it) } as MatchResponse).also(edit)
        rest.matchResponse = data
        // Marks the tutorial as seen, so that no overlay covers the line-up screen.
        app.getPreferences().edit().putBoolean("help_showed", true).apply()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Shows the line-up section directly, reading the matchResponse set just above.
        main.showSection(MainActivity.Section.EnviarPartido)
        shadowOf(getMainLooper()).idle()
        return main to data
    }

    @Test
    fun kitColoursAreParsedPerPart() {
        val kit = Equipation("E", "Primera", "Rayas", "#C8102E", "#FFFFFF", "#FFFFFF/#000000", "#1D428A")
        // A hex colour parses with full alpha, so #C8102E becomes 0xFFC8102E; the shirt takes both
        // of its colours.
        assertEquals(listOf(0xFFC8102E.toInt(), Color.WHITE), kit.shirtColors)
        assertEquals(listOf(0xFFC8102E.toInt()), kit.copy(colorCam2 = null).shirtColors)
        // A value with a slash, #FFFFFF/#000000, gives two colours, white and black.
        assertEquals(listOf(Color.WHITE, Color.BLACK), kit.pantsColors)
        assertEquals(listOf(0xFF1D428A.toInt()), kit.socksColors)
        // A missing part colour gives null, not an empty list.
        assertNull(kit.copy(colorPantalon = null).pantsColors)
    }

    @Test
    fun dorsalGridOffersFreeNumbersWithinTheLimitsOfThePlayersStatus() {
        val activity = launch()
        // Starters may take numbers 1 to 5, substitutes 10 to 12.
        val match = Gson().fromJson("""{"minDorsalTitu":1,"maxDorsalTitu":5,"minDorsalSup":10,"maxDorsalSup":12}""",
            MatchResponse::class.java)
        // Players 4 and 2 start; 11, 3 and 12 are on the bench.
        val (starter, other, sub, sub2, sub3) = listOf(4, 2, 11, 3, 12).map { n ->
            LineupPlayer("").apply { identificador = "$n"; lineUpDorsal = n; status = if (n == 4 || n == 2) Starting else NotStarting }
        }
        fun offered(player: LineupPlayer): List<String> {
            val picked = mutableListOf<String>()
            // Each cell clicked in the grid adds its dorsal value to picked.
            MatchDialogs.instance.showDorsalsDialog(activity, match, listOf(starter, other), listOf(sub, sub2, sub3), true, player) {
                picked += it["dorsal"]!!
            }
            shadowOf(getMainLooper()).idle()
            val grid = (ShadowDialog.getLatestDialog() as MaterialDialog).getCustomView().findViewById<RecyclerView>(R.id.dorsalsRecyclerView)
            val cells = grid.adapter!!
            // Every cell in the grid is clicked once, so picked lists all the numbers offered, in
            // grid order.
            for (i in 0 until cells.itemCount) cells.createViewHolder(grid, 0).also { cells.bindViewHolder(it, i) }.itemView.performClick()
            return picked
        }
        // taken numbers of both lists are left out, the player's own number stays pickable
        assertEquals(listOf("-1", "1", "4", "5"), offered(starter))
        // For substitute 11, the range is 10 to 12; 12 is taken by the other substitute, so 10 and
        // 11 remain after the leading -1.
        assertEquals(listOf("-1", "10", "11"), offered(sub))
    }

    @Test
    fun saveRefusesRepeatedDorsalsABenchCaptainAndCountsOutsideTheLimits() {
        // The user "ambos" editing team T2 of match P3.
        val (main, data) = lineUp("ambos", "P3", "T2")
        val people = data.listAfiEqui!! + data.listAfiClub!!
        // T2 (not the primary modality) takes exactly 5 starters and at most 9 substitutes
        fun save(starters: Int, subs: Int, edit: (List<LineupPlayer>) -> Unit = {}): List<String> {
            // The first starters + subs people are chosen; the starters come first.
            val chosen = people.take(starters + subs)
            chosen.forEachIndexed { i, p ->
                p.status = if (i < starters) Starting else NotStarting
                p.lineUpDorsal = i + 1
                // Person 0 is captain and person 1 goalkeeper, so each save passes the captain and
                // goalkeeper checks unless edit changes them.
                p.isCapitan = i == 0
                p.isPortero = i == 1
            }
            edit(chosen)
            // The chosen people become the line-up that the save button checks.
            data.listAfiResult = chosen.toMutableList()
            ShadowToast.reset()
            main.findViewById<View>(R.id.saveTextView).performClick()
            shadowOf(getMainLooper()).idle()
            // The warning can be a toast or a dialog, so the toast's texts are read first and the
            // latest dialog's otherwise.
            return ShadowToast.getLatestToast()?.let { texts(it.view!!) } ?: ShadowDialog.getLatestDialog()?.let { texts(it.window!!.decorView) }.orEmpty()
        }
        fun shows(text: String, got: List<String>) = assertTrue("$got", text in got)
        // The fifth starter gets number 1, which the first already has.
        shows(app.getString(R.string.dorsales_repetidos), save(5, 0) { it[4].lineUpDorsal = 1 })
        // The captain moves from person 0 to the bench player at index 5.
        shows(app.getString(R.string.captain_must_be_starting), save(5, 1) { it[0].isCapitan = false; it[5].isCapitan = true })
        // Four starters when T2 needs exactly five, shown as the limits 4, 5 and 5.
        shows(app.getString(R.string.tits_between, 4, 5, 5), save(4, 0))
        // Ten substitutes when at most nine are allowed.
        shows(app.getString(R.string.non_starting_max, 10, 9), save(5, 10))
    }

    @Test
    fun addingToAMatchWithNoLineUpListsOffersTheClubsPeople() {
        // With no line-up lists in the answer, the add buttons offer the whole club list.
        val (main, data) = lineUp("delegado", "P1", "T1") { it.listAfiResult = null; it.listAfiResultStaff = null }
        fun offered(button: Int, list: Int): Int {
            main.findViewById<View>(button).performClick()
            shadowOf(getMainLooper()).idle()
            // Counts the people in the list of the dialog that the add button opened.
            return (ShadowDialog.getLatestDialog() as MaterialDialog).getCustomView().findViewById<RecyclerView>(list).adapter!!.itemCount
        }
        assertEquals(data.listAfiClub!!.size, offered(R.id.addPlayerFloatingButton, R.id.clubPlayersRecyclerView))
        assertEquals(data.listAfiClubStaff!!.size, offered(R.id.addStaffFloatingButton, R.id.clubStaffRecyclerView))
    }

    @Test
    fun eachKitCardIsTintedOnItsOwnDrawables() {
        val (main, _) = lineUp("delegado", "P1", "T1")
        // a drawable state shared by the cards would carry the last kit's colours to the others and to later screens
        listOf(R.id.socks1ImageView1 to R.id.socks1ImageView2, R.id.pants1ImageView1 to R.id.pants1ImageView2).forEach { (a, b) ->
            assertNotSame(main.findViewById<ImageView>(a).drawable.constantState, main.findViewById<ImageView>(b).drawable.constantState)
        }
    }

    @Test
    fun pinnedStaffHeaderIsPushedUpByTheNextHeader() {
        val (main, _) = lineUp("delegado", "P1", "T1")
        val staff = main.findViewById<RecyclerView>(R.id.staffRecyclerView)
        fun layOut(height: Int) {
            staff.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
            staff.layout(0, 0, 480, height)
        }
        // A tall first layout measures the height of one row.
        layOut(2000)
        // The first child's height serves as the row height.
        val row = staff.getChildAt(0).height
        // two rows high, so that its two headers and three people scroll
        layOut(2 * row)
        // Scrolling half a row, for example 50 pixels for a row 100 high.
        staff.scrollBy(0, row / 2)
        val shifts = mutableListOf<Float>()
        // A Canvas that records each vertical translate shows where the decoration draws the
        // pinned header.
        staff.getItemDecorationAt(0).onDrawOver(object : Canvas() {
            override fun translate(dx: Float, dy: Float) { shifts += dy }
        }, staff, RecyclerView.State())
        // the pinned header moves up as far as the list has scrolled
        assertEquals(-(row / 2).toFloat(), shifts.first())
    }
}
