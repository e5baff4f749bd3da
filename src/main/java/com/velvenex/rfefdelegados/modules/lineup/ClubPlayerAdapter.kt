/*
 * Shows club players as a list of names and reports the tapped player through playerSelection.
 * Each row inflates the club player layout and sets its text to the player's displayName.
 */
package com.velvenex.rfefdelegados.modules.lineup

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.velvenex.rfefdelegados.R
import com.velvenex.rfefdelegados.model.LineupPlayer

class ClubPlayerAdapter(private val context: Context,
                        var clubPlayers: List<LineupPlayer>,
                        val playerSelection: (player: LineupPlayer) -> Unit): RecyclerView.Adapter<ClubPlayerViewHolder>() {

    override fun getItemCount(): Int = clubPlayers.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClubPlayerViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.recycler_club_player, parent, false)
        return ClubPlayerViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ClubPlayerViewHolder, position: Int) {
        viewHolder.clubPlayerText.text = clubPlayers[position].displayName
        viewHolder.clubPlayerText.setOnClickListener {
            // The position is fixed at bind time, but clubPlayers is read when the tap happens, so
            // the callback gets whatever the current list holds at that index.
            playerSelection.invoke(clubPlayers[position])
        }
    }
}
