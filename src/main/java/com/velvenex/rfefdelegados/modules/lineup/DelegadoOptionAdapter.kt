/*
 * Lists plain option strings and reports taps by index through optionPicked. Each row inflates the
 * delegados layout and shows one string.
 */
package com.velvenex.rfefdelegados.modules.lineup

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.velvenex.rfefdelegados.R

class DelegadoOptionAdapter(private val context: Context,
                            private var options: List<String>,
                            val optionPicked: (position: Int) -> Unit): RecyclerView.Adapter<DelegadoOptionViewHolder>() {

    override fun getItemCount(): Int = options.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DelegadoOptionViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.recycler_delegados, parent, false)
        return DelegadoOptionViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: DelegadoOptionViewHolder, position: Int) {
        viewHolder.optionText.text = options[position]
        viewHolder.optionText.setOnClickListener {
            // Only the index is passed, so the caller must map it back to its own list; options is
            // private and is not replaced inside this class.
            optionPicked.invoke(position)
        }
    }
}
