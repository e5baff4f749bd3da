/*
 * Robolectric tests of the delegate's main screen: menus by role, log out, the match lists, the
 * line-up tutorial, retry after rotation and the rules checked when a line-up is saved.
 * RESTHelper's session comes from logIn, and mainAs then builds MainActivity, keeping both the
 * activity and its controller for rotateBackAndRetry. Rows are bound through row(), which binds
 * through the adapter with no layout, so taps need no wait for the list. shown is read again on
 * each use, so it follows every change of section. A stored line-up is removed from the server in
 * a finally block, because every test class shares the server.
 */
package com.velvenex.rfefdelegados

import android.os.Looper.getMainLooper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.getkeepsafe.taptargetview.TapTargetView
import com.velvenex.rfefdelegados.helpers.getPreferences
import com.velvenex.rfefdelegados.helpers.network.RESTHelper
import com.velvenex.rfefdelegados.modules.lineup.LineUpAdapter
import com.velvenex.rfefdelegados.modules.lineup.MatchFragment
import com.velvenex.rfefdelegados.modules.login.LoginActivity
import com.velvenex.rfefdelegados.modules.main.MainActivity
import com.velvenex.rfefdelegados.modules.partidos.ListPartidosFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Binds row i of the list through its adapter, as the list would on screen. */
@Suppress("UNCHECKED_CAST")
fun RecyclerView.row(i: Int): View {
    // The cast lets the adapter's own createViewHolder and bindViewHolder run for any row type.
    val a = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    // Each call makes a new holder, so the view returned always shows row i as it is bound now and
    // holds the click listener set in binding.
    return a.createViewHolder(this, a.getItemViewType(i)).also { a.bindViewHolder(it, i) }.itemView
}

class JobsMatchTest : JobsBase() {
    private lateinit var main: MainActivity
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * A getter rather than a stored value, so it returns whichever fragment is in the container at
     * that moment.
     */
    private val shown get() = main.supportFragmentManager.findFragmentById(R.id.contentFragment)!!

    private fun mainAs(user: String): MainActivity {
        logIn(user)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = controller.get()
        return main
    }

    private fun openLineUp(): MatchFragment {
        mainAs("delegado")
        // The delegate's first match is P1.
        shown.requireView().findViewById<RecyclerView>(R.id.recyclerPartidos).row(0).performClick()
        waitUntil { shown is MatchFragment }
        return shown as MatchFragment
    }

    private fun idle() = shadowOf(getMainLooper()).idle()
    /**
     * Counts the TapTargetView overlays that are direct children of the window's decor view.
     */
    private fun tutorials() = (main.window.decorView as ViewGroup).let { d -> (0 until d.childCount).count { d.getChildAt(it) is TapTargetView } }

