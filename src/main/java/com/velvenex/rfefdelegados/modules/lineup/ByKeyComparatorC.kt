/*
 * Sorts LineupPlayer items by displayName in natural order; any item that is not a LineupPlayer
 * throws ClassCastException.
 */
package com.velvenex.rfefdelegados.modules.lineup

import com.velvenex.rfefdelegados.model.LineupPlayer

class ByKeyComparatorC<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues(
            (o1 as LineupPlayer).displayName,
            (o2 as LineupPlayer).displayName
        )
    }
}
