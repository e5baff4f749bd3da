/*
 * Hosts the app's sections in one fragment container with a side drawer menu. onCreate inflates
 * the layout and wires the drawer entries. It then reads the isDelegado and isGestor flags of the
 * RESTHelper session to choose which entries are visible and which section opens first. If neither
 * flag is 1, it clicks the log-out button instead. showSection swaps the fragment, highlights the
 * matching menu text and records currentSection; local broadcasts from the fragments also update
 * currentSection while the activity is started. The help tutorial runs only when currentSection is
 * EnviarPartido, and most views are found through findViewCached, which is backed by viewCache.
 */
package com.velvenex.rfefdelegados.modules.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.navigation.NavigationView
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetSequence
import com.velvenex.rfefdelegados.R
import com.velvenex.rfefdelegados.helpers.MatchDialogs
import com.velvenex.rfefdelegados.helpers.getPreferences
import com.velvenex.rfefdelegados.helpers.showToastMessage
import com.velvenex.rfefdelegados.helpers.network.RESTHelper
import com.velvenex.rfefdelegados.model.Match
import com.velvenex.rfefdelegados.modules.actasclub.ActasClubFragment
import com.velvenex.rfefdelegados.modules.delegadoAutorizado.DelegadosFragment
import com.velvenex.rfefdelegados.modules.equiposClub.EquiposClubFragment
import com.velvenex.rfefdelegados.modules.lineup.MatchFragment
import com.velvenex.rfefdelegados.modules.partidos.ListPartidosFragment
import com.velvenex.rfefdelegados.modules.partidosEquipo.PartidoEquipoFragment
import info.hoang8f.android.segmented.SegmentedGroup
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

class MainActivity : MainDrawerActivity() {

    /**
     * Becomes true only when the user taps the positive button of the update-time alert. Until
     * then, every showUpdateTime call schedules another check.
     */
    private var updateShown = false
    /**
     * showSection uses each constant's name as both the fragment tag and the back-stack entry
     * name. onReceive reads constants from the "type" extra of broadcasts, which works because
     * enums are Serializable.
     */
    enum class Section(private val value: Int) {
        Delegados(0), Partidos(1), Autorizados(2), EnviarPartido(3), ActasClub(4), EquiposClub(5), PartidosEquipo(6);

        companion object
    }
    /**
     * Starts as Partidos, so the help tutorial stays inactive until showSection or a broadcast
     * sets EnviarPartido.
     */
    private var currentSection = Section.Partidos

    // Each section's fragment announces itself when it comes back to the front.
    private val sectionReceiver = object : BroadcastReceiver() {
        // The safe cast drops any broadcast whose "type" extra is missing or is not a Section,
        // leaving currentSection unchanged.
        override fun onReceive(context: Context?, intent: Intent?) {
            (intent?.getSerializableExtra("type") as? Section)?.let { currentSection = it }
        }
    }

    override fun onStart() {
        super.onStart()
        // The receiver is registered only between onStart and onStop. Broadcasts sent while the
        // activity is stopped are not seen, so currentSection can lag behind the fragment on
        // screen.
        LocalBroadcastManager.getInstance(this).registerReceiver(sectionReceiver, IntentFilter("broadCastFragmentIndexChange"))
    }

    override fun onStop() {
        // Unregisters before super.onStop, mirroring the registration that follows super.onStart.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sectionReceiver)
        super.onStop()
    }


