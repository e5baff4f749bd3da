/*
 * Looks up the five TextViews of a player stats row once, when the holder is created, so
 * PlayerStatsAdapter can set them on each bind without searching the view.
 */
package com.velvenex.rfefdelegados.modules.lineup

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvenex.rfefdelegados.R

class PlayerStatsViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val goals: TextView = view.findViewById(R.id.textGoals)
    val yellowCards: TextView = view.findViewById(R.id.textYellowCard)
    val doubleCards: TextView = view.findViewById(R.id.textDoubleCard)
    val redCards: TextView = view.findViewById(R.id.textRedCard)
    val season: TextView = view.findViewById(R.id.textTemporada)
}
