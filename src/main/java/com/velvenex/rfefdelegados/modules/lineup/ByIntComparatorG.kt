/*
 * Sorts LineupPlayer items by lineUpDorsal, lowest first, treating a null dorsal as 0 so it sorts
 * before dorsal 1.
 */
package com.velvenex.rfefdelegados.modules.lineup

import com.velvenex.rfefdelegados.model.LineupPlayer

class ByIntComparatorG<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues(
            (o1 as LineupPlayer).lineUpDorsal ?: 0,
            (o2 as LineupPlayer).lineUpDorsal ?: 0
        )
    }
}
