/*
 * When the selection changes, asks fragment to show stats for player only if statsRadioButton is
 * checked; any other id, including -1 when the group is cleared, passes false.
 */
package com.velvenex.rfefdelegados.modules.lineup

import android.widget.RadioGroup
import com.velvenex.rfefdelegados.R
import com.velvenex.rfefdelegados.model.PlayerDetails

internal class StatsRadioListener(private val player: PlayerDetails, private val fragment: MatchFragment)
    : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        val showStats = checkedId == R.id.statsRadioButton
        fragment.showDetailsList(showStats, player)
    }
}
