/*
 * Lists the club's teams from the current session and, when one is tapped, asks the view model to
 * load that team's delegates, then moves the main activity to the delegates section. A tap goes
 * through onItem, which records selectedTeam and calls loadDelegates, and resultObserver turns the
 * view model's states into a loading dialog, a section change or an error alert whose retry
 * repeats the request. selectedTeam and user are shared by the tap, the retry and the saved state,
 * and act must be set in onAttach before any of them run.
 */
package com.velvenex.rfefdelegados.modules.equiposClub

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.velvenex.rfefdelegados.R
import com.velvenex.rfefdelegados.helpers.ErrorStrings
import com.velvenex.rfefdelegados.helpers.MatchDialogs
import com.velvenex.rfefdelegados.helpers.network.RESTHelper
import com.velvenex.rfefdelegados.helpers.network.Resource
import com.velvenex.rfefdelegados.callbacks.ItemCallback
import com.velvenex.rfefdelegados.model.DelegadosResponse
import com.velvenex.rfefdelegados.model.TeamInfo
import com.velvenex.rfefdelegados.model.User
import com.velvenex.rfefdelegados.modules.base.ViewCacheFragment
import com.velvenex.rfefdelegados.modules.main.MainActivity
import kotlinx.android.synthetic.main.fragment_equipos_club.*

class EquiposClubFragment : ViewCacheFragment(), ItemCallback {

    private var adapter: ClubsAdapter? = null
    private lateinit var act: Activity
    private var selectedTeam: TeamInfo? = null
    private var user: User? = null

    private val viewModel: EquiposClubViewModel by lazy {
        ViewModelProviders.of(this).get(EquiposClubViewModel::class.java)
    }

    // Each state first handles the loading dialog: LOADING shows it, while SUCCESS and ERROR hide
    // it before acting. SUCCESS casts act to MainActivity, so the fragment must be hosted there.
    private val resultObserver = Observer<Resource<DelegadosResponse>> {
        when (it.status) {
            Resource.Status.LOADING -> MatchDialogs.instance.showLoading(
                    act,
                    null,
                    true)
            Resource.Status.SUCCESS -> {
                MatchDialogs.instance.showLoading(act, null, false)
                (act as MainActivity).showSection(MainActivity.Section.Delegados)
            }
            Resource.Status.ERROR -> {
                MatchDialogs.instance.showLoading(act, null, false)
                val message = it.error?.getMessage() ?: ErrorStrings.matchError
                // Retry reuses selectedTeam and user, both of which must be non-null when it is
                // pressed.
                MatchDialogs.instance.showAlert(act, R.string.ups, message, R.drawable.logo_white,
                        R.string.cancel, { },
                        R.string.retry) { viewModel.loadDelegates(selectedTeam!!.equipo!!, user!!) }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_equipos_club, container, false)
    }

    override fun onFragmentVisible() {
        // Announces through a local broadcast, within this process, that the EquiposClub section
        // is now showing.
        val intent = Intent("broadCastFragmentIndexChange")
        intent.putExtra("type", MainActivity.Section.EquiposClub)
        LocalBroadcastManager.getInstance(act).sendBroadcast(intent)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // act is only set for an Activity context; as a lateinit it throws if read before that.
        if (context is Activity) {
            this.act = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layoutManager = LinearLayoutManager(act)
        layoutManager.orientation = RecyclerView.VERTICAL
        recyclerEquipos.layoutManager = layoutManager
        recyclerEquipos.setHasFixedSize(true)
        (recyclerEquipos.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // Teams may be null only when an adapter already exists, since creating one forces the
        // list with !!.
        val teams = RESTHelper.getInstance().session?.listEquiposClub
        user = RESTHelper.getInstance().session?.usuario
        // A recreated fragment finds the team chosen last, which the retry of an error that the
        // kept view model shows again loads.
        savedInstanceState?.getString("equipo")?.let { id -> selectedTeam = teams?.firstOrNull { it.equipo == id } }
        // The fragment object can outlive its view, so an adapter kept from an earlier view is
        // refilled instead of rebuilt.
        if (adapter != null) {
            adapter!!.setItems(teams)
        } else {
            // showDivision false makes every row use the _def images.
            adapter = ClubsAdapter(act, teams!!, this, false)
        }
        recyclerEquipos.adapter = adapter
        viewModel.result.observe(this, resultObserver)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the team id is saved; onViewCreated looks it up again in the session's teams.
        outState.putString("equipo", selectedTeam?.equipo)
    }

    override fun onItem(equipo: TeamInfo) {
        selectedTeam = equipo
        // Both values must be non-null; selectedTeam is set first so an error alert's retry
        // targets this team.
        viewModel.loadDelegates(equipo.equipo!!, user!!)
    }

    companion object {

        @kotlin.jvm.JvmStatic
        fun newInstance(): EquiposClubFragment {
            val equiposClubFragment = EquiposClubFragment()
            equiposClubFragment.arguments = Bundle()
            return equiposClubFragment
        }
    }
}
