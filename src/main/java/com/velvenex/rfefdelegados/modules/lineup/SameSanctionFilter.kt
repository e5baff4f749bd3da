/*
 * Matches every player whose identificador equals that of the given player, including that player
 * itself.
 */
package com.velvenex.rfefdelegados.modules.lineup

import com.velvenex.rfefdelegados.model.LineupPlayer

internal class SameSanctionFilter(private val player: LineupPlayer) : Function1<LineupPlayer, Boolean> {
    override fun invoke(p: LineupPlayer): Boolean {
        return p.identificador == player.identificador
    }
}
