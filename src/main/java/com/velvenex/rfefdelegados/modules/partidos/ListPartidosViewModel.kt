/*
 * Sends a chosen match, team and user through the REST helper's lineup creation and reports
 * progress on a single LiveData. Each call emits loading first, then either success with the
 * response or error with a message.
 */
package com.velvenex.rfefdelegados.modules.partidos

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.velvenex.rfefdelegados.helpers.ErrorMessage
import com.velvenex.rfefdelegados.helpers.network.Callback
import com.velvenex.rfefdelegados.helpers.network.RESTHelper
import com.velvenex.rfefdelegados.helpers.network.Resource
import com.velvenex.rfefdelegados.model.Match
import com.velvenex.rfefdelegados.model.MatchResponse
import com.velvenex.rfefdelegados.model.User

class ListPartidosViewModel : ViewModel() {

    val result = MutableLiveData<Resource<MatchResponse>>()

    /**
     * The value is assigned directly, so this method and the callbacks must run on the main
     * thread.
     */
    fun sendPartido(partido: Match, idEquipo: String, user: User) {

        result.value = Resource.loading()

        RESTHelper.getInstance().createLineup(partido, idEquipo, user, object: Callback<MatchResponse> {

            override fun onSuccess(response: MatchResponse) {
                result.value = Resource.success(response)
            }

            override fun onError(throwable: Throwable) {
                // An empty or null localized message falls back to toString(). For example, an
                // exception with no message yields just its class name.
                val message = if (throwable.localizedMessage.isNullOrEmpty()) throwable.toString() else throwable.localizedMessage
                result.value = Resource.error(ErrorMessage(message))
            }
        })
    }
}
