/*
 * Binds each line-up player to a row with name and licence type, photo, dorsal and four check
 * boxes, and turns user actions into callbacks. Photo taps go to playerSelection with the id and
 * image URL, and dorsal taps go to dorsalSelection unless the player is NotPlaying. Any check box
 * toggle updates the player object and sends othersSelection a map holding the id, the dorsal and
 * all four flags as "1" or "0". The starting and not-starting boxes exclude each other, and
 * together they decide the player's status.
 */
package com.velvenex.rfefdelegados.modules.lineup

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velvenex.rfefdelegados.R
import com.velvenex.rfefdelegados.helpers.showToast
import com.velvenex.rfefdelegados.model.LineupPlayer
import com.velvenex.rfefdelegados.model.LineupStatus

class LineUpAdapter(private val context: Context,
                        var players: List<LineupPlayer>,
                        val dorsalSelection: (player: LineupPlayer, position: Int) -> Unit,
                        val othersSelection: (params: MutableMap<String, String>) -> Unit,
                        val playerSelection: (id: String, uri: String) -> Unit):  RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = players.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.recycler_line_up_columns, parent, false)
        return LineUpViewHolder(view)
    }

    /**
     * The as? cast leaves any other holder type unbound; onCreateViewHolder only creates
     * LineUpViewHolder.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val player = players[position]
        (viewHolder as? LineUpViewHolder)?.also {

            // A null licence type becomes an empty string, so the format string still gets both
            // arguments.
            it.playerText.text = String.format(context.getString(R.string.player_full_name), player.displayName,
                player.tipoLicencia ?: "")
            it.goalkeeperCheckBox.isChecked = player.isPortero
            it.captainCheckBox.isChecked = player.isCapitan
            it.startingCheckBox.isChecked = player.playingStatus == LineupStatus.Starting
            it.notStartingCheckBox.isChecked = player.playingStatus == LineupStatus.NotStarting
            // The line-up dorsal takes precedence; -1 means none was assigned
            it.dorsalText.text = if (player.lineUpDorsal != null && player.lineUpDorsal != -1)
                player.lineUpDorsal.toString() else if (player.dorsal == null) "-"
                else player.dorsal.toString()
            // A null URL is passed as an empty string; the default circle shows while loading and
            // on error, and the loaded image is cropped to a circle.
            Glide.with(context).load(player.urlImagen ?: "")
                .apply(RequestOptions()
                    .error(R.drawable.default_player_circle)
                    .placeholder(R.drawable.default_player_circle)
                    .apply(RequestOptions.circleCropTransform()))
                .into(it.playerImage)
            it.playerImage.setOnClickListener {
                // A missing id or image URL reaches the callback as an empty string, never null.
                playerSelection(player.identificador ?: "", player.urlImagen ?: "")
            }
            // The primary colour is used only when a line-up dorsal is set (neither null nor -1)
            // and the status is not NotPlaying; otherwise the dorsal is near-black.
            it.dorsalText.setTextColor(ContextCompat.getColor(context,
                if (player.lineUpDorsal == null || player.lineUpDorsal == -1 || player.playingStatus == LineupStatus.NotPlaying) R.color.almostBlack else R.color.colorPrimary))
            // The listener from this recycled row's earlier bind stays attached while isChecked is
            // set above; here it is dropped and replaced with one that captures the current
            // player.
            it.goalkeeperCheckBox.setOnCheckedChangeListener(null)
            it.goalkeeperCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
                if (buttonView.isPressed) {
                    val mapa = mutableMapOf<String, String>()
                    mapa["id"] = player.identificador ?: ""
                    // The dorsal falls back from lineUpDorsal to dorsal to -1. For example,
                    // lineUpDorsal null with dorsal 7 gives "7", but lineUpDorsal -1 stays "-1"
                    // even with dorsal 7.
                    mapa["dorsal"] = (player.lineUpDorsal ?: player.dorsal ?: -1).toString()
                    mapa["captain"] = if (it.captainCheckBox.isChecked) "1" else "0"
                    mapa["goalkeeper"] = if (isChecked) "1" else "0"
                    mapa["starting"] = if (it.startingCheckBox.isChecked) "1" else "0"
                    mapa["not_starting"] = if (it.notStartingCheckBox.isChecked) "1" else "0"
                    // The model is updated so that a later rebind of this row shows the new state.
                    player.isPortero = isChecked
                    othersSelection.invoke(mapa)
                }
            }
            it.captainCheckBox.setOnCheckedChangeListener(null)
            it.captainCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
                if (buttonView.isPressed) {
                    val mapa = mutableMapOf<String, String>()
                    mapa["id"] = player.identificador ?: ""
                    mapa["dorsal"] = (player.lineUpDorsal ?: player.dorsal ?: -1).toString()
                    mapa["captain"] = if (isChecked) "1" else "0"
                    mapa["goalkeeper"] = if (it.goalkeeperCheckBox.isChecked) "1" else "0"
                    mapa["starting"] = if (it.startingCheckBox.isChecked) "1" else "0"
                    mapa["not_starting"] = if (it.notStartingCheckBox.isChecked) "1" else "0"
                    player.isCapitan = isChecked
                    othersSelection.invoke(mapa)
                }
            }
            it.startingCheckBox.setOnCheckedChangeListener(null)

            it.startingCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
                if (buttonView.isPressed) {
                    // Starting and not starting exclude each other, and unchecking the other box
                    // from code does not fire its listener because that box is not pressed.
                    if (isChecked && it.notStartingCheckBox.isChecked) {
                        it.notStartingCheckBox.isChecked = false
                    }
                    // Checking starting gives Starting. Unchecking it gives NotStarting if that
                    // box is still checked, and NotPlaying otherwise.
                    val status = if (isChecked) LineupStatus.Starting else
                        if (it.notStartingCheckBox.isChecked) LineupStatus.NotStarting
                        else LineupStatus.NotPlaying
                    player.status = status
                    val mapa = mutableMapOf<String, String>()
                    mapa["id"] = player.identificador ?: ""
                    mapa["dorsal"] = (player.lineUpDorsal ?: player.dorsal ?: -1).toString()
                    mapa["captain"] = if (it.captainCheckBox.isChecked) "1" else "0"
                    mapa["goalkeeper"] = if (it.goalkeeperCheckBox.isChecked) "1" else "0"
                    // The map reflects the boxes after the exclusion step, so checking starting
                    // while not starting was on sends starting "1" and not_starting "0".
                    mapa["starting"] = if (isChecked) "1" else "0"
                    mapa["not_starting"] = if (it.notStartingCheckBox.isChecked) "1" else "0"
                    othersSelection.invoke(mapa)
                }
            }
            it.notStartingCheckBox.setOnCheckedChangeListener(null)
            it.notStartingCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
                if (buttonView.isPressed) {
                    if (isChecked && it.startingCheckBox.isChecked) {
                        it.startingCheckBox.isChecked = false
                    }
                    // This mirrors the starting rule: checked gives NotStarting, and unchecked
                    // falls back to Starting or NotPlaying.
                    val status = if (isChecked) LineupStatus.NotStarting else
                        if (it.startingCheckBox.isChecked) LineupStatus.Starting
                        else LineupStatus.NotPlaying
                    player.status = status
                    val mapa = mutableMapOf<String, String>()
                    mapa["id"] = player.identificador ?: ""
                    mapa["dorsal"] = (player.lineUpDorsal ?: player.dorsal ?: -1).toString()
                    mapa["captain"] = if (it.captainCheckBox.isChecked) "1" else "0"
                    mapa["goalkeeper"] = if (it.goalkeeperCheckBox.isChecked) "1" else "0"
                    mapa["starting"] = if (it.startingCheckBox.isChecked) "1" else "0"
                    mapa["not_starting"] = if (isChecked) "1" else "0"
                    othersSelection.invoke(mapa)
                }
            }
            it.dorsalText.setOnClickListener {
                // A NotPlaying player gets a toast and no dorsalSelection call.
                if (player.playingStatus == LineupStatus.NotPlaying)
                    context.showToast(R.string.first_starting_or_not)
                else
                    dorsalSelection.invoke(player, position)
            }
        }
    }
}
