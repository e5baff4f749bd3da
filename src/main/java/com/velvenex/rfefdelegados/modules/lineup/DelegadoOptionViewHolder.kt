/*
 * Holds the TextView of one delegado option row so binding does not repeat the view lookup.
 */
package com.velvenex.rfefdelegados.modules.lineup

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velvenex.rfefdelegados.R

class DelegadoOptionViewHolder(view: View) :  RecyclerView.ViewHolder(view) {
    val optionText: TextView = view.findViewById(R.id.delegadoOptionTextView)
}
