/*
 * Shows either the user's match list or the list of authorised matches, chosen by the "autorizado"
 * argument and read from the shared REST session. When a match is tapped, it works out which team
 * the user acts for and asks the view model to send that match. The fragment observes the view
 * model's LiveData. Loading shows a dialog. Success stores the response on the REST helper and
 * switches the main activity to the send-match section. Error shows an alert whose retry resends
 * the last match, so the match and team are saved across recreation.
 */
package com.velvenex.rfefdelegados.modules.partidos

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
import androidx.recyclerview.widget.SimpleItemAnimator
import es.dmoral.toasty.Toasty
import com.velvenex.rfefdelegados.R
import com.velvenex.rfefdelegados.callbacks.MessageCallback
import com.velvenex.rfefdelegados.helpers.ErrorStrings
import com.velvenex.rfefdelegados.helpers.MatchDialogs
import com.velvenex.rfefdelegados.helpers.network.RESTHelper
import com.velvenex.rfefdelegados.helpers.network.Resource
import com.velvenex.rfefdelegados.model.Match
import com.velvenex.rfefdelegados.model.MatchResponse
import com.velvenex.rfefdelegados.model.User
import com.velvenex.rfefdelegados.modules.base.ViewCacheFragment
import com.velvenex.rfefdelegados.modules.main.MainActivity
import kotlinx.android.synthetic.main.fragment_list_partidos.*

