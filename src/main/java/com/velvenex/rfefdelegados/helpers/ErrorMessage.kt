/*
 * Yields the explicit message, else the cause's localized message, else an empty string.
 */
package com.velvenex.rfefdelegados.helpers

class ErrorMessage(
    private val message: String? = null,
    private val cause: Throwable? = null
) {
    fun getMessage(): String {
        return message ?: cause?.localizedMessage ?: ""
    }
}
