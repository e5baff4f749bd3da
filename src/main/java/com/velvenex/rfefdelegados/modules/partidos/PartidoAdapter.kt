/*
 * Lists Match rows in a RecyclerView and passes a tapped row's Match to the MessageCallback. The
 * constructor copies the given list, so later edits to the caller's list show only after
 * setPartidos. PartidoViewHolder.bind writes the texts and starts the two crest loads for each
 * row.
 */
package com.velvenex.rfefdelegados.modules.partidos

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.target.ViewTarget

import com.velvenex.rfefdelegados.R
import com.velvenex.rfefdelegados.Resources2
import com.velvenex.rfefdelegados.callbacks.MessageCallback
import com.velvenex.rfefdelegados.helpers.ImageLoader
import com.velvenex.rfefdelegados.model.Match

class PartidoAdapter(private val context: Context, listPartidos: List<Match>, private val listener: MessageCallback) : RecyclerView.Adapter<PartidoAdapter.PartidoViewHolder>() {

    /**
     * Every count and bind reads this list, so it should change only through setPartidos, which
     * also notifies the RecyclerView.
     */
    private var partidos: MutableList<Match> = mutableListOf()

    init {
        partidos.addAll(listPartidos)
    }

    override fun getItemCount(): Int {
        return partidos.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PartidoViewHolder {
        return PartidoViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.recycler_partido, parent, false))
    }

    /**
     * Holders are recycled, so the click listener is set again on each bind and reports the Match
     * at this position.
     */
    override fun onBindViewHolder(holder: PartidoViewHolder, position: Int) {
        holder.container.setOnClickListener {
            listener.onMatchSelected(partidos[position])
        }
        holder.bind(partidos[position], context)
    }

    /**
     * A null argument swaps in a new empty list, and a non-null one clears the list in place.
     * orEmpty then makes addAll add nothing for null. For example, setPartidos(null) leaves
     * getItemCount at 0, while a list of three matches gives 3. notifyDataSetChanged then rebinds
     * every visible row.
     */
    fun setPartidos(newPartidos: List<Match>?) {
        if(newPartidos == null){
            partidos = mutableListOf()
        }else{
            partidos.clear()
        }
        partidos.addAll(newPartidos.orEmpty())
        notifyDataSetChanged()
    }

    class PartidoViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val container: ConstraintLayout = view.findViewById(Resources2.Id.ctnPartido)

        /**
         * Each crest shows a circle-cropped default team drawable as its thumbnail until the
         * center-cropped image from the URL loads. The visitor request's target is returned, and
         * onBindViewHolder does not use it.
         */
        fun bind(item: Match, context: Context): ViewTarget<ImageView, Drawable> {

            itemView.findViewById<TextView>(Resources2.Id.localTeamTextView).text = item.nombreLoc
            itemView.findViewById<TextView>(Resources2.Id.visitorTeamTextView).text = item.nombreVis
            itemView.findViewById<TextView>(Resources2.Id.dateTextView).text = item.getFormattedDate()
            itemView.findViewById<TextView>(Resources2.Id.competitionTextView).text = item.competicion

            ImageLoader.with(context).load(item.urlLocal).centerCrop()
                    .thumbnail(ImageLoader.with(context).load(R.drawable.default_team_circular).circleCrop())
                    .into(itemView.findViewById<ImageView>(Resources2.Id.localTeamImageView))
            return ImageLoader.with(context).load(item.urlVis).centerCrop()
                    .thumbnail(ImageLoader.with(context).load(R.drawable.default_team_circular).circleCrop())
                    .into(itemView.findViewById<ImageView>(Resources2.Id.visitorTeamImageView))

        }
    }
}
