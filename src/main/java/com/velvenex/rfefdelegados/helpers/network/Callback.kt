/*
 * Generic result listener: onSuccess receives the typed payload, and onError receives the failure.
 */
package com.velvenex.rfefdelegados.helpers.network

interface Callback<P> {
    fun onSuccess(data: P)
    fun onError(throwable: Throwable)
}
