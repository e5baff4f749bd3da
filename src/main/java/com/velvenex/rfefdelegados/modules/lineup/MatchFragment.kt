package com.velvenex.rfefdelegados.modules.lineup

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velvenex.rfefdelegados.R
import com.velvenex.rfefdelegados.helpers.MatchDialogs
import com.velvenex.rfefdelegados.helpers.StickyHeaderDecoration
import com.velvenex.rfefdelegados.helpers.getPreferences
import com.velvenex.rfefdelegados.helpers.network.RESTHelper
import com.velvenex.rfefdelegados.helpers.network.Resource
import com.velvenex.rfefdelegados.helpers.showColoredToast
import com.velvenex.rfefdelegados.helpers.showToast
import com.velvenex.rfefdelegados.helpers.showToastMessage
import com.velvenex.rfefdelegados.model.BaseResponse
import com.velvenex.rfefdelegados.model.Equipation
import com.velvenex.rfefdelegados.model.LineupPlayer
import com.velvenex.rfefdelegados.model.LineupStatus
import com.velvenex.rfefdelegados.model.MatchResponse
import com.velvenex.rfefdelegados.model.PlayerDetails
import com.velvenex.rfefdelegados.modules.main.MainActivity
import kotlinx.android.synthetic.main.fragment_partido.*
import java.util.Date

class MatchFragment : Fragment() {

    /**
     * The line-up being edited. observeViewModel assigns RESTHelper's matchResponse object itself,
     * so every change made here mutates that shared instance. It stays uninitialised, and any
     * handler reading it throws, when RESTHelper holds no match.
     */
    private lateinit var matchResponse: MatchResponse
    /**
     * Snapshot from deepCopy(), taken right after lineUpDorsal is seeded. It is read only as the
     * source of entries put back into listAfiEqui, listAfiClub and listAfiClubStaff when a player
     * or staff member leaves the line-up.
     */
    private lateinit var originalMatchResponse: MatchResponse

    /**
     * Host activity, set in onAttach. Later code casts it to MainActivity for the log-out, help
     * and update-time actions.
     */
    private lateinit var act: Activity

    /**
     * Both adapters and the decoration are built in bindMatch. Until then the safe calls in
     * refreshPlayerList and in the staff refreshes do nothing.
     */
    private var playersAdapter: LineUpAdapter? = null
    private var staffAdapter: SectionedLineUpAdapter? = null
    private var stickyHeaderDecoration: RecyclerView.ItemDecoration? = null

    /**
     * Display order handed to playersAdapter. The rebuilding methods replace this list and the
     * three buckets with new instances instead of clearing them, so the adapter sees a change only
     * after it is given the new list through players.
     */
    private var allPlayers: MutableList<LineupPlayer> = mutableListOf()
    /**
     * Buckets by playingStatus, filled from listAfiResult. Any listAfiEqui entry whose
     * identificador is in none of them is added to notPlayingPlayers.
     */
    private var startingPlayers: MutableList<LineupPlayer> = mutableListOf()
    private var nonStartingPlayers: MutableList<LineupPlayer> = mutableListOf()
    private var notPlayingPlayers: MutableList<LineupPlayer> = mutableListOf()
    /**
     * staffList is the flat list shown by staffAdapter, its two header rows included; playingStaff
     * and notPlayingStaff are its sources.
     */
    private var staffList: MutableList<LineupPlayer> = mutableListOf()
    private var playingStaff: MutableList<LineupPlayer> = mutableListOf()
    private var notPlayingStaff: MutableList<LineupPlayer> = mutableListOf()

    /**
     * Scoped to this fragment through ViewModelProviders, so the view model and its LiveData
     * outlive a configuration change.
     */
    private val viewModel: PlayerViewModel by lazy {
        ViewModelProviders.of(this).get(PlayerViewModel::class.java)
    }

    /**
     * true orders each group by nombre, false by lineUpDorsal; sortImageView flips it.
     */
    private var sortByName = true
    /**
     * Identifier passed to the last viewModel.loadPlayer call, set by the players adapter's
     * playerSelection callback.
     */
    private var dni: String? = null
    private var imageUrl: String? = null

    /**
     * Recreated by each startRotationAnimation call. onDestroyView and the ERROR branch of
     * playerObserver strip its listeners.
     */
    var rotationAnimator: ObjectAnimator? = null

    /**
     * Reports the save request that the save button starts through viewModel.loadDetails. LOADING
     * swaps the content for the loading animation, SUCCESS restores the content and confirms the
     * save, and ERROR offers a retry or a log-out.
     */
    private val matchObserver = Observer<Resource<BaseResponse>> {
        when (it.status) {
            Resource.Status.LOADING -> {
                showLoading(true)
            }
            Resource.Status.SUCCESS -> {
                showLoading(false)
                MatchDialogs.instance.showAlert(act,
                    R.string.data_saved_ok,
                    R.string.data_saved_ok_description)
            }
            Resource.Status.ERROR -> {
                loadingAnimationView.visibility = View.GONE
                // The message falls back to send_data_failed when there is no error object or
                // getMessage() returns null. Cancel clicks MainActivity's log-out button and does
                // nothing if logOutButtonMain is null.
                MatchDialogs.instance.showAlert(act,
                    R.string.match_load_failed_title,
                    it.error?.getMessage() ?: R.string.send_data_failed,
                    R.drawable.ic_football,
                    R.string.retry,
                    {
                        // Retry resends the same edited matchResponse with the kit index that
                        // selectEquipation last stored under selectedEquipation, or 0 if none is
                        // stored.
                        showLoading(true)
                        viewModel.loadDetails(
                            matchResponse,
                            act.getPreferences().getInt("selectedEquipation", 0)
                        )
                    },
                    R.string.cancel,
                    {
                        (act as MainActivity).logOutButtonMain?.performClick()
                    })
            }
        }
    }

    /**
     * Answers viewModel.loadPlayer, which a tap in the players list or the retry below starts, and
     * drives the details panel. LOADING opens the panel with the spinning logo and SUCCESS binds
     * the returned details.
     */
    private val playerObserver = Observer<Resource<PlayerDetails>> {
        when (it.status) {
            Resource.Status.LOADING -> {
                showLoading(true)
                // Each LOADING starts a new rotation animator and clears detailsVisible, so the
                // animator's restart loop keeps running.
                showPlayerDetails(true)
            }
            Resource.Status.SUCCESS -> {
                showLoading(false)
                // it.data may be null. The panel then shows its detail views without binding
                // anything new.
                showPlayerDetails(false, it.data)
            }
            Resource.Status.ERROR -> {
                showLoading(false)
                loadingAnimationView.visibility = View.GONE
                // Ends the logo's restart loop; a retry starts a new one with its LOADING state.
                rotationAnimator?.removeAllListeners()
                // The message falls back to player_details_loading_problem when the error is null
                // or has no message.
                MatchDialogs.instance.showAlert(act,
                    R.string.match_load_failed_title,
                    it.error?.getMessage() ?: R.string.player_details_loading_problem,
                    R.drawable.ic_football,
                    R.string.retry,
                    {
                        // The retry reuses the identifier stored by the last details request, kept
                        // across recreation.
                        viewModel.loadPlayer(dni!!)
                    },
                    R.string.cancel,
                    {
                        // Cancel only closes the details panel.
                        contentModalJugador.visibility = View.GONE
                    })
            }
        }
    }

