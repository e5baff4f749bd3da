/*
 * Shows MatchReport rows in a RecyclerView, inflating recycler_par_acta for each one. The adapter
 * keeps its own copy of the reports, filled from the constructor list and replaced only through
 * setActas. ActaViewHolder.bind fills the team, competition and date texts and starts the home and
 * visitor crest loads. It looks up each view again on every bind, except the card, which the
 * holder caches.
 */
package com.velvenex.rfefdelegados.modules.partidosEquipo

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
import com.velvenex.rfefdelegados.Resources2
import com.velvenex.rfefdelegados.callbacks.ErrorCallback
import com.velvenex.rfefdelegados.helpers.ImageLoader
import com.velvenex.rfefdelegados.model.MatchReport

/**
 * Adapter for the match report list. Tapping a card passes that card's MatchReport to the
 * listener's onMatchReportSelected. The fragment handles that call by opening the report's PDF.
 */
class ActaAdapter(private val context: Context, listParActa: List<MatchReport>, private val listener: ErrorCallback


) : RecyclerView.Adapter<ActaAdapter.ActaViewHolder>() {

    /**
     * getItemCount, bind and the click listener all index into this copy. Replacing the list
     * outside setActas would leave the RecyclerView out of step.
     */
    private var actas: MutableList<MatchReport> = mutableListOf()

    init {
        actas.addAll(listParActa)
    }

    override fun getItemCount(): Int {
        return actas.size
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ActaViewHolder {
        return ActaViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.recycler_par_acta,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ActaViewHolder, position: Int) {
        holder.card.setOnClickListener {
            listener.onMatchReportSelected(actas[position])
        }
        holder.bind(actas[position], context)
    }


    /**
     * A null argument installs a new empty list, and a non-null one clears the existing list in
     * place. orEmpty turns null into nothing to add. For example, setActas(null) makes the count
     * 0, and setActas of two reports makes it 2. Every visible row is then rebound through
     * notifyDataSetChanged.
     */
    fun setActas(newActas: List<MatchReport>?) {
        if (newActas == null) {
            actas = mutableListOf()
        } else {
            actas.clear()
        }
        actas.addAll(newActas.orEmpty())
        notifyDataSetChanged()
    }


    class ActaViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val card: CardView = view.findViewById(Resources2.Id.ctnPartidoActa)

        @SuppressLint("RtlHardcoded", "StringFormatMatches", "SetTextI18n")
        fun bind(item: MatchReport, context: Context): ViewTarget<ImageView, Drawable> {

            itemView.findViewById<TextView>(Resources2.Id.txtLocal).text = item.equipoLocal
            itemView.findViewById<TextView>(Resources2.Id.txtVisitante).text =
                item.equipoVisitante
            itemView.findViewById<TextView>(Resources2.Id.txtCompeticion).text =
                item.competitionTitle
            itemView.findViewById<TextView>(Resources2.Id.txtFecha).text =
                item.formattedDate

            ImageLoader.with(context).load(item.urlImgLoc).centerCrop()
                .thumbnail(ImageLoader.with(context).load(R.drawable.default_team_circular).circleCrop())
                .into(itemView.findViewById<ImageView>(Resources2.Id.imgLocal))
            return ImageLoader.with(context).load(item.urlImgVis).centerCrop()
                .thumbnail(ImageLoader.with(context).load(R.drawable.default_team_circular).circleCrop())
                .into(itemView.findViewById<ImageView>(Resources2.Id.imgVisitante))
        }
    }
}
