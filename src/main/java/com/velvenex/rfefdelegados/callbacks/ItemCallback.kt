/*
 * Declares a single-method listener that receives one TeamInfo item per call.
 */
package com.velvenex.rfefdelegados.callbacks

import com.velvenex.rfefdelegados.model.TeamInfo

interface ItemCallback {
    fun onItem(item: TeamInfo)
}
