/*
 * Callback for requests that report only success or failure, such as push token registration.
 */
package com.velvenex.rfefdelegados.helpers.network

interface VoidCallback {

    fun onSuccess()

    fun onError(error: Throwable)

}
