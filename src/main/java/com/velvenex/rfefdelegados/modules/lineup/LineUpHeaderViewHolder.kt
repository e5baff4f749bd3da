/*
 * Holds one section header row of the line-up list, caching its title view found once at creation.
 */
package com.velvenex.rfefdelegados.modules.lineup

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvenex.rfefdelegados.Resources2

class LineUpHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val headerText: TextView = itemView.findViewById(
        Resources2.Id.headerTextView
    )

}
