/*
 * Performs the login request through RESTHelper and publishes its progress to loginResult as a
 * Resource: loading first, then either success with the LoginResponse or an error wrapping a
 * message.
 */
package com.velvenex.rfefdelegados.modules.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.velvenex.rfefdelegados.helpers.ErrorMessage
import com.velvenex.rfefdelegados.helpers.network.Callback
import com.velvenex.rfefdelegados.helpers.network.RESTHelper
import com.velvenex.rfefdelegados.helpers.network.Resource
import com.velvenex.rfefdelegados.model.LoginResponse

class LoginViewModel : ViewModel() {
    val loginResult = MutableLiveData<Resource<LoginResponse>>()

    fun login(user: String, password: String) {
        // Loading is set synchronously, before the request starts.
        loginResult.value = Resource.loading()

        RESTHelper.getInstance().login(user, password, object : Callback<LoginResponse> {
            override fun onSuccess(value: LoginResponse) {
                // Assigning value rather than calling postValue requires these callbacks to arrive
                // on the main thread.
                loginResult.value = Resource.success(value)
            }

            override fun onError(throwable: Throwable) {
                // Uses the localized message unless it is null or empty, and otherwise uses
                // toString().
                val errorMessage = if (throwable.localizedMessage.isNullOrEmpty()) throwable.toString() else throwable.localizedMessage

                loginResult.value = Resource.error(ErrorMessage(errorMessage))
            }
        })
    }
}
