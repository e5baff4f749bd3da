/*
 * Holds two LiveData streams: one for the result of submitting a match sheet and one for a
 * player's details, each filled by a RESTHelper call. Each request first posts a loading Resource,
 * then its callback posts success with the response or error wrapped in an ErrorMessage. postValue
 * lets callbacks arrive on any thread, but values posted in quick succession are merged, so
 * observers may see only the latest one.
 */
package com.velvenex.rfefdelegados.modules.lineup

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.velvenex.rfefdelegados.helpers.ErrorMessage
import com.velvenex.rfefdelegados.helpers.network.Callback
import com.velvenex.rfefdelegados.helpers.network.RESTHelper
import com.velvenex.rfefdelegados.helpers.network.Resource
import com.velvenex.rfefdelegados.model.BaseResponse
import com.velvenex.rfefdelegados.model.MatchResponse
import com.velvenex.rfefdelegados.model.PlayerDetails

class PlayerViewModel : ViewModel() {
    val details: MutableLiveData<Resource<BaseResponse>> = MutableLiveData()
    var player: MutableLiveData<Resource<PlayerDetails>> = MutableLiveData()
        private set

    /**
     * Submits response with the chosen selectedEquipation and reports the outcome on details;
     * calling again before the first reply starts a second request, and whichever callback posts
     * last is what observers keep.
     */
    fun loadDetails(response: MatchResponse, selectedEquipation: Int) {
        details.postValue(Resource.loading())
        RESTHelper.getInstance().submitMatchSheet(response, selectedEquipation, object : Callback<BaseResponse> {
            override fun onSuccess(response: BaseResponse) {
                details.postValue(Resource.success(response))
            }

            override fun onError(throwable: Throwable) {
                val message = throwable.localizedMessage
                // Falls back to toString, which starts with the exception class name, when
                // localizedMessage is null or empty, so the error text is never blank.
                val text = if (message != null && message.isNotEmpty()) message else throwable.toString()
                details.postValue(Resource.error(ErrorMessage(text)))
            }
        })
    }

    /**
     * Fetches details for playerId and reports them on player, following the same loading, success
     * and error sequence as loadDetails.
     */
    fun loadPlayer(playerId: String) {
        player.postValue(Resource.loading())
        RESTHelper.getInstance().getPlayerDetails(playerId, object : Callback<PlayerDetails> {
            override fun onSuccess(response: PlayerDetails) {
                player.postValue(Resource.success(response))
            }

            override fun onError(throwable: Throwable) {
                val message = throwable.localizedMessage
                val text = if (message != null && message.isNotEmpty()) message else throwable.toString()
                player.postValue(Resource.error(ErrorMessage(text)))
            }
        })
    }
}
