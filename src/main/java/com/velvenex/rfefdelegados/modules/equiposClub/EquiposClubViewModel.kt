/*
 * Holds the outcome of loading a team's delegates as LiveData, which outlives a recreated
 * fragment: loadDelegates posts LOADING, then SUCCESS or ERROR from the REST callback.
 */
package com.velvenex.rfefdelegados.modules.equiposClub

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.velvenex.rfefdelegados.helpers.ErrorMessage
import com.velvenex.rfefdelegados.helpers.network.Callback
import com.velvenex.rfefdelegados.helpers.network.RESTHelper
import com.velvenex.rfefdelegados.helpers.network.Resource
import com.velvenex.rfefdelegados.model.DelegadosResponse
import com.velvenex.rfefdelegados.model.User

class EquiposClubViewModel : ViewModel() {

    val result: MutableLiveData<Resource<DelegadosResponse>> = MutableLiveData<Resource<DelegadosResponse>>()

    fun loadDelegates(idEquipo: String, user: User) {
        // setValue needs the main thread, so loadDelegates and the callbacks below must run there.
        result.setValue(Resource.loading<DelegadosResponse>())
        RESTHelper.getInstance().loadDelegates(idEquipo, user, object : Callback<DelegadosResponse> {
            override fun onSuccess(response: DelegadosResponse) {
                result.setValue(Resource.success<DelegadosResponse>(response))
            }

            override fun onError(throwable: Throwable) {
                // A null or empty localized message falls back to toString, which names the
                // exception class.
                val message = (if (!throwable.localizedMessage.isNullOrEmpty()) throwable.localizedMessage else throwable.toString())
                result.setValue(Resource.error<DelegadosResponse>(ErrorMessage(message)))
            }
        })
    }
}
