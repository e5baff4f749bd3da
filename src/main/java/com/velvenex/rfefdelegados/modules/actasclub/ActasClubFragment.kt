/*
 * Lists the session's club teams; picking one asks ActasClubViewModel to load match reports for
 * that team and the session user. The observer turns each Resource into the loading dialog, on
 * success a switch of MainActivity to the team-matches section, or on error an alert whose retry
 * repeats the load. The chosen team's id survives recreation through the instance state. onAttach
 * must have set act before the view, broadcast or dialogs use it.
 */
package com.velvenex.rfefdelegados.modules.actasclub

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
import com.velvenex.rfefdelegados.Resources2
import com.velvenex.rfefdelegados.callbacks.ItemCallback
import com.velvenex.rfefdelegados.helpers.ErrorStrings
import com.velvenex.rfefdelegados.helpers.MatchDialogs
import com.velvenex.rfefdelegados.helpers.network.RESTHelper
import com.velvenex.rfefdelegados.helpers.network.Resource
import com.velvenex.rfefdelegados.model.MatchReportsResponse
import com.velvenex.rfefdelegados.model.TeamInfo
import com.velvenex.rfefdelegados.model.User
import com.velvenex.rfefdelegados.modules.base.ViewCacheFragment
import com.velvenex.rfefdelegados.modules.equiposClub.ClubsAdapter
import com.velvenex.rfefdelegados.modules.main.MainActivity

class ActasClubFragment : ViewCacheFragment(), ItemCallback {


    private val viewModel by lazy { ViewModelProviders.of(this).get(ActasClubViewModel::class.java) }
    private var adapter : ClubsAdapter? = null
    private var user : User? = null
    private var team : TeamInfo? = null

    /**
     * Set in onAttach only when the context is an Activity; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var act: Activity

    companion object {

        @JvmStatic
        fun newInstance() = ActasClubFragment().apply {
            arguments = Bundle()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_actas_club, container, false)
    }

    /**
     * Tells local receivers of this action which section is now shown.
     */
    override fun onFragmentVisible() {
        val intent = Intent("broadCastFragmentIndexChange")
        intent.putExtra("type", MainActivity.Section.ActasClub)
        LocalBroadcastManager.getInstance(act).sendBroadcast(intent)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Activity) {
            this.act = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        val layoutManager = LinearLayoutManager(act)
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        requireView().findViewById<RecyclerView>(Resources2.Id.recyclerEquiActa).setLayoutManager(layoutManager)
        requireView().findViewById<RecyclerView>(Resources2.Id.recyclerEquiActa).setHasFixedSize(true)
        (requireView().findViewById<RecyclerView>(Resources2.Id.recyclerEquiActa).getItemAnimator() as SimpleItemAnimator).setSupportsChangeAnimations(false)
        // Both come from the current session and may be null; a null list crashes below when no
        // adapter exists yet.
        val clubs = RESTHelper.getInstance().session?.listEquiposClub
        user = RESTHelper.getInstance().session?.usuario
        // A recreated fragment finds the team chosen last, which the retry of an error that the
        // kept view model shows again loads.
        savedInstanceState?.getString("equipo")?.let { id -> team = clubs?.firstOrNull { it.equipo == id } }
        // An adapter kept from an earlier view of this fragment is refilled instead of rebuilt.
        if (adapter != null) {
            adapter!!.setItems(clubs)
        } else {
            adapter = ClubsAdapter(act, clubs!!, this, true)
        }
        requireView().findViewById<RecyclerView>(Resources2.Id.recyclerEquiActa).setAdapter(adapter)

        // Observing with the fragment as owner means a later onViewCreated hands LiveData the same
        // observer and owner, which it accepts without adding a second registration.
        viewModel.resultLiveData.observe(this, loadObserver)
    }
    private val loadObserver = Observer<Resource<MatchReportsResponse>> { result ->
        when (result.status) {
            Resource.Status.LOADING -> {
                MatchDialogs.instance.showLoading(act, isLoading = true)
            }
            Resource.Status.SUCCESS -> {
                MatchDialogs.instance.showLoading(act, isLoading = false)

                (act as MainActivity).showSection(MainActivity.Section.PartidosEquipo)
            }
            Resource.Status.ERROR -> {
                MatchDialogs.instance.showLoading(act, isLoading = false)

                // Falls back to ErrorStrings.matchError when the error or its message is null;
                // retry reuses the stored team and user and throws if either is missing.
                MatchDialogs.instance.showAlert(act, R.string.ups, result.error?.getMessage()
                        ?: ErrorStrings.matchError, R.drawable.logo_white, R.string.cancel, {}, R.string.retry) { viewModel.loadActas(team!!.equipo!!, user!!) }
            }
        }
    }
    override fun onItem(equipo: TeamInfo) {
        // Stored before loading so that the error retry and onSaveInstanceState see this choice.
        team = equipo
        viewModel.loadActas(team!!.equipo!!, user!!)
    }
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores null when nothing was picked, and onViewCreated then skips the lookup.
        outState.putString("equipo", team?.equipo)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