    /**
     * Wires every click and selection handler once per view. The handlers read matchResponse and
     * the bucket lists when they fire, not when they are wired, so they see the latest edits.
     */
    private fun setupListeners() {

        // Save checks the whole line-up before sending. Each entry needs a positive lineUpDorsal,
        // exactly one entry may have isCapitan, a starting captain is needed except in primary
        // modality, a starting goalkeeper is needed, no two entries may share a dorsal, and the
        // starter and substitute counts must fall within the match limits.
        saveTextView.setOnClickListener {

            // dorsales means every dorsal is valid, capitan that a starting captain exists,
            // portero that a starting goalkeeper exists, and captainCount counts captains of any
            // status.
            var dorsales = true
            var capitan = false
            var captainCount = 0
            var portero = false

            // Stops at the first player without a valid dorsal
            val players = matchResponse.listAfiResult
            // A null result list skips the loop and leaves dorsales true.
            if (players != null) {
                for (player in players) {
                    // A null or non-positive lineUpDorsal fails. Its toast is shown here, so when
                    // this is the only failure the else chain below adds nothing.
                    if (player.lineUpDorsal != null && player.lineUpDorsal!! > 0) {
                        // The edited number becomes the real dorsal, which is sent and which the
                        // duplicate check below compares.
                        player.dorsal = player.lineUpDorsal
                        // Only for primary-modality matches: starters get LineupPlayer.participa
                        // and everyone else gets null. Other matches leave participacion as it
                        // was.
                        if (matchResponse.match?.isPrimaryModality == true) {
                            player.participacion = if (player.playingStatus == LineupStatus.Starting) {
                                LineupPlayer.participa
                            } else {
                                null
                            }
                        }
                    } else {
                        dorsales = false
                        act.showToast(R.string.fill_all_dorsals)
                        break
                    }
                }
            }

            var repeatedDorsals = false

            // A captain or goalkeeper counts as present only when the entry is Starting.
            // captainCount counts captains of any status, so a captain on the bench still counts
            // toward the limit of one.
            matchResponse.listAfiResult?.forEach {
                if (it.playingStatus == LineupStatus.Starting && it.isCapitan) {
                    capitan = true
                }

                if (it.playingStatus == LineupStatus.Starting && it.isPortero) {
                    portero = true
                }

                if (it.isCapitan) {
                    captainCount++
                }

                // Pairwise check on dorsal. Each entry matches itself, so a count above 1 means
                // another entry shares its number, e.g. two entries with dorsal 7. Entries that
                // still hold a null dorsal also count as equal to each other.
                if (matchResponse.listAfiResult!!.filter { c -> c.dorsal == it.dorsal }.size > 1) {
                    repeatedDorsals = true
                }
            }

            // Primary modality waives only the starting-captain rule; exactly one captain is still
            // required. match!! throws if the response has no match.
            if (matchResponse.match!!.isPrimaryModality) {
                capitan = true
            }

            if (dorsales && capitan && portero && captainCount == 1 && !repeatedDorsals) {
                val stats = computeStats(matchResponse)
                // stats[0] is the starter count and stats[1] the substitute count from
                // computeStats. Missing limits default to 0 to 11 starters and 100 substitutes.
                // For example, 12 starters with maxTitulares 11 fail and show tits_between with 12
                // and the limits.
                if (stats[0] >= (matchResponse.minTitulares ?: 0) && stats[0] <= (matchResponse.maxTitulares ?: 11)) {
                    if (stats[1] > (matchResponse.maxSuplentes ?: 100)) {
                        MatchDialogs.instance.showAlert(act,
                            R.string.ups,
                            String.format(getString(R.string.non_starting_max),
                                stats[1],
                                matchResponse.maxSuplentes))
                    } else {
                        // Every check passed: the edited response is sent with the stored kit
                        // index, and its progress comes back through matchObserver.
                        viewModel.loadDetails(
                            matchResponse,
                            act.getPreferences().getInt("selectedEquipation", 0)
                        )
                    }
                } else {
                    MatchDialogs.instance.showAlert(act,
                        R.string.ups,
                        String.format(getString(R.string.tits_between),
                            stats[0],
                            matchResponse.minTitulares,
                            matchResponse.maxTitulares))
                }
            } else {
                // One toast at most, in this priority: captain count, starting captain, starting
                // goalkeeper, repeated dorsals. When only the dorsal check fails, all four
                // branches are skipped, because its toast was already shown in the loop.
                if (captainCount != 1) {
                    act.showToast(R.string.only_one_captain)
                } else if (!capitan) {
                    act.showToast(R.string.captain_must_be_starting)
                } else if (!portero) {
                    act.showToast(R.string.goalkeeper_starting)
                } else if (repeatedDorsals) {
                    act.showToast(R.string.dorsales_repetidos)
                }
            }
        }

        // Each card stores its index 0, 1 or 2 through selectEquipation, and the save request
        // sends that index.
        equipationCardView1.setOnClickListener {
            selectEquipation(0)
        }

        equipationCardView2.setOnClickListener {
            selectEquipation(1)
        }

        equipationCardView3.setOnClickListener {
            selectEquipation(2)
        }

        // Candidates are club players sorted by nombre, minus anyone already in listAfiResult or
        // listAfiEqui by identificador; listAfiEqui!! throws if that list is null. The dialog's
        // save result goes through updatePlayerFromMap, which moves the chosen player out of
        // listAfiClub. With no club list, only a toast is shown.
        addPlayerFloatingButton.setOnClickListener {
            matchResponse.listAfiClub?.let { afiClub ->
                val resultPlayers = afiClub.sortedWith(compareBy { it.nombre })
                val filtered = resultPlayers.filter { p ->
                    matchResponse.listAfiResult.orEmpty().none { a ->
                        a.identificador == p.identificador
                    }
                }
                val notInTeam = filtered.filter { p ->
                    matchResponse.listAfiEqui!!.none { a ->
                        a.identificador == p.identificador
                    }
                }
                MatchDialogs.instance.showClubPlayersPicker(act, notInTeam) { pl ->
                    MatchDialogs.instance.showPlayerDialog(act,
                        pl,
                        matchResponse,
                        startingPlayers,
                        nonStartingPlayers,
                        false,
                        save = { map ->
                            updatePlayerFromMap(map)
                        })
                }
            } ?: act.showToast(R.string.not_available_right_now)
        }

        // Staff candidates are club staff sorted by nombre, minus listAfiEquiStaff and
        // listAfiResultStaff. Unlike the player picker, minus compares by LineupPlayer equality
        // rather than by identificador. A pick toggles that staff member into the line-up.
        addStaffFloatingButton.setOnClickListener {
            matchResponse.listAfiClubStaff?.let { club ->
                val resultStaff = club.sortedWith(compareBy { it.nombre })
                val filtered = resultStaff.minus(matchResponse.listAfiEquiStaff!!)
                MatchDialogs.instance.showClubStaffPicker(act,
                    filtered.minus(matchResponse.listAfiResultStaff.orEmpty())) { st ->
                    togglePlayerInLineUp(st)
                }
            } ?: act.showToast(R.string.not_available_right_now)
        }

        // The initial tab is checked before the listener is attached, so no transition runs during
        // setup.
        segmentedControl.check(R.id.equipationsRadioButton)
        segmentedControl.setOnCheckedChangeListener { _, checkedId ->
            val constraintLayout = mainConstraintContainerView
            val constraintSet = ConstraintSet()
            constraintSet.clone(constraintLayout)
            val newConstraintSet = ConstraintSet()
            // Only the constraints of the chosen layout file are loaded and applied to the
            // existing container, so the same views are rearranged. ChangeBounds animates the move
            // over 350 ms with a slight overshoot.
            newConstraintSet.load(act, when (checkedId) {
                R.id.equipationsRadioButton -> R.layout.activity_main_equipations
                R.id.lineUpsRadioButton -> R.layout.activity_main_line_up
                else -> R.layout.activity_main_staff
            })
            val changeBounds = ChangeBounds()
            changeBounds.setDuration(350)
            changeBounds.interpolator = OvershootInterpolator(0.8f)
            TransitionManager.beginDelayedTransition(constraintLayout, changeBounds)
            newConstraintSet.applyTo(constraintLayout)
        }

        // Toggles the order and rebuilds the visible list without touching matchResponse.
        sortImageView.setOnClickListener {
            sortByName = !sortByName
            sortImageView.setImageResource(if (sortByName) R.drawable.sort_by_distance else R.drawable.sort_by_category)
            refreshPlayerList()
            act.showToast(if (sortByName) R.string.sorting_by_name else R.string.sorting_by_dorsal)
        }

        // The counts come from the bucket lists as the last rebuild left them, with the same
        // default limits as the save check.
        startingPlayersStatsTextView.setOnClickListener {
            act.showToastMessage(String.format(getString(R.string.starting_stat),
                startingPlayers.size,
                matchResponse.minTitulares ?: 0,
                matchResponse.maxTitulares ?: 11))
        }

        notStartingPlayersStatsTextView.setOnClickListener {
            act.showToastMessage(String.format(getString(R.string.not_starting_stat),
                nonStartingPlayers.size,
                0,
                (matchResponse.maxSuplentes ?: 100)))
        }

        // Captains and goalkeepers are counted in the starting and substitute buckets only, which
        // leaves out not-playing entries. computeStats, by contrast, counts every result entry.
        controllerCapitan.setOnClickListener {
            act.showToastMessage(String.format(getString(R.string.captain_stats),
                (startingPlayers.filter { p ->
                    p.isCapitan
                }.size + nonStartingPlayers.filter { p ->
                    p.isCapitan
                }.size)))
        }

        controllerPortero.setOnClickListener {
            act.showToastMessage(String.format(getString(R.string.goalkeepers_stats),
                (startingPlayers.filter { p ->
                    p.isPortero
                }.size + nonStartingPlayers.filter { p ->
                    p.isPortero
                }.size)))
        }

        dorsalTextView.setOnClickListener {
            act.showToast(R.string.dorsals)
        }
    }

