/*
 * Looks up the row's views once: the player name, photo and dorsal text, plus the starting,
 * not-starting, captain and goalkeeper check boxes, which LineUpAdapter fills and wires to
 * callbacks on every bind.
 */
package com.velvenex.rfefdelegados.modules.lineup

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velvenex.rfefdelegados.R

class LineUpViewHolder(view: View) :  RecyclerView.ViewHolder(view) {
    val playerText: TextView = view.findViewById(R.id.playerTextView)
    val playerImage: ImageView = view.findViewById(R.id.playerImageView)
    val dorsalText: TextView = view.findViewById(R.id.dorsalTextView)
    val startingCheckBox: CheckBox = view.findViewById(R.id.startingCheckBox)
    val notStartingCheckBox: CheckBox = view.findViewById(R.id.notStartingCheckBox)
    val captainCheckBox: CheckBox = view.findViewById(R.id.captainCheckBox)
    val goalkeeperCheckBox: CheckBox = view.findViewById(R.id.goalkeeperCheckBox)
}
