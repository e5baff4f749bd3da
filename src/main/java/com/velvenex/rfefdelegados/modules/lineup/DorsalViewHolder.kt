/*
 * Holds one dorsal row and looks up its text view once, at creation, so each bind reuses it.
 */
package com.velvenex.rfefdelegados.modules.lineup

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvenex.rfefdelegados.Resources2

class DorsalViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val dorsalText: TextView = itemView.findViewById(
        Resources2.Id.dorsalTextView
    )
}