    /**
     * Rebuilds allPlayers from the three buckets and hands it to the adapter. In dorsal mode,
     * starters and then substitutes are each ordered by lineUpDorsal, a stable sort by
     * playingStatus follows, and not-playing players sorted by nombre are appended last. In name
     * mode, all three groups are sorted by nombre and then the stable status sort runs. Starters 9
     * and 1 and substitutes 14 and 12 give 1, 9, 12, 14, and the status sort keeps that order
     * within each group.
     */
    private fun refreshPlayerList() {
        allPlayers = mutableListOf()
        if (!sortByName) {
            // compareBy treats a null lineUpDorsal as smaller than any number, so players without
            // one come first in their group.
            allPlayers.addAll(startingPlayers.sortedWith(compareBy { it.lineUpDorsal }))
            allPlayers.addAll(nonStartingPlayers.sortedWith(compareBy { it.lineUpDorsal }))
            if (allPlayers.size > 1) {
                allPlayers.sortWith(compareBy { it.playingStatus })
            }
            allPlayers.addAll(notPlayingPlayers.sortedWith(compareBy { it.nombre }))
        } else {
            allPlayers.addAll(startingPlayers.sortedWith(compareBy { it.nombre }))
            allPlayers.addAll(nonStartingPlayers.sortedWith(compareBy { it.nombre }))
            allPlayers.addAll(notPlayingPlayers.sortedWith(compareBy { it.nombre }))
            if (allPlayers.size > 1) {
                allPlayers.sortWith(compareBy { it.playingStatus })
            }
        }
        playersAdapter?.players = allPlayers
        playersAdapter?.notifyDataSetChanged()
    }

    /**
     * Tints the tab control with the same gray and black that selectEquipation uses for unselected
     * and selected kits.
     */
    private fun setupSegmentedColors() {
        segmentedControl.setTintColor(
            ContextCompat.getColor(act, R.color.almostGray),
            ContextCompat.getColor(act, R.color.almostBlack))
    }

    /**
     * Turns the details logo once around the Y axis over 1 s and starts it; the end listener
     * chains further turns. Each call puts a new animator in the field.
     */
    private fun startRotationAnimation() {
        rotationAnimator = ObjectAnimator.ofFloat(imgLoadingLogoPlayer, "rotationY", 0f, 360f)
        rotationAnimator!!.duration = 1000
        rotationAnimator!!.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // The loading logo keeps spinning with a 500 ms pause between turns until the
                // player details are shown, the request fails or the view goes away.
                if (!detailsVisible) {
                    // The runnable reads rotationAnimator when it fires, so it restarts whichever
                    // animator the field holds at that moment. Handler() binds to the looper of
                    // the thread running this callback.
                    Handler().postDelayed({
                        rotationAnimator!!.start()
                    }, 500)
                }
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
        rotationAnimator!!.start()
    }

    /**
     * Subscribes both observers with the fragment as lifecycle owner, then binds the match that
     * RESTHelper holds, if any. LiveData gives its latest value to a new observer once that
     * observer is active.
     */
    private fun observeViewModel() {
        viewModel.details.observe(this, matchObserver)
        viewModel.player.observe(this, playerObserver)

        RESTHelper.getInstance().matchResponse?.let {

            matchResponse = it
            // Seeds the editable number from the stored dorsal before the snapshot, so both start
            // equal; the save handler later writes lineUpDorsal back into dorsal.
            matchResponse.listAfiResult?.forEach { afi ->
                afi.lineUpDorsal = afi.dorsal
            }
            originalMatchResponse = matchResponse.deepCopy()

            bindMatch(matchResponse)
        }
    }

