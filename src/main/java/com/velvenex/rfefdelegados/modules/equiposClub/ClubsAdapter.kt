/*
 * Shows a list of TeamInfo rows in a RecyclerView, each a card with a name, a division and an
 * image chosen from two flags. The adapter keeps its own list, filled from the constructor
 * argument and replaced through setItems. Each bind attaches a click listener that hands the row's
 * TeamInfo to the ItemCallback, so the owner decides what a tap does.
 */
package com.velvenex.rfefdelegados.modules.equiposClub

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.target.ViewTarget
import com.velvenex.rfefdelegados.R
import com.velvenex.rfefdelegados.helpers.ImageLoader
import com.velvenex.rfefdelegados.callbacks.ItemCallback
import com.velvenex.rfefdelegados.model.TeamInfo

class ClubsAdapter(private val context: Context, listEquipos: List<TeamInfo>, private val listener: ItemCallback, private val showDivision: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Filled by copying listEquipos in init, so later changes to the caller's list don't show
     * until setItems is called.
     */
    private var items: MutableList<TeamInfo> = ArrayList<TeamInfo>()

    init {
        items.addAll(listEquipos)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createClubViewHolder(group, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        return bindHolder(holder as ClubViewHolder, position)
    }

    fun bindHolder(holder: ClubViewHolder, position: Int) {
        // The listener reads items at the bound position when clicked; notifyDataSetChanged in
        // setItems rebinds every row, so positions follow the refreshed list.
        holder.cardView.setOnClickListener(View.OnClickListener { listener.onItem(items[position]) })
        holder.bind(items[position], context, showDivision)
    }

    fun setItems(list: List<TeamInfo>?) {
        if (list != null) {
            // A non-null list refills the same list object in place.
            items.clear()
        } else {
            items = ArrayList<TeamInfo>()
        }
        // A null list leaves items as a new, empty list.
        items.addAll(list.orEmpty())
        notifyDataSetChanged()
    }

    fun createClubViewHolder(parent: ViewGroup, viewType: Int): ClubViewHolder {
        val view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_equipos, parent, false)
        return ClubViewHolder(view)
    }

    class ClubViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val cardView: CardView = view.findViewById(R.id.contentEquipo)

        @SuppressLint("RtlHardcoded", "StringFormatMatches", "SetTextI18n")
        fun bind(item: TeamInfo, context: Context, showDivision: Boolean): ViewTarget<ImageView, Drawable> {
            itemView.findViewById<TextView>(R.id.txtEquipo).text = item.nombre
            itemView.findViewById<TextView>(R.id.txtDivision).text = item.division
            // Picks one of four drawables: isSala == 1 selects the sala pair and any other value
            // the campo pair, then showDivision picks actas_ over the _def image; e.g. isSala 1
            // with showDivision false gives futbol_sala_def.
            return ImageLoader.with(context).load(if (item.isSala == 1) if (showDivision) R.drawable.actas_sala else R.drawable.futbol_sala_def else if (showDivision) R.drawable.actas_campo else R.drawable.futbol_campo_def).into(itemView.findViewById<ImageView>(R.id.imgContent))
        }
    }
}
