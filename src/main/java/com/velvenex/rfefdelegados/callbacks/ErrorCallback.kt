package com.velvenex.rfefdelegados.callbacks

import com.velvenex.rfefdelegados.model.MatchReport

/**
 * Hands back the MatchReport that an error concerns.
 */
interface ErrorCallback {
    fun onError(matchReport: MatchReport)
}