    /**
     * Sorts listAfiResult into the three buckets, ignoring StaffStarting entries, then adds to
     * notPlayingPlayers each listAfiEqui entry whose identificador is not in any bucket yet. With
     * A starting in the result list and both A and B in the team list, B becomes not playing and A
     * appears once. Then builds allPlayers and refreshes the counters.
     */
    private fun populateLists(response: MatchResponse) {
        allPlayers = mutableListOf()
        startingPlayers = mutableListOf()
        nonStartingPlayers = mutableListOf()
        notPlayingPlayers = mutableListOf()

        response.listAfiResult?.forEach {
            when (it.playingStatus) {
                LineupStatus.Starting -> {
                    startingPlayers.add(it)
                }
                LineupStatus.NotStarting -> {
                    nonStartingPlayers.add(it)
                }
                LineupStatus.NotPlaying -> {
                    notPlayingPlayers.add(it)
                }
                LineupStatus.StaffStarting -> {}
            }
        }

        response.listAfiEqui?.forEach {
            if (notPlayingPlayers.none { p -> p.identificador == it.identificador }
                && startingPlayers.none { p -> p.identificador == it.identificador }
                && nonStartingPlayers.none { p -> p.identificador == it.identificador }) {
                notPlayingPlayers.add(it)
            }
        }

        // Unlike refreshPlayerList, no status sort is applied here, and in dorsal mode the
        // not-playing group is ordered by lineUpDorsal rather than by nombre.
        if (sortByName) {
            allPlayers.addAll(startingPlayers.sortedWith(compareBy { it.nombre }))
            allPlayers.addAll(nonStartingPlayers.sortedWith(compareBy { it.nombre }))
            allPlayers.addAll(notPlayingPlayers.sortedWith(compareBy { it.nombre }))
        } else {
            allPlayers.addAll(startingPlayers.sortedWith(compareBy { it.lineUpDorsal }))
            allPlayers.addAll(nonStartingPlayers.sortedWith(compareBy { it.lineUpDorsal }))
            allPlayers.addAll(notPlayingPlayers.sortedWith(compareBy { it.lineUpDorsal }))
        }

        showStats(response)
    }

    /**
     * Fills the screen from a match response: the header, the kit cards, the bucket lists, the
     * staff list and both adapters, then the help or update-time action. populateLists and
     * populateStaff run before the adapters are built, because the adapters take the allPlayers
     * and staffList that those methods create.
     */
    private fun bindMatch(response: MatchResponse) {
        saveTextView.visibility = View.VISIBLE
        segmentedControl.visibility = View.VISIBLE
        matchCardView.visibility = View.VISIBLE
        mainContainerView.visibility = View.VISIBLE

        response.match?.let { match ->
            dateTextView.text = match.getFormattedDate()
            // A match whose date and time lie after now is labelled pending; a past or current
            // match gets no label.
            matchStatusTextView.text = if (match.getDateTime().after(Date())) {
                getString(R.string.pending_match)
            } else {
                ""
            }
            localTeamTextView.text = match.nombreLoc
            visitorTeamTextView.text = match.nombreVis
            competitionTextView.text = match.competicion

            // One set of options serves both crests: a circular crop, with the default crest shown
            // while loading and on failure.
            val requestOptions = RequestOptions()
                .error(R.drawable.default_team_circular)
                .placeholder(R.drawable.default_team_circular)
                .apply(RequestOptions.circleCropTransform())

            Glide.with(this)
                .load(match.urlLocal)
                .apply(requestOptions)
                .into(localTeamImageView)
            Glide.with(this)
                .load(match.urlVis)
                .apply(requestOptions)
                .into(visitorTeamImageView)
        }

        // A null kit list leaves the cards as the layout has them, and an empty list hides all
        // three.
        response.listEquipaciones?.let { equipaciones ->

            if (equipaciones.isEmpty()) {
                equipationCardView1.visibility = View.GONE
                equipationCardView2.visibility = View.GONE
                equipationCardView3.visibility = View.GONE
            } else {
                // Re-applies the stored kit index. selectEquipation writes the same index back and
                // shows its toast on every bind.
                selectEquipation(act.getPreferences().getInt("selectedEquipation", 0))

                equipationCardView1.visibility = View.VISIBLE
                // Cards two and three appear only when there are that many kits; for example, two
                // kits show cards one and two.
                equipationCardView2.visibility = if (equipaciones.size > 1) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                equipationCardView3.visibility = if (equipaciones.size > 2) {
                    View.VISIBLE
                } else {
                    View.GONE
                }

                tintEquipation(equipaciones[0],
                    socks1ImageView1,
                    pants1ImageView1,
                    shirt1ImageView1,
                    shirt2ImageView1)
                if (equipaciones.size > 1) {
                    tintEquipation(equipaciones[1],
                        socks1ImageView2,
                        pants1ImageView2,
                        shirt1ImageView2,
                        shirt2ImageView2)
                }
                if (equipaciones.size > 2) {
                    tintEquipation(equipaciones[2],
                        socks1ImageView3,
                        pants1ImageView3,
                        shirt1ImageView3,
                        shirt2ImageView3)
                }
            }
        }

        populateLists(response)

        populateStaff(response)

        // Callbacks of the players adapter. The dorsal dialog returns only id and dorsal, so the
        // other keys are rebuilt from the entry's current state in listAfiResult. For starting
        // captain X with dorsal 7, the map becomes id X, dorsal 7, starting 1, not_starting 0,
        // captain 1 and goalkeeper per isPortero. A player missing from listAfiResult gets 0 for
        // both starting and not_starting, which updatePlayerFromMap treats as removal.
        // playerSelection remembers the identifier and requests the details.
        playersAdapter =
            LineUpAdapter(act,
                allPlayers,
                dorsalSelection = { player, _ ->
                    MatchDialogs.instance.showDorsalsDialog(act,
                        matchResponse,
                        startingPlayers,
                        nonStartingPlayers,
                        player.playingStatus != LineupStatus.NotPlaying,
                        player) { dorsalMap ->
                        val map = mutableMapOf<String, String>()
                        map["id"] = dorsalMap["id"] ?: ""
                        map["dorsal"] = dorsalMap["dorsal"] ?: ""
                        map["starting"] = if (matchResponse.listAfiResult?.firstOrNull { c ->
                                c.identificador == map["id"]
                            }?.playingStatus
                            == LineupStatus.Starting
                        ) {
                            "1"
                        } else {
                            "0"
                        }
                        map["not_starting"] = if (matchResponse.listAfiResult?.firstOrNull { c ->
                                c.identificador == map["id"]
                            }?.playingStatus
                            == LineupStatus.NotStarting
                        ) {
                            "1"
                        } else {
                            "0"
                        }
                        map["captain"] = if (matchResponse.listAfiResult?.firstOrNull { c ->
                                c.identificador == map["id"]
                            }?.isCapitan == true
                        ) {
                            "1"
                        } else {
                            "0"
                        }
                        map["goalkeeper"] = if (matchResponse.listAfiResult?.firstOrNull { c ->
                                c.identificador == map["id"]
                            }?.isPortero == true
                        ) {
                            "1"
                        } else {
                            "0"
                        }
                        updatePlayerFromMap(map)
                    }
                },
                othersSelection = {
                    updatePlayerFromMap(it)
                },
                playerSelection = { dni, imageUrl ->
                    this.dni = dni
                    this.imageUrl = imageUrl

                    viewModel.loadPlayer(dni)
                })
        playersRecyclerView.adapter = playersAdapter
        playersRecyclerView.layoutManager = LinearLayoutManager(act)

        // The staff adapter shows staffList, header rows included; a tap toggles that staff member
        // in or out of the line-up.
        staffAdapter = SectionedLineUpAdapter(act, staffList, true, playerSelection = { staff, _ ->
            togglePlayerInLineUp(staff)
        })
        staffRecyclerView.adapter = staffAdapter
        staffRecyclerView.layoutManager = LinearLayoutManager(act)
        // The cast throws unless the staff adapter implements StickyHeaderListener.
        stickyHeaderDecoration =
            StickyHeaderDecoration(staffAdapter as StickyHeaderDecoration.StickyHeaderListener)
        staffRecyclerView.addItemDecoration(stickyHeaderDecoration!!)

        // On a first visit, when help_showed is unset or false, the help opens through
        // MainActivity's help button. Later visits show the update time for the match instead.
        if (act.getPreferences().getBoolean("help_showed", false)) {
            (act as MainActivity).showUpdateTime(matchResponse.match)
        } else {
            (act as MainActivity).helpButtonMain?.performClick()
        }
    }