    /**
     * Runs only in EnviarPartido, because six of the nine targets are views of that screen. The
     * first three targets (logo, log-out and help buttons) go through findViewCached. The rest use
     * plain findViewById, so each run looks them up again. The mode argument does not affect what
     * is shown.
     */
    private fun showHelpTutorial(mode: Int) {
        if (currentSection == Section.EnviarPartido) {
            val backgroundColorPrimary = ContextCompat.getColor(this, R.color.colorPrimaryDark)
            val textColor = ContextCompat.getColor(this, R.color.almostBlack)
            val grayColor = ContextCompat.getColor(this, R.color.almostGray)

            // Targets carry ids 1 to 9 in display order, and onSequenceStep matches on ids 4, 6
            // and 8. Renumbering or reordering targets must keep those cases in step. With
            // continueOnCancel(true), tapping outside a target moves on to the next one instead of
            // ending the sequence.
            TapTargetSequence(this)
                .targets(
                    TapTarget.forView(findViewCached(R.id.toolbarLogo), getString(R.string.help1_description))
                        .outerCircleColorInt(grayColor)
                        .targetCircleColorInt(backgroundColorPrimary)
                        .drawShadow(false)
                        .textColorInt(textColor)
                        .dimColorInt(Color.BLACK)
                        .titleTextColorInt(Color.WHITE)
                        .id(1),
                    TapTarget.forView(findViewCached(R.id.logOutButton), getString(R.string.help2_title), getString(R.string.help2_description))
                        .outerCircleColorInt(grayColor)
                        .targetCircleColorInt(backgroundColorPrimary)
                        .drawShadow(false)
                        .textColorInt(textColor)
                        .dimColorInt(Color.BLACK)
                        .titleTextColorInt(Color.WHITE)
                        .id(2),
                    TapTarget.forView(findViewCached(R.id.helpButton), getString(R.string.help3_title), getString(R.string.help3_description))
                        .outerCircleColorInt(grayColor)
                        .targetCircleColorInt(backgroundColorPrimary)
                        .drawShadow(false)
                        .textColorInt(textColor)
                        .dimColorInt(Color.BLACK)
                        .titleTextColorInt(Color.WHITE)
                        .id(3),

                    TapTarget.forView(findViewById<View>(R.id.equipationsRadioButton), getString(R.string.help5_title), getString(R.string.help5_description))
                        .targetCircleColorInt(backgroundColorPrimary)
                        .drawShadow(false)
                        .textColorInt(textColor)
                        .dimColorInt(Color.BLACK)
                        .titleTextColorInt(Color.WHITE)
                        .id(4),
                    TapTarget.forView(findViewById<View>(R.id.lineUpsRadioButton), getString(R.string.help6_title), getString(R.string.help6_description))
                        .targetCircleColorInt(backgroundColorPrimary)
                        .drawShadow(false)
                        .textColorInt(textColor)
                        .dimColorInt(Color.BLACK)
                        .titleTextColorInt(Color.WHITE)
                        .id(5),
                    TapTarget.forView(findViewById<View>(R.id.addPlayerFloatingButton), getString(R.string.help7_title), getString(R.string.help7_description))
                        .targetCircleColorInt(backgroundColorPrimary)
                        .drawShadow(false)
                        .textColorInt(textColor)
                        .dimColorInt(Color.BLACK)
                        .titleTextColorInt(Color.WHITE)
                        .id(6),
                    TapTarget.forView(findViewById<View>(R.id.staffRadioButton), getString(R.string.help8_title), getString(R.string.help8_description))
                        .targetCircleColorInt(backgroundColorPrimary)
                        .drawShadow(false)
                        .textColorInt(textColor)
                        .dimColorInt(Color.BLACK)
                        .titleTextColorInt(Color.WHITE)
                        .id(7),
                    TapTarget.forView(findViewById<View>(R.id.addStaffFloatingButton), getString(R.string.help9_title), getString(R.string.help9_description))
                        .targetCircleColorInt(backgroundColorPrimary)
                        .drawShadow(false)
                        .textColorInt(textColor)
                        .dimColorInt(Color.BLACK)
                        .titleTextColorInt(Color.WHITE)
                        .id(8),
                    TapTarget.forView(findViewById<View>(R.id.saveTextView), getString(R.string.help10_title), getString(R.string.help10_description))
                        .targetCircleColorInt(backgroundColorPrimary)
                        .drawShadow(false)
                        .textColorInt(textColor)
                        .dimColorInt(Color.BLACK)
                        .titleTextColorInt(Color.WHITE)
                        .id(9)
                )
                .listener(object: TapTargetSequence.Listener {
                    // Stores "help_showed" as true in the preferences returned by the
                    // getPreferences helper once the last target is dismissed.
                    override fun onSequenceFinish() {
                        this@MainActivity.getPreferences().edit().putBoolean("help_showed", true).apply()
                    }
                    // Runs after each target is dismissed and switches the segmented control so
                    // the next targets sit on the selected tab. After 4 it selects line-ups
                    // (targets 5 and 6: the line-ups button and add-player button). After 6 it
                    // selects staff (7 and 8). After 8 it returns to equipations before the save
                    // target, 9.
                    override fun onSequenceStep(lastTarget: TapTarget?, targetClicked: Boolean) {
                        lastTarget?.let { target ->
                            when (target.id()) {
                                4 -> this@MainActivity.findViewById<SegmentedGroup>(R.id.segmentedControl).check(R.id.lineUpsRadioButton)
                                6 -> this@MainActivity.findViewById<SegmentedGroup>(R.id.segmentedControl).check(R.id.staffRadioButton)
                                8 -> this@MainActivity.findViewById<SegmentedGroup>(R.id.segmentedControl).check(R.id.equipationsRadioButton)
                            }
                        }
                    }
                    override fun onSequenceCanceled(lastTarget: TapTarget?) {}
                })
                .continueOnCancel(true)
                .start()
        }
    }


