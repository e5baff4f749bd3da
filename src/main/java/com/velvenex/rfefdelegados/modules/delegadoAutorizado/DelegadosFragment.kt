/*
 * Fragment that lists delegates with authorization switches and sends each switch change to the
 * server through DelegadosViewModel. onViewCreated fills the list from RESTHelper's delegates and
 * observes the view model's result. The adapter calls onResult on a real change, which stores the
 * delegate and status and starts the request. The observer then shows loading, or on success
 * writes the new status into the session's list and the row's object and shows a toast, or on
 * error shows an alert whose buttons reload the rows or resend the same change.
 */
package com.velvenex.rfefdelegados.modules.delegadoAutorizado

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
import com.velvenex.rfefdelegados.callbacks.ResultCallback
import com.velvenex.rfefdelegados.helpers.ErrorStrings
import com.velvenex.rfefdelegados.helpers.MatchDialogs
import com.velvenex.rfefdelegados.helpers.network.RESTHelper
import com.velvenex.rfefdelegados.helpers.network.Resource
import com.velvenex.rfefdelegados.model.BaseResponse
import com.velvenex.rfefdelegados.model.Referee
import com.velvenex.rfefdelegados.model.User
import com.velvenex.rfefdelegados.modules.base.ViewCacheFragment
import com.velvenex.rfefdelegados.modules.main.MainActivity
import styled.toast.lib.StyledToast

class DelegadosFragment : ViewCacheFragment(), ResultCallback {

    /**
     * Created on first use and scoped to this fragment, so its result survives recreation of the
     * fragment on a configuration change.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(DelegadosViewModel::class.java)
    }

    /**
     * Set only in onAttach when the context is an Activity; any use before that throws.
     */
    private lateinit var act: Activity

    private var adapter: DelegadosAdapter? = null
    private var user: User? = null
    /**
     * Delegate and status of the last request; selectedStatus stays 0 until onResult or a restore
     * sets it.
     */
    var selectedDelegado: Referee? = null
    var selectedStatus: Int = 0

    /**
     * Looked up through the view cache on each access; the cast throws if the id is missing from
     * the layout.
     */
    private val recyclerDelegados: RecyclerView
        get() = findCachedView(Resources2.Id.recyclerDelegados) as RecyclerView

    override fun onFragmentVisible() {
        // Sent on every resume so receivers of this action learn that the Delegados section is
        // shown.
        val intent = Intent("broadCastFragmentIndexChange")
        intent.putExtra("type", MainActivity.Section.Delegados)
        LocalBroadcastManager.getInstance(act).sendBroadcast(intent)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is Activity)
            this.act = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_delegados, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Configurar RecyclerView.
        val linearLayoutManager = LinearLayoutManager(act)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL

        recyclerDelegados.layoutManager = linearLayoutManager
        recyclerDelegados.setHasFixedSize(true)

        val animator = recyclerDelegados.itemAnimator as SimpleItemAnimator
        // Row changes sent through notify calls are not animated.
        animator.supportsChangeAnimations = false

        // Obtener la lista de delegados.
        val listDelegados = RESTHelper.getInstance().delegates

        val sesion = RESTHelper.getInstance().session
        // onResult needs this user; a null session leaves it null, and a later switch change then
        // throws.
        user = sesion?.usuario
        // A recreated fragment finds the delegate and status sent last, which the retry of an
        // error that the kept view model shows again sends.
        savedInstanceState?.let { state ->
            selectedDelegado = listDelegados?.firstOrNull { it.idDelegado == state.getString("idDelegado") }
            selectedStatus = state.getInt("selectedStatus")
        }

        // The adapter field outlives the view, so a recreated view refills the same adapter
        // instead of building a new one.
        if (adapter != null) {
            adapter!!.setDelegados(listDelegados)
        } else {
            adapter = DelegadosAdapter(act, listDelegados!!, this)
        }

        recyclerDelegados.adapter = adapter

        // LiveData hands its latest value to a new observer, so a kept result runs its branch
        // again here.
        viewModel.result.observe(this, statusObserver)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the id is saved, since the Referee object is found again on restore.
        outState.putString("idDelegado", selectedDelegado?.idDelegado)
        outState.putInt("selectedStatus", selectedStatus)
    }

    /**
     * Reached only through the adapter when a switch leaves the stored status; allow true maps to
     * Referee.autorizado and false to Referee.desautorizado.
     */
    override fun onResult(delegado: Referee, allow: Boolean) {
        selectedDelegado = delegado
        selectedStatus = if (allow) Referee.autorizado else Referee.desautorizado
        viewModel.updateAuthorization(delegado, selectedStatus, user!!)
    }

    /**
     * Initialized with the instance, so it exists before onViewCreated registers it.
     */
    private val statusObserver = Observer<Resource<BaseResponse>> {
        when (it.status) {
            Resource.Status.LOADING -> {
                MatchDialogs.instance.showLoading(
                    activity = act,
                    isLoading = true
                )
            }
            Resource.Status.SUCCESS -> {
                MatchDialogs.instance.showLoading(
                    activity = act,
                    isLoading = false
                )

                // También actualizamos en local.
                val sesionRes = RESTHelper.getInstance().session
                val listDelegados = sesionRes?.listDelegados

                // Updates the session's own list in place, matching by idDelegado and stopping at
                // the first match, and the adapter's row that was sent, which may be another object.
                for (delegate in listDelegados!!) {
                    if (delegate.idDelegado == selectedDelegado!!.idDelegado) {
                        delegate.isAutorizado = selectedStatus
                        break
                    }
                }
                // The row's object now holds the new status, matching the switch the user already
                // moved, so later toggles compare against it; no notify is needed.
                selectedDelegado!!.isAutorizado = selectedStatus

                // Picks the authorized or unauthorized text and formats the delegate's fullName
                // into it.
                val msg = act.resources.getString(
                    if (selectedStatus == Referee.autorizado)
                        R.string.autorizado
                    else
                        R.string.desautorizado,
                    selectedDelegado!!.fullName
                )
                StyledToast.make(act, msg).show()
            }
            Resource.Status.ERROR -> {
                MatchDialogs.instance.showLoading(
                    activity = act,
                    isLoading = false
                )

                // The retry button resends the same delegate and status, which again passes
                // through LOADING.
                MatchDialogs.instance.showAlert(
                    activity = act,
                    title = R.string.ups,
                    text = it.error?.getMessage() ?: ErrorStrings.authorizeError,
                    iconResId = R.drawable.logo_white,
                    positiveResId = R.string.cancel,
                    positiveTapped = {
                        val sesionRes = RESTHelper.getInstance().session
                        val listDelegados = sesionRes?.listDelegados
                        if (adapter != null) {
                            // The cancel button refills the rows from the session's list, which
                            // this error left unchanged, so the moved switch goes back to the
                            // stored status.
                            adapter!!.setDelegados(listDelegados)
                        } else {
                            // Throws if there is no session or no list.
                            adapter = DelegadosAdapter(act, listDelegados!!, this)
                        }

                        recyclerDelegados.adapter = adapter
                    },
                    negativeResId = R.string.retry,
                    negativeTapped = {
                        viewModel.updateAuthorization(selectedDelegado!!, selectedStatus, user!!)
                    }
                )
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): DelegadosFragment {
            // Returns a fragment with an empty arguments bundle.
            val fragment = DelegadosFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
