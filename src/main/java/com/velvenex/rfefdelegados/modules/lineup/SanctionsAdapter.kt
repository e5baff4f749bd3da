/*
 * Lists a player's sanctions in a RecyclerView, using one SanctionViewHolder per row inflated from
 * recycler_player_sanction. Creating and binding a row are passed on to inflateViewHolder and
 * bindSanction, which fill the reason, article and punishment texts from playerSanctions by
 * position.
 */
package com.velvenex.rfefdelegados.modules.lineup

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velvenex.rfefdelegados.R
import com.velvenex.rfefdelegados.model.PlayerSanction
import java.util.Locale

/**
 * Sanciones de un jugador
 */
class SanctionsAdapter(
    private val context: Context,
    private var playerSanctions: List<PlayerSanction>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return this.playerSanctions.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return inflateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates SanctionViewHolder, so there is a
        // single row type.
        bindSanction(holder as SanctionViewHolder, position)
    }

    fun bindSanction(viewHolder: SanctionViewHolder, position: Int) {
        val ps = playerSanctions[position]
        // Punishment is lowercased before replacing, so "3 Partidos" becomes "3 p."; "partidos"
        // must be replaced before "partido", or it would become "p.s". A null punishment shows as
        // empty text.
        with(viewHolder) {
            // Si no tenemos descripcion, indicalo
            reasonText.text = if (!ps.reason.isNullOrEmpty()) ps.reason else
                context.getString(R.string.reason_unknown)
            articleText.text = ps.article
            // Acorta la sanción al máximo
            punishmentText.text = ps.punishment.orEmpty().lowercase(Locale.getDefault())
                .replace("partidos", "p.")
                .replace("partido", "p.")
        }
    }

    fun inflateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SanctionViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // needed to resolve the layout params.
        val view = LayoutInflater.from(context)
            .inflate(R.layout.recycler_player_sanction, parent, false)
        return SanctionViewHolder(view)
    }
}
