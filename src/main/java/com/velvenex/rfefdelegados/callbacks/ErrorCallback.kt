package com.velvenex.rfefdelegados.callbacks

import com.velvenex.rfefdelegados.model.MatchReport

/**
 * Hands back the MatchReport that the user picked.
 */
interface ErrorCallback {
    fun onMatchReportSelected(matchReport: MatchReport)
}