    /**
     * Colours one kit card. Socks and pants are tinted only when they have exactly one colour. The
     * shirt is two layered images: shirt1 takes the first colour, and shirt2 gets a pattern
     * drawable chosen by tipoCamiseta and tinted with the second colour. mutate() keeps each tint
     * from reaching other views that share the same drawable state.
     */
    private fun tintEquipation(equipation: Equipation,
                               socks1ImageView: ImageView,
                               pants1ImageView: ImageView,
                               shirt1ImageView: ImageView,
                               shirt2ImageView: ImageView) {
        equipation.socksColors?.let { colours ->
            if (colours.size == 1) {
                DrawableCompat.setTint(socks1ImageView.drawable.mutate(), colours[0])
            }
        }

        equipation.pantsColors?.let { colours ->
            if (colours.size == 1) {
                DrawableCompat.setTint(pants1ImageView.drawable.mutate(), colours[0])
            }
        }

        val shirtType = equipation.tipoCamiseta
        if (shirtType != null && shirtType.isNotEmpty()) {
            equipation.shirtColors?.let { colours ->
                if (colours.isNotEmpty()) {
                    // Every named branch overwrites this value, and the else branch returns before
                    // it is used.
                    var secondColourDrawable = R.drawable.football_shirt_two_vertical_colours
                    // Matching uses the lower-cased type name. Each named pattern needs exactly
                    // two colours. With any other count, the return leaves tintEquipation
                    // entirely, because let is inline, and the shirt keeps its previous tint. An
                    // unrecognised name draws a full shirt in the first colour.
                    when (shirtType.toLowerCase()) {
                        "dos colores verticales" -> {
                            if (colours.size == 2) {
                                secondColourDrawable =
                                    R.drawable.football_shirt_two_vertical_colours
                            } else {
                                return
                            }
                        }
                        "rayas verticales" -> {
                            if (colours.size == 2) {
                                secondColourDrawable =
                                    R.drawable.football_shirt_vertical_lines
                            } else {
                                return
                            }
                        }
                        "rayas horizontales" -> {
                            if (colours.size == 2) {
                                secondColourDrawable =
                                    R.drawable.football_shirt_horizontal_lines
                            } else {
                                return
                            }
                        }
                        "dos colores horizontales" -> {
                            if (colours.size == 2) {
                                secondColourDrawable =
                                    R.drawable.football_shirt_two_horizontal_colours
                            } else {
                                return
                            }
                        }
                        "dos colores en diagonal" -> {
                            if (colours.size == 2) {
                                secondColourDrawable =
                                    R.drawable.football_shirt_two_diagonal_colours
                            } else {
                                return
                            }
                        }
                        "arlequinada" -> {
                            if (colours.size == 2) {
                                secondColourDrawable =
                                    R.drawable.football_shirt_arlequin
                            } else {
                                return
                            }
                        }
                        "dos colores (cuadrados)" -> {
                            if (colours.size == 2) {
                                secondColourDrawable =
                                    R.drawable.football_shirt_squares
                            } else {
                                return
                            }
                        }
                        "franja diagonal" -> {
                            if (colours.size == 2) {
                                secondColourDrawable =
                                    R.drawable.football_shirt_diagonal_line
                            } else {
                                return
                            }
                        }
                        "franja horizontal" -> {
                            if (colours.size == 2) {
                                secondColourDrawable =
                                    R.drawable.football_shirt_horizontal_line
                            } else {
                                return
                            }
                        }
                        else -> {
                            // Both layers take the first colour.
                            DrawableCompat.setTint(shirt1ImageView.drawable.mutate(),
                                colours[0])
                            shirt2ImageView.setImageResource(R.drawable.football_shirt_full)
                            DrawableCompat.setTint(
                                shirt2ImageView.drawable.mutate(),
                                colours[0]
                            )
                            return
                        }
                    }

                    DrawableCompat.setTint(shirt1ImageView.drawable.mutate(),
                        colours[0])

                    shirt2ImageView.setImageResource(secondColourDrawable)
                    DrawableCompat.setTint(
                        shirt2ImageView.drawable.mutate(),
                        colours[1]
                    )
                }
            }
        } else {
            // Without a type name, one colour gives a full shirt, two colours give a vertical
            // split, and any other count leaves the shirt untouched.
            equipation.shirtColors?.let { colours ->
                when (colours.size) {
                    1 -> {
                        DrawableCompat.setTint(shirt1ImageView.drawable.mutate(),
                            colours[0])
                        shirt2ImageView.setImageResource(R.drawable.football_shirt_full)
                        DrawableCompat.setTint(
                            shirt2ImageView.drawable.mutate(),
                            colours[0]
                        )
                    }
                    2 -> {
                        DrawableCompat.setTint(shirt1ImageView.drawable.mutate(),
                            colours[0])
                        shirt2ImageView.setImageResource(R.drawable.football_shirt_two_vertical_colours)
                        DrawableCompat.setTint(
                            shirt2ImageView.drawable.mutate(),
                            colours[1]
                        )
                    }
                }
            }
        }
    }

    /**
     * Swaps the match content for the loading animation and back; the argument defaults to true.
     * The animation restarts over frames 20 to 80 on every call, even when it is being hidden.
     */
    private fun showLoading(loading: Boolean = true) {
        saveTextView.visibility = if (loading) {
            View.GONE
        } else {
            View.VISIBLE
        }

        matchCardView.visibility = if (loading) {
            View.GONE
        } else {
            View.VISIBLE
        }

        segmentedControl.visibility = if (loading) {
            View.GONE
        } else {
            View.VISIBLE
        }

        mainConstraintContainerView.visibility = if (loading) {
            View.GONE
        } else {
            View.VISIBLE
        }

        loadingAnimationView.visibility = if (loading) {
            View.VISIBLE
        } else {
            View.GONE
        }

        loadingAnimationView.setMinAndMaxFrame(20, 80)
        loadingAnimationView.playAnimation()
    }

    /**
     * Read by the rotation end listener: false keeps the logo turning and true stops the chain.
     * Only showPlayerDetails sets it.
     */
    var detailsVisible = false

