/*
 * Sends one delegate's authorization change through RESTHelper.saveDelegate and reports its
 * progress through the result LiveData that the fragment observes. It posts LOADING first, then
 * SUCCESS with the response or ERROR with a message.
 */
package com.velvenex.rfefdelegados.modules.delegadoAutorizado

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.velvenex.rfefdelegados.helpers.ErrorMessage
import com.velvenex.rfefdelegados.helpers.network.Callback
import com.velvenex.rfefdelegados.helpers.network.RESTHelper
import com.velvenex.rfefdelegados.helpers.network.Resource
import com.velvenex.rfefdelegados.model.BaseResponse
import com.velvenex.rfefdelegados.model.Referee
import com.velvenex.rfefdelegados.model.User

class DelegadosViewModel : ViewModel() {

    val result = MutableLiveData<Resource<BaseResponse>>()

    fun updateAuthorization(
        delegado: Referee,
        status: Int,
        user: User
    ) {
        // setValue needs the main thread, both here and in the callbacks below, so saveDelegate
        // must call back on it.
        result.setValue(Resource.loading())
        RESTHelper.getInstance().saveDelegate(
            delegado = delegado,
            authorized = status,
            user = user,
            callback = object : Callback<BaseResponse> {
                override fun onSuccess(response: BaseResponse) {
                    result.setValue(
                        Resource.success(
                            data = response
                        )
                    )
                }

                override fun onError(throwable: Throwable) {
                    // Uses the localized message unless it is null or empty, else toString, which
                    // for a Throwable without a message is its class name.
                    val msg = throwable.localizedMessage?.takeIf { it.isNotEmpty() } ?: throwable.toString()
                    result.setValue(
                        Resource.error(
                            error = ErrorMessage(msg)
                        )
                    )
                }
            }
        )
    }
}
