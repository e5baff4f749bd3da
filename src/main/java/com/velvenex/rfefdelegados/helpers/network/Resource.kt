/*
 * Wraps the state of a request for observers: status tells loading, success or error, and only the
 * field matching it is filled. The private constructor means instances come only from the three
 * factories, so a success never carries an error.
 */
package com.velvenex.rfefdelegados.helpers.network

import com.velvenex.rfefdelegados.helpers.ErrorMessage

class Resource<T> private constructor(val status: Status, val data: T?, val error: ErrorMessage?) {

    enum class Status {
        SUCCESS,
        ERROR,
        LOADING
    }

    companion object {

        fun <T> loading(): Resource<T> {
            return Resource(Status.LOADING, null, null)
        }

        fun <T> success(data: T?): Resource<T> {
            return Resource(Status.SUCCESS, data, null)
        }

        fun <T> error(error: ErrorMessage?): Resource<T> {
            return Resource(Status.ERROR, null, error)
        }
    }
}
