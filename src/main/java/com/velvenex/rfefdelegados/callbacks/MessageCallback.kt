package com.velvenex.rfefdelegados.callbacks

import com.velvenex.rfefdelegados.model.Match

/**
 * Delivers a Match to the listener.
 */
interface MessageCallback {
    fun onMessage(match: Match)
}
