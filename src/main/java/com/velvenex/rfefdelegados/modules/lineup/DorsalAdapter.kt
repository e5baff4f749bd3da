/*
 * Shows the given Dorsal entries as a RecyclerView list, one row per entry, with unavailable
 * entries dimmed. Tapping an available entry hands it to dorsalPicked, and tapping an unavailable
 * one only shows a not-available toast.
 */
package com.velvenex.rfefdelegados.modules.lineup

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.velvenex.rfefdelegados.R
import com.velvenex.rfefdelegados.helpers.Dorsal
import com.velvenex.rfefdelegados.helpers.showToast

class DorsalAdapter(
    private val context: Context,
    private val dorsals: List<Dorsal>,
    val dorsalPicked: ((dorsal: Dorsal) -> Unit)) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return dorsals.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return DorsalViewHolder(
            LayoutInflater.from(context).inflate(R.layout.recycler_dorsals, parent, false)
        )
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val dorsal: Dorsal = dorsals[position]

        (viewHolder as? DorsalViewHolder)?.run {
            dorsalText.text = dorsal.dorsal
            dorsalText.setTextColor(
                ContextCompat.getColor(
                    context,
                    if (dorsal.isAvailable) {
                        android.R.color.black
                    } else {
                        R.color.transAlmostBlack
                    }
                )
            )

            // The listener is set again on every bind, so a recycled row always acts on the dorsal
            // now at its position, not the one it showed before.
            dorsalText.setOnClickListener {
                if (!dorsal.isAvailable) {
                    context.showToast(R.string.dorsal_not_available)
                } else {
                    dorsalPicked(dorsal)
                }
            }
        }
    }
}