    @Test
    fun menuEntriesFollowRoleAndLogOutForgetsCredentials() {
        val menus = listOf(R.id.menuPartidos, R.id.menuParAutorizados, R.id.menuAutorizado, R.id.menuEquipos)
        // Each user gets a new main screen; main and controller keep the last one, which belongs
        // to "ambos".
        val seen = listOf("delegado", "gestor", "ambos").map { u -> mainAs(u).let { a -> menus.map { a.findViewById<View>(it).visibility == View.VISIBLE } } }
        // Delegate: matches, authorised matches and authorisations; manager: teams only; "ambos":
        // all four.
        assertEquals(listOf(listOf(true, true, true, false), listOf(false, false, false, true), listOf(true, true, true, true)), seen)
        // Remembered credentials stored here so that log out can be shown to clear them.
        main.getPreferences().edit().putBoolean("autoLogin", true).putString("usuario", "ambos").putString("contraseña", "ambos123").apply()
        main.findViewById<View>(R.id.logOutButton).performClick()
        controller.pause().stop().destroy()
        val prefs = main.getPreferences()
        // The default of true means that an autoLogin key that is simply missing would also fail,
        // so log out must write false.
        assertFalse(prefs.getBoolean("autoLogin", true) || prefs.contains("usuario") || prefs.contains("contraseña"))
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun ownAndAuthorisedListsAndTapOpensLineUpAndBackStopsItsTutorial() {
        mainAs("delegado")
        // The delegate has two matches of his own.
        assertEquals(2, shown.requireView().findViewById<RecyclerView>(R.id.recyclerPartidos).adapter!!.itemCount)
        main.findViewById<View>(R.id.menuParAutorizados).performClick()
        idle()
        // The authorised matches list is empty and shows the empty state.
        assertEquals(View.VISIBLE, shown.requireView().findViewById<View>(R.id.emptyStateContainerView).visibility)
        main.findViewById<View>(R.id.menuPartidos).performClick()
        idle()
        shown.requireView().findViewById<RecyclerView>(R.id.recyclerPartidos).row(0).performClick()
        waitUntil { shown is MatchFragment }
        assertEquals("P1", RESTHelper.getInstance().matchResponse!!.match!!.idPartido)
        val tutorials = tutorials()
        // Opening a line-up shows exactly one tutorial overlay.
        assertEquals(1, tutorials)
        main.onBackPressed()
        idle()
        assertTrue(shown is ListPartidosFragment)
        main.findViewById<View>(R.id.helpButton).performClick()
        // Pressing help on the match list adds no tutorial, so the count stays the same as when
        // the line-up's tutorial was showing.
        assertEquals(tutorials, tutorials())
        shown.requireView().findViewById<RecyclerView>(R.id.recyclerPartidos).row(1).performClick()
        waitUntil { shown is MatchFragment }
        val decor = main.window.decorView as ViewGroup
        listOf(R.id.toolbarLogo, R.id.logOutButton, R.id.helpButton, R.id.equipationsRadioButton, R.id.lineUpsRadioButton,
            R.id.addPlayerFloatingButton, R.id.staffRadioButton, R.id.addStaffFloatingButton, R.id.saveTextView).forEach { id ->
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2))
            val target = main.findViewById<View>(id)
            val at = IntArray(2).also { target.getLocationOnScreen(it) }
            // The newest decor child is the tutorial for the current step, and it takes the
            // touches.
            val tutorial = decor.getChildAt(decor.childCount - 1)
            listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
                // A down and an up at the target's centre on screen count as tapping the
                // highlighted view, which moves the tutorial to the next target in the list.
                tutorial.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, at[0] + target.width / 2f, at[1] + target.height / 2f, 0))
            }
        }
        idle()
        // After the last target, the tutorial is marked as seen.
        assertTrue(main.getPreferences().getBoolean("help_showed", false))
    }

    @Test
    fun failedSendShownAgainAfterRotationRetriesTheSameMatch() {
        mainAs("ambos")
        // The first match of "ambos" is P3; its request fails because the session is gone.
        failWithLostSession { shown.requireView().findViewById<RecyclerView>(R.id.recyclerPartidos).row(0).performClick() }
        main = rotateBackAndRetry(controller)
        waitUntil { shown is MatchFragment }
        // The retry after rotation opens the same match, not a default one.
        assertEquals("P3", RESTHelper.getInstance().matchResponse!!.match!!.idPartido)
    }

    @Test
    fun brokenLineUpWarnsAndSendsNothingValidOneIsStoredByServer() {
        val lineUp = openLineUp()
        val players = lineUp.requireView().findViewById<RecyclerView>(R.id.playersRecyclerView)
        // Finds the player with id 1000000nA; the adapter's order of players need not follow n.
        fun row(n: Int) = players.row((players.adapter as LineUpAdapter).players.indexOfFirst { it.identificador == "1000000${n}A" })
        // Pressed first, as a finger would leave it, and then clicked.
        fun tick(n: Int, box: Int) = row(n).findViewById<CheckBox>(box).run { isPressed = true; performClick() }
        fun number(n: Int, cell: Int) {
            // Tapping the number cell opens the dialog of free numbers; the latest dialog's grid
            // cell is then tapped.
            row(n).findViewById<View>(R.id.dorsalTextView).performClick()
            dialog()!!.view.findViewById<RecyclerView>(R.id.dorsalsRecyclerView).row(cell).findViewById<View>(R.id.dorsalTextView).performClick()
        }
        fun save(warning: Int) {
            lineUp.requireView().findViewById<View>(R.id.saveTextView).performClick()
            assertEquals(main.getString(warning), toastText())
        }
        (1..7).forEach { tick(it, R.id.startingCheckBox) }
        tick(2, R.id.captainCheckBox)
        // Two captains are refused; unticking player 3 leaves only player 2 as captain, and the
        // next refusal is the missing goalkeeper.
        tick(3, R.id.captainCheckBox)
        save(R.string.only_one_captain)
        tick(3, R.id.captainCheckBox)
        save(R.string.goalkeeper_starting)
        tick(1, R.id.goalkeeperCheckBox)
        // Cell 0 of the grid leaves player 7 without a number that saving accepts.
        number(7, 0)
        save(R.string.fill_all_dorsals)
        // Time for a request to reach the server had one been sent; none must have been.
        Thread.sleep(500)
        idle()
        assertFalse(server.lineups.containsKey("P1/T1"))
        // Cell 30 gives player 7 the number 30, which the saved list shows below.
        number(7, 30)
        lineUp.requireView().findViewById<View>(R.id.saveTextView).performClick()
        try {
            waitUntil { server.lineups.containsKey("P1/T1") }
            val saved = server.lineups["P1/T1"]!!.getAsJsonArray("listAfiResult").map { it.asJsonObject }
            // The server keeps the seven players in order, each with convocatoria 1, such as
            // 10000001A/1.
            assertEquals((1..7).map { "1000000${it}A/1" }, saved.map { it["identificador"].asString + "/" + it["convocatoria"].asString })
            assertEquals(30, saved.last()["dorsal"].asInt)
        } finally {
            // The line-up is keyed by match and team, P1/T1, and is removed even when a check
            // fails.
            server.lineups.remove("P1/T1")
        }
    }
}
