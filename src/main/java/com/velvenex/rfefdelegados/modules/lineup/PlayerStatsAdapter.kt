/*
 * Shows each PlayerStat in a row, with its goals and its yellow, double yellow and red card counts
 * as text, and formattedName in the season field. The list is given once in the constructor and
 * has no setter.
 */
package com.velvenex.rfefdelegados.modules.lineup

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velvenex.rfefdelegados.R
import com.velvenex.rfefdelegados.model.PlayerStat

class PlayerStatsAdapter(private val context: Context, private val stats: List<PlayerStat>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return stats.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.recycler_player_stats, parent, false)
        return PlayerStatsViewHolder(itemView)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val stat = stats[position]
        // Every holder comes from onCreateViewHolder, so the cast succeeds; a count of 3 shows as
        // "3".
        val holder = viewHolder as? PlayerStatsViewHolder
        if (holder != null) {
            holder.goals.text = stat.goals.toString()
            holder.yellowCards.text = stat.yellowCards.toString()
            holder.doubleCards.text = stat.doubleYellowCards.toString()
            holder.redCards.text = stat.redCards.toString()
            holder.season.text = stat.formattedName
        }
    }
}