    /**
     * Backing map for findViewCached. Keys are view ids, and it lives as long as the activity
     * instance.
     */
    private var viewCache = HashMap<Int, View?>()
    /**
     * ACTION_SENDTO with a mailto Uri limits the chooser to apps that handle mail. The subject
     * comes from a string resource, and the body is a signature filled with the device model and
     * the app's versionName. If the package lookup throws NameNotFoundException, no intent is
     * started and nothing is shown to the user.
     */
    private fun sendContactEmail() {
        try {
            val pInfo = packageManager.getPackageInfo(packageName, 0)

            val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
                data = Uri.fromParts("mailto", "support@helpdesk.example", null)
                putExtra(Intent.EXTRA_SUBJECT, getString(R.string.warning_email_subject))
                // The signature resource takes two format arguments, in the order Build.MODEL and
                // then versionName.
                val footer = getString(R.string.warning_email_signature, Build.MODEL, pInfo.versionName)
                putExtra(Intent.EXTRA_TEXT, footer)
            }
            startActivity(Intent.createChooser(emailIntent, getString(R.string.warning_mailto_title)))
        } catch (e: PackageManager.NameNotFoundException) {
        }
    }

    /**
     * Waits 500 ms, then shows an alert only if match is non-null and its date is still in the
     * future. The date is written with the Spanish locale: day number, literal "de", full month
     * name, literal "a las", then 24-hour time with seconds. A null match, or a match that has
     * already started, produces nothing.
     */
    fun showUpdateTime (match: Match?) {

        if (!updateShown) {
            // Handler() with no argument binds to the calling thread's Looper, so this method must
            // be called from a thread that has one, such as the main thread.
            val handler = Handler()
            handler.postDelayed(
                {
                    match?.let {
                        it.getDateTime().let { matchDate ->
                            if (Date().compareTo(matchDate) < 0) {
                                val dateFormat = SimpleDateFormat("dd 'de' MMMM 'a las' HH:mm:ss", Locale("es","ES"))
                                val finalMessage = String.format(getString(R.string.lineup_update_time_description), dateFormat.format(matchDate))
                                // updateShown is set only in the positive-button callback, so
                                // closing the alert any other way lets a later call show it again.
                                MatchDialogs.instance.showAlert(this, R.string.lineup_update_time_title, finalMessage, positiveTapped = {
                                    updateShown = true
                                })
                            }
                        }
                    }
                },
                500
            )

        }
    }


    /**
     * Does nothing unless isResumedFlag() is true. In that case neither the menu highlight nor
     * currentSection changes. Otherwise it resets the menu colours, highlights one entry, sets
     * currentSection and replaces the content fragment. EnviarPartido skips the colour reset,
     * because it has no drawer entry and the earlier highlight stays.
     */
    fun showSection(type: Section) {
        val tag = type.toString()

        if (type != Section.EnviarPartido) {
            resetMenuTextColors()
        }

        // The transaction is built and committed only behind this check. FragmentManager throws if
        // commit() is called after the activity's state has been saved.
        if (isResumedFlag()) {
            val ft = supportFragmentManager.beginTransaction()
            // The when is exhaustive over Section, and each branch creates a new fragment
            // instance. Partidos and Autorizados both use ListPartidosFragment, differing only in
            // the boolean argument (false and true). On API 23 and later, getColor is called with
            // a null theme; on older versions the one-argument overload is used.
            val fragment: Fragment = when(type) {
                Section.Delegados -> {
                    (findViewCached(R.id.menuTxtAutorizado) as TextView).setTextColor(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) resources.getColor(R.color.colorPrimary, null) else  resources.getColor(R.color.colorPrimary))
                    currentSection = Section.Delegados
                    DelegadosFragment.newInstance()
                }
                Section.Partidos -> {
                    (findViewCached(R.id.menuTxtPartidos) as TextView).setTextColor(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) resources.getColor(R.color.colorPrimary, null) else  resources.getColor(R.color.colorPrimary))
                    currentSection = Section.Partidos
                    ListPartidosFragment.newInstance(false)
                }
                Section.Autorizados -> {
                    (findViewCached(R.id.menuTxtParAutorizados) as TextView).setTextColor(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) resources.getColor(R.color.colorPrimary, null) else  resources.getColor(R.color.colorPrimary))
                    currentSection = Section.Autorizados
                    ListPartidosFragment.newInstance(true)
                }
                Section.EquiposClub -> {
                    (findViewCached(R.id.menuTxtEquipos) as TextView).setTextColor(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) resources.getColor(R.color.colorPrimary, null) else  resources.getColor(R.color.colorPrimary))
                    currentSection = Section.EquiposClub
                    EquiposClubFragment.newInstance()
                }
                // No menu text is highlighted for this section, so the drawer keeps whatever
                // colours it had.
                Section.EnviarPartido -> {
                    currentSection = Section.EnviarPartido
                    MatchFragment.newInstance()
                }
                Section.ActasClub -> {
                    (findViewCached(R.id.menuTxtActas) as TextView).setTextColor(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) resources.getColor(R.color.colorPrimary, null) else  resources.getColor(R.color.colorPrimary))
                    currentSection = Section.ActasClub
                    ActasClubFragment.newInstance()
                }
                // Highlights the same menu text as ActasClub, since no separate entry is used for
                // this section.
                Section.PartidosEquipo -> {
                    (findViewCached(R.id.menuTxtActas) as TextView).setTextColor(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) resources.getColor(R.color.colorPrimary, null) else  resources.getColor(R.color.colorPrimary))
                    currentSection = Section.PartidosEquipo
                    PartidoEquipoFragment.newInstance()
                }
            }

            // replace removes whatever fragment is in contentFragment. Because the transaction is
            // added to the back stack under the section name, Back restores the previous section.
            ft.replace(R.id.contentFragment, fragment, tag)
                .addToBackStack(tag)
                .commit()
        }
    }

    /**
     * Kotlin's getOrPut treats a stored null as absent, so ids that resolve to no view are looked
     * up again on every call. Found views are kept for the activity's lifetime, so views of a
     * fragment that is replaced (the line-up screen's) are looked up with findViewById instead.
     */
    override fun findViewCached(id: Int): View? {
        return viewCache.getOrPut(id, { findViewById(id) as View? })
    }

    /**
     * Every cast is a non-null as, so each listed id must exist in activity_main. A missing view
     * makes findViewCached return null and the cast throw. For that reason this must run after
     * setContentView. Every entry except contact closes the drawer before switching sections.
     */
    fun setupMenuListeners() {
        (findViewCached(R.id.menuAutorizado) as ConstraintLayout).setOnClickListener {
            (findViewCached(R.id.drawerLayout) as DrawerLayout).closeDrawer (findViewCached(R.id.leftNavigationView) as NavigationView)

            // Update the delegates and override the already saved list
            with (RESTHelper.getInstance()) {
                // Clears the delegates list and refills it from the session on every tap. The !!
                // operators throw if session or listDelegados is null at that moment.
                delegates.clear()
                delegates.addAll(session!!.listDelegados!!)
            }

            showSection(Section.Delegados)
        }

        (findViewCached(R.id.menuPartidos) as ConstraintLayout).setOnClickListener {
            (findViewCached(R.id.drawerLayout) as DrawerLayout).closeDrawer (findViewCached(R.id.leftNavigationView) as NavigationView)
            showSection(Section.Partidos)
        }

        (findViewCached(R.id.menuParAutorizados) as ConstraintLayout).setOnClickListener {
            (findViewCached(R.id.drawerLayout) as DrawerLayout).closeDrawer (findViewCached(R.id.leftNavigationView) as NavigationView)
            showSection(Section.Autorizados)
        }

        (findViewCached(R.id.menuEquipos) as ConstraintLayout).setOnClickListener {
            (findViewCached(R.id.drawerLayout) as DrawerLayout).closeDrawer (findViewCached(R.id.leftNavigationView) as NavigationView)
            showSection(Section.EquiposClub)
        }

        (findViewCached(R.id.menuContacto) as ConstraintLayout).setOnClickListener {
            // The contact entry leaves the drawer open and does not change currentSection or the
            // menu highlight.
            sendContactEmail()
        }

        (findViewCached(R.id.menuActas) as ConstraintLayout).setOnClickListener {
            (findViewCached(R.id.drawerLayout) as DrawerLayout).closeDrawer (findViewCached(R.id.leftNavigationView) as NavigationView)
            showSection(Section.ActasClub)
        }
    }

    /**
     * Sets all six drawer texts to almostGray, using the same API-level branch for getColor as
     * showSection. showSection calls it first, then re-colours only the chosen entry.
     */
    fun resetMenuTextColors () {
        val grayColor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) resources.getColor(R.color.almostGray, null) else  resources.getColor(R.color.almostGray)

        (findViewCached(R.id.menuTxtAutorizado) as TextView).setTextColor(grayColor)
        (findViewCached(R.id.menuTxtPartidos) as TextView).setTextColor(grayColor)
        (findViewCached(R.id.menuTxtParAutorizados) as TextView).setTextColor(grayColor)
        (findViewCached(R.id.menuTxtActas) as TextView).setTextColor(grayColor)
        (findViewCached(R.id.menuTxtContacto) as TextView).setTextColor(grayColor)
        (findViewCached(R.id.menuTxtEquipos) as TextView).setTextColor(grayColor)
    }

    /**
     * requestWindowFeature must run before setContentView, because Android rejects window features
     * once content has been set. The menu listeners need the inflated layout, so
     * setupMenuListeners comes after setContentView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_main)

        setupMainScreen()
        setupMenuListeners()

        // Setup visibility of items
        with (RESTHelper.getInstance()) {
            // The welcome toast appears only when the session, its user and the full name are all
            // non-null.
            session?.usuario?.nombreCompleto?.let {
                this@MainActivity.showToastMessage(String.format(getString(R.string.login_ok), it), R.drawable.ic_toasty_check)
            }

            // Both flags must equal exactly 1. A null session makes every comparison false and
            // falls through to the log-out click. For example, isDelegado = 1 and isGestor = 0
            // takes the second branch: it hides the Equipos entry and viewGestor, and opens
            // Partidos. Gestor only shows just Equipos and opens EquiposClub.
            if(session?.isDelegado == 1 && session?.isGestor == 1) {
                (findViewCached(R.id.menuPartidos) as ConstraintLayout).visibility = View.VISIBLE
                (findViewCached(R.id.menuParAutorizados) as ConstraintLayout).visibility = View.VISIBLE
                (findViewCached(R.id.menuAutorizado) as ConstraintLayout).visibility = View.VISIBLE
                (findViewCached(R.id.menuEquipos) as ConstraintLayout).visibility = View.VISIBLE
                (findViewCached(R.id.viewPartidos) as View).visibility = View.VISIBLE
                (findViewCached(R.id.viewParAuto) as View).visibility = View.VISIBLE
                (findViewCached(R.id.viewAutorizar) as View).visibility = View.VISIBLE
                (findViewCached(R.id.viewGestor) as View).visibility = View.VISIBLE
                showSection(Section.Partidos)
            }
            else if(session?.isDelegado == 1) {
                (findViewCached(R.id.menuPartidos) as ConstraintLayout).visibility = View.VISIBLE
                (findViewCached(R.id.menuParAutorizados) as ConstraintLayout).visibility = View.VISIBLE
                (findViewCached(R.id.menuAutorizado) as ConstraintLayout).visibility = View.VISIBLE
                (findViewCached(R.id.menuEquipos) as ConstraintLayout).visibility = View.GONE
                (findViewCached(R.id.viewPartidos) as View).visibility = View.VISIBLE
                (findViewCached(R.id.viewParAuto) as View).visibility = View.VISIBLE
                (findViewCached(R.id.viewAutorizar) as View).visibility = View.VISIBLE
                (findViewCached(R.id.viewGestor) as View).visibility = View.GONE
                showSection(Section.Partidos)
            }
            else if(session?.isGestor == 1) {
                (findViewCached(R.id.menuPartidos) as ConstraintLayout).visibility = View.GONE
                (findViewCached(R.id.menuParAutorizados) as ConstraintLayout).visibility = View.GONE
                (findViewCached(R.id.menuAutorizado) as ConstraintLayout).visibility = View.GONE
                (findViewCached(R.id.menuEquipos) as ConstraintLayout).visibility = View.VISIBLE
                (findViewCached(R.id.viewPartidos) as View).visibility = View.GONE
                (findViewCached(R.id.viewParAuto) as View).visibility = View.GONE
                (findViewCached(R.id.viewAutorizar) as View).visibility = View.GONE
                (findViewCached(R.id.viewGestor) as View).visibility = View.VISIBLE
                showSection(Section.EquiposClub)
            }
            else { // error
                (findViewCached(R.id.logOutButton) as ImageView).performClick()
            }
        }

        (findViewCached(R.id.helpButton) as ImageView).setOnClickListener {
            // Has no visible effect unless currentSection is EnviarPartido, because
            // showHelpTutorial checks that first.
            showHelpTutorial(0)
        }
    }
}
