/*
 * Adapter that shows Referee rows, each with an image, two name lines and a switch for the stored
 * authorization. It keeps its own list, which setDelegados refills. Each bind attaches a switch
 * listener for that position and then sets the switch from isAutorizado. The listener calls the
 * ResultCallback only when the new switch state differs from the stored status.
 */
package com.velvenex.rfefdelegados.modules.delegadoAutorizado

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvenex.rfefdelegados.R
import com.velvenex.rfefdelegados.Resources2
import com.velvenex.rfefdelegados.callbacks.ResultCallback
import com.velvenex.rfefdelegados.helpers.ImageLoader
import com.velvenex.rfefdelegados.model.Referee

class DelegadosAdapter(private val context: Context, listDelegados: List<Referee>, private val listener: ResultCallback) :
    RecyclerView.Adapter<DelegadosAdapter.DelegadoViewHolder>() {

    /**
     * Holds the same Referee objects as the given lists, so a change to an object's isAutorizado
     * made elsewhere shows here on the next bind.
     */
    private var delegados: MutableList<Referee> = mutableListOf()

    init {
        delegados.addAll(listDelegados)
    }

    override fun getItemCount(): Int = delegados.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DelegadoViewHolder =
        inflateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: DelegadoViewHolder, position: Int) {
        bindDelegado(holder, position)
    }

    fun bindDelegado(holder: DelegadoViewHolder, position: Int) {
        // The listener is set before bind sets isChecked, so it also runs for that programmatic
        // change. For example, a stored autorizado gives isChecked true and allow true, but the
        // stored status is not desautorizado, so nothing is reported.
        holder.autorizarSwitch.setOnCheckedChangeListener { compoundButton, allow ->
            if (allow && (delegados[position].isAutorizado != null && delegados[position].isAutorizado == Referee.desautorizado)) {
                listener.onResult(delegados[position], allow)
                return@setOnCheckedChangeListener
            }

            if (allow)
                return@setOnCheckedChangeListener

            // Turning the switch off reports only if the stored status is autorizado; a null or
            // other status reports nothing.
            if (delegados[position].isAutorizado != null && delegados[position].isAutorizado == Referee.autorizado)
                listener.onResult(delegados[position], allow)

        }
        holder.bind(delegados[position], context)
    }

    /**
     * Replaces the rows and redraws the whole list.
     */
    fun setDelegados(listDelegados: List<Referee>?) {
        if (listDelegados != null) {
            delegados.clear()
        } else {
            this.delegados = mutableListOf()
        }

        // The same list object is refilled for a non-null argument, so earlier references to it
        // see the new contents; a null argument leaves a new, empty list.
        this.delegados.addAll(listDelegados.orEmpty())
        notifyDataSetChanged()
    }

    fun inflateViewHolder(parent: ViewGroup, viewType: Int): DelegadoViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.recycler_delegado_auto, parent, false)
        return DelegadoViewHolder(view)
    }

    class DelegadoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val autorizarSwitch = itemView.findViewById<Switch>(Resources2.Id.switchAutorizar)

        @SuppressLint("RtlHardcoded", "StringFormatMatches", "SetTextI18n")
        fun bind(item: Referee, context: Context) {
            ImageLoader.with(context)
                .load(item.urlImg)
                .centerCrop()
                .thumbnail(ImageLoader.with(context).load(R.drawable.default_player_circle).circleCrop())
                .into(itemView.findViewById<ImageView>(Resources2.Id.imgDelegado))

            // Surnames go in this view: X with a null second surname gives "X " with its trailing
            // space.
            itemView.findViewById<TextView>(Resources2.Id.txtNombreDel).text =
                (item.primerApellido?.let { "$it " } ?: "") + (item.segundoApellido ?: "")

            // Name then identifier, joined by two spaces: X and 7 give "X  (7)"; null parts are
            // left out.
            itemView.findViewById<TextView>(Resources2.Id.txtApellidos).text =
                (item.nombre?.let { "$it  " } ?: "") + (item.identificador?.let { "($it)" } ?: "")

            // Same switch as autorizarSwitch, found by the same id.
            itemView.findViewById<Switch>(Resources2.Id.switchAutorizar).isChecked =
                item.isAutorizado == Referee.autorizado
        }
    }
}
