/*
 * Holds the single TextView of a club player row so binding does not repeat the view lookup.
 */
package com.velvenex.rfefdelegados.modules.lineup

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velvenex.rfefdelegados.R

class ClubPlayerViewHolder(view: View) :  RecyclerView.ViewHolder(view) {
    val clubPlayerText: TextView = view.findViewById(R.id.clubPlayerTextView)
}
