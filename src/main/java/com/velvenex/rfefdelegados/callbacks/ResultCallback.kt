/*
 * Declares a listener that receives a Referee together with an authorized flag.
 */
package com.velvenex.rfefdelegados.callbacks

import com.velvenex.rfefdelegados.model.Referee

interface ResultCallback {
    fun onResult(referee: Referee, authorized: Boolean)
}
