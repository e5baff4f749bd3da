package com.velvenex.rfefdelegados.callbacks

import com.velvenex.rfefdelegados.model.Match

/**
 * Delivers the Match that the user picked to the listener.
 */
interface MessageCallback {
    fun onMatchSelected(match: Match)
}
