/*
 * Loads match reports for one team and user through RESTHelper and publishes each stage as a
 * Resource in a single LiveData the fragment observes: loading first, then success or error.
 */
package com.velvenex.rfefdelegados.modules.actasclub

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.velvenex.rfefdelegados.helpers.ErrorMessage
import com.velvenex.rfefdelegados.helpers.network.Callback
import com.velvenex.rfefdelegados.helpers.network.RESTHelper
import com.velvenex.rfefdelegados.helpers.network.Resource
import com.velvenex.rfefdelegados.model.MatchReportsResponse
import com.velvenex.rfefdelegados.model.User

class ActasClubViewModel : ViewModel() {

    val resultLiveData: MutableLiveData<Resource<MatchReportsResponse>> = MutableLiveData()

    fun loadActas(idEquipo: String, user: User) {

        // Set synchronously before the request; assigning value needs the main thread, so the
        // callbacks must also arrive on it.
        resultLiveData.value = Resource.loading()

        RESTHelper.getInstance().loadActas(idEquipo, user, object: Callback<MatchReportsResponse> {

            override fun onSuccess(response: MatchReportsResponse) {
                resultLiveData.value = Resource.success(response)
            }

            override fun onError(throwable: Throwable) {
                // An exception with no message falls back to toString, e.g. IOException() gives
                // java.io.IOException.
                val errorMessage = if (throwable.localizedMessage.isNullOrEmpty()) throwable.toString() else throwable.localizedMessage
                resultLiveData.value = Resource.error(ErrorMessage(errorMessage))
            }

        })
    }

}
