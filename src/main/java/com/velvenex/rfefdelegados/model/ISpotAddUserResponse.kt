/*
 * Wraps a user-add reply whose success means status is "ok", ignoring case.
 */
package com.velvenex.rfefdelegados.model

data class ISpotAddUserResponse(private val status: String?, private val error: String?) {
    fun isStatusOk(): Boolean  = status?.lowercase() == "ok"
}