    /**
     * Opens the details panel. In loading mode, it hides every detail view, clears detailsVisible
     * and starts the logo turning. Otherwise it shows the views, raises the panel above its
     * siblings and binds playerDetails when given.
     */
    private fun showPlayerDetails(loading: Boolean, playerDetails: PlayerDetails? = null) {
        contentModalJugador.visibility = View.VISIBLE

        if (loading) {
            imgLoadingLogoPlayer.visibility = View.VISIBLE
            detailsBackground.visibility = View.GONE
            playerImageBackgroundImageView.visibility = View.GONE
            playerDetailsImageView.visibility = View.GONE
            textNombrePlayer.visibility = View.GONE
            detailsSegmentedControl.visibility = View.GONE
            detailsRecyclerView.visibility = View.GONE
            detailsVisible = false
            startRotationAnimation()
        } else {
            imgLoadingLogoPlayer.visibility = View.GONE
            detailsBackground.visibility = View.VISIBLE
            playerImageBackgroundImageView.visibility = View.VISIBLE
            playerDetailsImageView.visibility = View.VISIBLE
            textNombrePlayer.visibility = View.VISIBLE
            detailsSegmentedControl.visibility = View.VISIBLE
            detailsRecyclerView.visibility = View.VISIBLE

            contentModalJugador.bringToFront()
            detailsVisible = true

            playerDetails?.let { details ->

                val requestOptions = RequestOptions()
                    .error(R.drawable.default_player_circle)
                    .placeholder(R.drawable.default_player_circle)
                    .apply(RequestOptions.circleCropTransform())
                // Loads the player picture through the activity, circle-cropped, with the default
                // player picture shown while loading and on failure.
                Glide.with(act)
                    .load(details.image ?: "")
                    .apply(requestOptions)
                    .into(playerDetailsImageView)

                textNombrePlayer.text = details.formattedName
                // Clearing the old listener and attaching a new one ties tab switches to these
                // details rather than to a previous player's.
                detailsSegmentedControl.setOnCheckedChangeListener(null)
                detailsSegmentedControl.setOnCheckedChangeListener { _, checkedId ->
                    showDetailsList(checkedId == R.id.statsRadioButton, details)
                }
                // check() fires the listener only when the selection changes, so the explicit call
                // below also covers the case where stats was already checked.
                detailsSegmentedControl.check(R.id.statsRadioButton)
                showDetailsList(true, details)

                // Closing only hides the panel; detailsVisible stays true until the next LOADING.
                closeImageView.setOnClickListener {
                    contentModalJugador.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Counts listAfiResult entries into starters, substitutes, captains and goalkeepers, in that
     * order. Captains and goalkeepers are counted whatever their status, and a null list gives
     * four zeros. For example, a starting captain, a starting goalkeeper and a substitute
     * goalkeeper give [2, 1, 1, 2].
     */
    private fun computeStats(response: MatchResponse): List<Int> {
        var nonStarting = 0
        var captains = 0
        var goalkeeper = 0
        var starting = 0

        response.listAfiResult?.forEach { c ->
            if (c.playingStatus == LineupStatus.Starting) {
                starting++
            } else if (c.playingStatus == LineupStatus.NotStarting) {
                nonStarting++
            }

            if (c.isCapitan) {
                captains++
            }

            if (c.isPortero) {
                goalkeeper++
            }
        }

        return listOf(starting, nonStarting, captains, goalkeeper)
    }

    /**
     * The indices follow computeStats: 0 starters, 1 substitutes, 2 captains, 3 goalkeepers.
     */
    private fun showStats(response: MatchResponse) {
        computeStats(response).let { stats ->
            startingPlayersStatsTextView.text = String.format(getString(R.string.tits), stats[0])
            notStartingPlayersStatsTextView.text = String.format(getString(R.string.sups), stats[1])
            captainStatsTextView.text = String.format(getString(R.string.captains), stats[2])
            goalkeeperStatsTextView.text = String.format(getString(R.string.goalkeepers), stats[3])
        }
    }

    /**
     * Fills the panel list with stats when stats is true and with sanctions otherwise. A null or
     * empty list shows the matching empty-state texts instead. Each call creates a new layout
     * manager and a new adapter.
     */
    fun showDetailsList(stats: Boolean, details: PlayerDetails) {
        if (stats) {
            if (details.stats.isNullOrEmpty()) {
                emptyDetailsContainerView.visibility = View.VISIBLE
                detailsRecyclerView.visibility = View.GONE
                emptyDetailsTitleView.text = getString(R.string.no_stats_title)
                emptyDetailsDescriptionTextView.text = getString(R.string.no_stats_description)
            } else {
                emptyDetailsContainerView.visibility = View.GONE
                detailsRecyclerView.visibility = View.VISIBLE
                detailsRecyclerView.layoutManager = LinearLayoutManager(act)
                detailsRecyclerView.adapter = PlayerStatsAdapter(act, details.stats)
            }
        } else {
            if (details.sanctions.isNullOrEmpty()) {
                emptyDetailsContainerView.visibility = View.VISIBLE
                detailsRecyclerView.visibility = View.GONE
                emptyDetailsTitleView.text = getString(R.string.no_sanctions_title)
                emptyDetailsDescriptionTextView.text = getString(R.string.no_sanctions_description)
            } else {
                emptyDetailsContainerView.visibility = View.GONE
                detailsRecyclerView.visibility = View.VISIBLE
                detailsRecyclerView.layoutManager = LinearLayoutManager(act)
                detailsRecyclerView.adapter = SanctionsAdapter(act, details.sanctions)
            }
        }
    }

    /**
     * Persists the kit index with apply(), which writes asynchronously, then highlights one card
     * and greys the other two. Indices 0 and 1 pick the first two cards. Any other value, e.g. 5,
     * highlights the third card while still storing 5.
     */
    private fun selectEquipation(position: Int) {
        val selectedColor = ContextCompat.getColor(act, R.color.almostBlack)
        val unselectedColor = ContextCompat.getColor(act, R.color.almostGray)

        act.getPreferences().edit().putInt("selectedEquipation", position).apply()

        when (position) {
            0 -> {
                act.showColoredToast(R.string.first_equipation_choosen,
                    R.color.colorPrimary,
                    R.drawable.ic_toasty_check)
                equipationContainerView1.setBackgroundResource(R.drawable.equipation_selected_background)
                equipationContainerView2.setBackgroundResource(R.drawable.equipation_background)
                equipationContainerView3.setBackgroundResource(R.drawable.equipation_background)

                equipationAuxTextView1.setTextColor(selectedColor)
                equipationAuxTextView2.setTextColor(unselectedColor)
                equipationAuxTextView3.setTextColor(unselectedColor)

                DrawableCompat.setTint(socks2ImageView1.drawable.mutate(), selectedColor)
                DrawableCompat.setTint(socks2ImageView2.drawable.mutate(), unselectedColor)
                DrawableCompat.setTint(socks2ImageView3.drawable.mutate(), unselectedColor)

                DrawableCompat.setTint(pants2ImageView1.drawable.mutate(), selectedColor)
                DrawableCompat.setTint(pants2ImageView2.drawable.mutate(), unselectedColor)
                DrawableCompat.setTint(pants2ImageView3.drawable.mutate(), unselectedColor)

                DrawableCompat.setTint(shirt3ImageView1.drawable.mutate(), selectedColor)
                DrawableCompat.setTint(shirt3ImageView2.drawable.mutate(), unselectedColor)
                DrawableCompat.setTint(shirt3ImageView3.drawable.mutate(), unselectedColor)
            }
            1 -> {
                act.showColoredToast(R.string.second_equipation_choosen,
                    R.color.colorPrimary,
                    R.drawable.ic_toasty_check)
                equipationContainerView1.setBackgroundResource(R.drawable.equipation_background)
                equipationContainerView2.setBackgroundResource(R.drawable.equipation_selected_background)
                equipationContainerView3.setBackgroundResource(R.drawable.equipation_background)

                equipationAuxTextView1.setTextColor(unselectedColor)
                equipationAuxTextView2.setTextColor(selectedColor)
                equipationAuxTextView3.setTextColor(unselectedColor)

                DrawableCompat.setTint(socks2ImageView1.drawable.mutate(), unselectedColor)
                DrawableCompat.setTint(socks2ImageView2.drawable.mutate(), selectedColor)
                DrawableCompat.setTint(socks2ImageView3.drawable.mutate(), unselectedColor)

                DrawableCompat.setTint(pants2ImageView1.drawable.mutate(), unselectedColor)
                DrawableCompat.setTint(pants2ImageView2.drawable.mutate(), selectedColor)
                DrawableCompat.setTint(pants2ImageView3.drawable.mutate(), unselectedColor)

                DrawableCompat.setTint(shirt3ImageView1.drawable.mutate(), unselectedColor)
                DrawableCompat.setTint(shirt3ImageView2.drawable.mutate(), selectedColor)
                DrawableCompat.setTint(shirt3ImageView3.drawable.mutate(), unselectedColor)
            }
            else -> {
                act.showColoredToast(R.string.third_equipation_choosen,
                    R.color.colorPrimary,
                    R.drawable.ic_toasty_check)
                equipationContainerView1.setBackgroundResource(R.drawable.equipation_background)
                equipationContainerView2.setBackgroundResource(R.drawable.equipation_background)
                equipationContainerView3.setBackgroundResource(R.drawable.equipation_selected_background)

                equipationAuxTextView1.setTextColor(unselectedColor)
                equipationAuxTextView2.setTextColor(unselectedColor)
                equipationAuxTextView3.setTextColor(selectedColor)

                DrawableCompat.setTint(socks2ImageView1.drawable.mutate(), unselectedColor)
                DrawableCompat.setTint(socks2ImageView2.drawable.mutate(), unselectedColor)
                DrawableCompat.setTint(socks2ImageView3.drawable.mutate(), selectedColor)

                DrawableCompat.setTint(pants2ImageView1.drawable.mutate(), unselectedColor)
                DrawableCompat.setTint(pants2ImageView2.drawable.mutate(), unselectedColor)
                DrawableCompat.setTint(pants2ImageView3.drawable.mutate(), selectedColor)

                DrawableCompat.setTint(shirt3ImageView1.drawable.mutate(), unselectedColor)
                DrawableCompat.setTint(shirt3ImageView2.drawable.mutate(), unselectedColor)
                DrawableCompat.setTint(shirt3ImageView3.drawable.mutate(), selectedColor)
            }
        }
    }

    /**
     * Rebuilds staffList from listAfiResultStaff, where any status other than StaffStarting counts
     * as not playing. listAfiEquiStaff entries whose identificador is in neither group are added
     * as not playing. Both groups are sorted by nombre.
     */
    private fun populateStaff(response: MatchResponse) {
        staffList = mutableListOf()
        playingStaff = mutableListOf()
        notPlayingStaff = mutableListOf()

        response.listAfiResultStaff?.forEach {
            when (it.playingStatus) {
                LineupStatus.StaffStarting -> {
                    playingStaff.add(it)
                }
                else -> {
                    notPlayingStaff.add(it)
                }
            }
        }

        response.listAfiEquiStaff?.forEach {
            if (notPlayingStaff.none { st -> st.identificador == it.identificador }
                && playingStaff.none { st -> st.identificador == it.identificador }) {
                notPlayingStaff.add(it)
            }
        }

        // Header rows separate playing and not playing staff
        staffList.add(LineupPlayer(getString(R.string.playing_staff)))
        staffList.addAll(playingStaff.sortedWith(compareBy { it.nombre }))
        staffList.add(LineupPlayer(getString(R.string.not_playing_staff)))
        staffList.addAll(notPlayingStaff.sortedWith(compareBy { it.nombre }))
    }

    /**
     * Applies one player edit from a map with the keys id, dorsal, starting, not_starting, captain
     * and goalkeeper, where "1" means set. If starting or not_starting is 1, the player is updated
     * in, or moved into, listAfiResult. Otherwise the player is removed from it and returned to a
     * team or club list. The buckets are then rebuilt as in populateLists, and the list and
     * counters are refreshed.
     */
    private fun updatePlayerFromMap(map: Map<String, String>) {
        allPlayers = mutableListOf()
        startingPlayers = mutableListOf()
        nonStartingPlayers = mutableListOf()
        notPlayingPlayers = mutableListOf()

        val identificador = map["id"]

        // starting wins when both flags are 1.
        if (map["starting"] == "1" || map["not_starting"] == "1") {
            if (matchResponse.listAfiResult == null) {
                // Created so that the moves below have a list to add to.
                matchResponse.listAfiResult = mutableListOf()
            }

            val afiResult = matchResponse.listAfiResult?.firstOrNull {
                it.identificador == identificador
            }

            if (afiResult != null) {
                afiResult.apply {
                    // A missing dorsal key keeps the current dorsal. A value such as "7" gives 7,
                    // and a value that is not an integer makes toInt() throw.
                    lineUpDorsal = map["dorsal"]?.toInt() ?: dorsal
                    isCapitan = map["captain"] == "1"
                    isPortero = map["goalkeeper"] == "1"
                    status = if (map["starting"] == "1") {
                        LineupStatus.Starting
                    } else {
                        LineupStatus.NotStarting
                    }
                }
            } else {
                var foundInEqui = false
                // Second source is the team list: the same object is edited and moved into
                // listAfiResult.
                matchResponse.listAfiEqui?.firstOrNull {
                    it.identificador == identificador
                }?.let { equi ->
                    foundInEqui = true
                    equi.apply {
                        lineUpDorsal = map["dorsal"]?.toInt() ?: dorsal
                        isCapitan = map["captain"] == "1"
                        isPortero = map["goalkeeper"] == "1"
                        status = if (map["starting"] == "1") {
                            LineupStatus.Starting
                        } else {
                            LineupStatus.NotStarting
                        }
                    }
                    matchResponse.listAfiResult?.add(equi)
                }

                // Third source is the club list, used only when the team list had no match.
                if (!foundInEqui) {
                    matchResponse.listAfiClub?.firstOrNull {
                        it.identificador == identificador
                    }?.let { club ->
                        club.apply {
                            lineUpDorsal = map["dorsal"]?.toInt() ?: dorsal
                            isCapitan = map["captain"] == "1"
                            isPortero = map["goalkeeper"] == "1"
                            status = if (map["starting"] == "1") {
                                LineupStatus.Starting
                            } else {
                                LineupStatus.NotStarting
                            }
                        }
                        matchResponse.listAfiResult?.add(club)
                    }
                    // This removal runs whether or not a club entry was found.
                    matchResponse.listAfiClub?.removeAll { p ->
                        p.identificador == identificador
                    }
                }
                // Runs for both the team path and the club path.
                matchResponse.listAfiEqui?.removeAll { p ->
                    p.identificador == identificador
                }
            }
        } else {
            // Removal branch. An id absent from every list changes nothing beyond the rebuild
            // below.
            matchResponse.listAfiResult?.removeAll { afi ->
                afi.identificador == identificador
            }
            // Return the player to the team list, or else to the club list it came from
            val originalEqui = originalMatchResponse.listAfiEqui?.firstOrNull { equi ->
                equi.identificador == identificador
            }
            // The entry put back comes from originalMatchResponse, not the object just removed.
            // When the original team list has the id but listAfiEqui already holds it, the else
            // branch runs and looks in the original club list.
            if (originalEqui != null && matchResponse.listAfiEqui!!.none { e ->
                    e.identificador == identificador
                }) {
                matchResponse.listAfiEqui!!.add(originalEqui)
            } else {
                originalMatchResponse.listAfiClub?.firstOrNull { c ->
                    c.identificador == identificador
                }?.let { club ->
                    matchResponse.listAfiClub!!.add(club)
                }
            }
        }

        // Same bucketing as populateLists, now over the edited response.
        matchResponse.listAfiResult?.forEach {
            when (it.playingStatus) {
                LineupStatus.Starting -> {
                    startingPlayers.add(it)
                }
                LineupStatus.NotStarting -> {
                    nonStartingPlayers.add(it)
                }
                LineupStatus.NotPlaying -> {
                    notPlayingPlayers.add(it)
                }
                LineupStatus.StaffStarting -> {}
            }
        }

        matchResponse.listAfiEqui?.forEach {
            if (notPlayingPlayers.none { p -> p.identificador == it.identificador }
                && startingPlayers.none { p -> p.identificador == it.identificador }
                && nonStartingPlayers.none { p -> p.identificador == it.identificador }) {
                notPlayingPlayers.add(it)
            }
        }

        refreshPlayerList()

        showStats(matchResponse)
    }

    /**
     * Adds a staff member to listAfiResultStaff or removes it, checking membership with contains,
     * so LineupPlayer equality decides. Removal marks the member NotPlaying and returns the
     * original club entry to listAfiClubStaff by identificador. Addition marks the member
     * StaffStarting, copies codigoLicencia and tipoLicencia into the result fields and drops the
     * member from the club list. Each path rebuilds staffList and refreshes the adapter.
     */
    private fun togglePlayerInLineUp(staff: LineupPlayer) {
        if (matchResponse.listAfiResultStaff == null) {
            matchResponse.listAfiResultStaff = mutableListOf()
        }

        if (matchResponse.listAfiResultStaff!!.contains(staff)) {
            staff.status = LineupStatus.NotPlaying
            matchResponse.listAfiResultStaff!!.remove(staff)
            originalMatchResponse.listAfiClubStaff?.firstOrNull { c ->
                c.identificador == staff.identificador
            }?.let { originalStaff ->
                matchResponse.listAfiClubStaff!!.add(originalStaff)
            }
            populateStaff(matchResponse)
            staffAdapter?.players = staffList
            staffAdapter?.notifyDataSetChanged()
        } else {

            if (staff.hasValidLicense) {

                // Licensed staff pick a delegate role before joining the line-up
                val local = RESTHelper.getInstance().session?.idClub == matchResponse.match?.idClubLoc

                // local is true when the session club is the match's home club. Home staff choose
                // among four options: indices 0, 1 and 2 map to idDelegado, idDelegadoCampo and
                // idDelegadoCampo2, and the last option gives null. Away staff choose between two
                // options: index 0 gives idDelegado and the other gives null.
                MatchDialogs.instance.showDelegadoOptions(act,
                    staff,
                    local,
                    if (local) {
                        listOf(
                            getString(R.string.local_delegado),
                            getString(R.string.field_delegado),
                            getString(R.string.both),
                            getString(R.string.none))
                    } else {
                        listOf(
                            getString(R.string.visitor_delegado),
                            getString(R.string.none))
                    },
                    { index ->
                        if (local) {
                            staff.status = LineupStatus.StaffStarting
                            staff.idResultLicencia = staff.codigoLicencia
                            staff.resultLicencia = staff.tipoLicencia
                            staff.delegado = when (index) {
                                0 -> LineupPlayer.idDelegado
                                1 -> LineupPlayer.idDelegadoCampo
                                2 -> LineupPlayer.idDelegadoCampo2
                                else -> null
                            }
                            matchResponse.listAfiResultStaff!!.add(staff)
                            matchResponse.listAfiClubStaff?.removeAll { p ->
                                p.identificador == staff.identificador
                            }
                        } else {
                            staff.status = LineupStatus.StaffStarting
                            staff.idResultLicencia = staff.codigoLicencia
                            staff.resultLicencia = staff.tipoLicencia
                            staff.delegado = when (index) {
                                0 -> LineupPlayer.idDelegado
                                else -> null
                            }
                            matchResponse.listAfiResultStaff!!.add(staff)
                            matchResponse.listAfiClubStaff?.removeAll { p ->
                                p.identificador == staff.identificador
                            }
                        }

                        // Runs only once an option is picked, so the list refreshes after the
                        // dialog is answered, not when it opens.
                        populateStaff(matchResponse)
                        staffAdapter?.players = staffList
                        staffAdapter?.notifyDataSetChanged()
                    })
            } else {
                // Unlicensed staff join directly, and no delegado value is set for them.
                staff.status = LineupStatus.StaffStarting
                staff.idResultLicencia = staff.codigoLicencia
                staff.resultLicencia = staff.tipoLicencia
                matchResponse.listAfiResultStaff!!.add(staff)
                matchResponse.listAfiClubStaff?.removeAll { p ->
                    p.identificador == staff.identificador
                }

                populateStaff(matchResponse)
                staffAdapter?.players = staffList
                staffAdapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The synthetic view properties used elsewhere resolve against this inflated view.
        return inflater.inflate(R.layout.fragment_partido, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // act is assigned only for an Activity context; otherwise it stays uninitialised.
        if (context is Activity) {
            act = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated fragment gets back the player looked up last, whom the retry of an error that
        // the kept view model shows again looks up.
        dni = savedInstanceState?.getString("dni")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // dni may be null, and onCreate then restores null as well.
        outState.putString("dni", dni)
    }

    companion object {

        @JvmStatic
        fun newInstance(): MatchFragment {
            val fragment = MatchFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Handlers and colours come first, then observeViewModel, which binds the match at once
        // when RESTHelper has one.
        setupListeners()
        setupSegmentedColors()
        observeViewModel()
    }

    override fun onDestroyView() {
        // Listeners are removed before cancel() because cancel() also calls onAnimationEnd, which
        // would otherwise post another turn.
        rotationAnimator?.removeAllListeners()
        rotationAnimator?.cancel()
        super.onDestroyView()
    }

}