class ListPartidosFragment : ViewCacheFragment(),
        MessageCallback {

    // Set in onAttach only when the context is an Activity. Broadcasts, dialogs, toasts and the
    // adapter all use it, so using any of them before attach throws.
    private lateinit var act: Activity
    // Read once in onCreate. It selects the session list, the title, the empty-state text and
    // which section is broadcast.
    private var autorizado: Boolean = false
    private var partidos: List<Match> = ArrayList()
    private var adapter: PartidoAdapter? = null
    // The last match handed to the view model; the error alert's retry resends it.
    private var partido: Match? = null
    private var user: User? = null
    private var idEquipo: String? = null
    private var idClubUsuario: String? = null

    // Scoped to this fragment, so the same view model, and its last result, outlives view
    // recreation.
    private val viewModel: ListPartidosViewModel by lazy {
        ViewModelProviders.of(this)[ListPartidosViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_list_partidos, container, false)

    // Tells the main activity through a local broadcast whether the Autorizados or the Partidos
    // section is on screen.
    override fun onFragmentVisible() {
        val intent = Intent("broadCastFragmentIndexChange").apply {
            val section = if (autorizado) MainActivity.Section.Autorizados else MainActivity.Section.Partidos
            putExtra("type", section)
        }
        LocalBroadcastManager.getInstance(act).sendBroadcast(intent)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Activity) {
            act = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            autorizado = it.getBoolean("autorizado")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        emptyStateRetryCardView.visibility = View.GONE

        // If the session or its list is null, partidos keeps its previous value, which starts as
        // an empty list and therefore leads to the empty state below.
        if (autorizado) {
            RESTHelper.getInstance().session?.listParAutorizados?.let {
                this.partidos = it
            }
            txtTituPartidos.text = resources.getString(R.string.titu_partidos_auto)
        } else {
            RESTHelper.getInstance().session?.listPartidos?.let {
                this.partidos = it
            }
            txtTituPartidos.text = resources.getString(R.string.titu_partidos_equi)
        }

        user = RESTHelper.getInstance().session?.usuario
        idEquipo = RESTHelper.getInstance().session?.idEquipo
        idClubUsuario = RESTHelper.getInstance().session?.idClub
        // A recreated fragment gets back the match and team sent last, which the retry of an error
        // that the kept view model shows again resends.
        savedInstanceState?.let {
            partido = it.getSerializable("partido") as Match?
            idEquipo = it.getString("idEquipo", idEquipo)
        }

        // An empty list hides the title and the recycler and shows the empty-state texts; no
        // adapter is attached in this branch.
        if (partidos.isEmpty()) {
            txtTituPartidos.visibility = View.GONE
            recyclerPartidos.visibility = View.GONE
            emptyStateContainerView.visibility = View.VISIBLE
            emptyStateTitleView.text = resources.getString(R.string.titu_empty_par)
            if (autorizado) {
                emptyStateDescriptionView.text = resources.getString(R.string.desc_empty_par_aut)
            } else {
                emptyStateDescriptionView.text = resources.getString(R.string.desc_empty_par)
            }
        } else {
            txtTituPartidos.visibility = View.VISIBLE
            recyclerPartidos.visibility = View.VISIBLE
            emptyStateContainerView.visibility = View.GONE
            val layoutManager = LinearLayoutManager(act)
            layoutManager.orientation = LinearLayoutManager.VERTICAL
            recyclerPartidos.layoutManager = layoutManager
            recyclerPartidos.setHasFixedSize(true)
            // The cast relies on the recycler's default item animator. Disabling change animations
            // stops changed rows from cross-fading.
            val animator = recyclerPartidos.itemAnimator as SimpleItemAnimator
            animator.supportsChangeAnimations = false
            // An adapter kept from an earlier view is reused and only given the new list.
            if (adapter != null) {
                adapter?.setPartidos(partidos)
            } else {
                adapter = PartidoAdapter(act, partidos, this)
            }
            recyclerPartidos.adapter = adapter
        }

        // The observer is a single field and the owner is the fragment, so re-observing after the
        // view is recreated does not register it twice. LiveData delivers the latest stored status
        // again once the fragment is active.
        viewModel.result.observe(this, observer)
    }

    // Requires the session user to be set, since user!! throws otherwise. The user's own club is
    // checked first, home side before away. Otherwise the clubs in the session's team list are
    // tried in order. Example: the user is in club C1, the match is C2 at home against C3, and the
    // team clubs are [C4, C3]. C4 matches neither side, C3 matches the away side, so idEquipoVis
    // is sent.
    override fun onMatchSelected(partido: Match) {
        this.partido = partido
        // Pick the home or away team depending on which side belongs to the user's club
        when {
            idClubUsuario == partido.idClubLoc -> {
                idEquipo = partido.idEquipoLoc
                viewModel.sendPartido(partido, idEquipo!!, user!!)
            }
            idClubUsuario == partido.idClubVis -> {
                idEquipo = partido.idEquipoVis
                viewModel.sendPartido(partido, idEquipo!!, user!!)
            }
            else -> {
                val equipos = RESTHelper.getInstance().session?.listEquiposClub
                if (equipos != null) {
                    var sent = false
                    for (equipo in equipos) {
                        // Stops at the first team whose club matches either side, so at most one
                        // send happens.
                        if (sent) break
                        val idClub = equipo.club
                        when {
                            idClub == partido.idClubLoc -> {
                                idEquipo = partido.idEquipoLoc
                                viewModel.sendPartido(partido, idEquipo!!, user!!)
                                sent = true
                            }
                            idClub == partido.idClubVis -> {
                                idEquipo = partido.idEquipoVis
                                viewModel.sendPartido(partido, idEquipo!!, user!!)
                                sent = true
                            }
                        }
                    }
                    // Returning here skips the error toast, which shows only when the list is null
                    // or no club matches.
                    if (sent) return
                }
                Toasty.error(act, resources.getString(R.string.partido_erroneo)).show()
            }
        }
    }

    // Read back in onViewCreated so a retry after recreation still has a match and team.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("partido", partido)
        outState.putString("idEquipo", idEquipo)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Property initialisers run at construction, so this is ready before onViewCreated observes it
    // despite being declared later.
    private val observer = Observer<Resource<MatchResponse>> {
        when (it.status) {
            Resource.Status.LOADING -> {
                MatchDialogs.instance.showLoading(act, isLoading = true)
            }
            Resource.Status.SUCCESS -> {
                MatchDialogs.instance.showLoading(act, isLoading = false)
                // The response is put on the shared REST helper before the section switch.
                RESTHelper.getInstance().matchResponse = it.data
                (act as MainActivity).showSection(MainActivity.Section.EnviarPartido)
            }
            Resource.Status.ERROR -> {
                MatchDialogs.instance.showLoading(act, isLoading = false)
                // Falls back to the generic match error when there is no error or it carries no
                // message.
                val description = it.error?.getMessage() ?: ErrorStrings.matchError
                // Cancel is wired as the positive button and does nothing. Retry is the negative
                // button and resends the stored partido with the current idEquipo and user.
                MatchDialogs.instance.showAlert(act,
                        title = R.string.ups,
                        text = description,
                        iconResId = R.drawable.logo_white,
                        positiveResId = R.string.cancel,
                        positiveTapped = {},
                        negativeResId = R.string.retry,
                        negativeTapped = {viewModel.sendPartido(partido!!, idEquipo!!, user!!)})
            }
        }
    }

    companion object {

        /**
         * The flag goes into the arguments bundle so that a recreated fragment reads it again in
         * onCreate.
         */
        @JvmStatic
        fun newInstance(autorizado: Boolean) =
                ListPartidosFragment().apply {
                    arguments = Bundle().apply {
                        putBoolean("autorizado", autorizado)
                    }
                }
    }
}
