/*
 * Matches a player whose identificador equals query["id"]; without an "id" key only a null
 * identificador matches.
 */
package com.velvenex.rfefdelegados.modules.lineup

import com.velvenex.rfefdelegados.model.LineupPlayer

internal class MatchingIdFilter(private val query: Map<String, String>) : Function1<LineupPlayer, Boolean> {
    override fun invoke(p: LineupPlayer): Boolean {
        return p.identificador == query["id"]
    }
}
