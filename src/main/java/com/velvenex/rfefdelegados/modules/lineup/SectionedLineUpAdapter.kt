/*
 * Shows a flat list of LineupPlayer entries as a sectioned line-up, where entries flagged isHeader
 * become header rows and the rest become player rows. It also serves StickyHeaderDecoration by
 * finding the header that owns any position and binding that header into a separate view. Player
 * rows are drawn one way for staff lists and another for player lists. A tap reports the player
 * together with whether its status is anything but NotPlaying. Reassigning players needs a notify
 * call before RecyclerView reads the new count.
 */
package com.velvenex.rfefdelegados.modules.lineup

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velvenex.rfefdelegados.R
import com.velvenex.rfefdelegados.Resources2
import com.velvenex.rfefdelegados.helpers.StickyHeaderDecoration
import com.velvenex.rfefdelegados.model.LineupPlayer
import com.velvenex.rfefdelegados.model.LineupStatus

class SectionedLineUpAdapter(
    private val context: Context,
    var players: List<LineupPlayer>,
    val isStaff: Boolean,
    val playerSelection: ((player: LineupPlayer, isPlayerPlaying: Boolean) -> Unit)) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyHeaderDecoration.StickyHeaderListener {

    override fun getItemCount(): Int {
        return players.count()
    }

    /**
     * The view type comes from the entry itself, and onCreateViewHolder builds a header holder for
     * any value other than TYPE_PLAYER.
     */
    override fun getItemViewType(position: Int): Int {
        return if (players[position].isHeader) {
            TYPE_HEADER
        } else {
            TYPE_PLAYER
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_PLAYER) {
            val v = LayoutInflater.from(context)
                .inflate(R.layout.recycler_line_up, parent, false)
            PlayerViewHolder(v)
        } else {
            val v = LayoutInflater.from(context)
                .inflate(R.layout.recycler_line_up_header, parent, false)
            LineUpHeaderViewHolder(v)
        }
    }

    /**
     * Binds the sticky header view drawn by the decoration, which has no holder, so the text view
     * is found directly. position should be a header position taken from getHeaderPositionForItem.
     */
    override fun bindHeader(header: View, position: Int) {

        val headerText: TextView = header.findViewById(Resources2.Id.headerTextView)
        headerText.text = players[position].displayName
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val player: LineupPlayer = players[position]

        if (player.isHeader) {
            (viewHolder as? LineUpHeaderViewHolder)?.run {
                headerText.text = player.displayName
            }
        } else {
            (viewHolder as? PlayerViewHolder)?.run {

                // For a staff list, the captain, goalkeeper and dorsal views of the shared player
                // row are always hidden. Selection shows only as the photo background, highlighted
                // when playingStatus is StaffStarting.
                if (isStaff) {
                    captainIcon.visibility = View.GONE
                    goalkeeperIcon.visibility = View.GONE
                    dorsalImage.visibility = View.GONE
                    dorsalText.visibility = View.GONE

                    playerName.text = player.displayName
                    playerLicense.text = player.tipoLicencia ?: ""

                    val resource: Int =
                        if (player.playingStatus == LineupStatus.StaffStarting) {
                            R.drawable.player_background_selected
                        } else {
                            R.drawable.player_background
                        }
                    playerImage.setBackgroundResource(resource)

                    // Both placeholder and error use the default circle, so a missing or failed
                    // photo looks the same as one still loading.
                    val options: RequestOptions = RequestOptions()
                        .error(R.drawable.default_player_circle)
                        .placeholder(R.drawable.default_player_circle)
                        .apply(RequestOptions.circleCropTransform())

                    Glide.with(context).load(player.urlImagen ?: "").apply(options).into(playerImage)
                } else {
                    playerName.text = player.displayName
                    playerLicense.text = player.tipoLicencia ?: ""
                    // Badges are set both ways on every bind, so a recycled row never keeps
                    // another player's captain or goalkeeper badge.
                    captainIcon.visibility = if (player.isCapitan) View.VISIBLE else View.GONE
                    goalkeeperIcon.visibility = if (player.isPortero) View.VISIBLE else View.GONE

                    val options: RequestOptions = RequestOptions()
                        .error(R.drawable.default_player_circle)
                        .placeholder(R.drawable.default_player_circle)
                        .apply(RequestOptions.circleCropTransform())

                    Glide.with(context).load(player.urlImagen ?: "").apply(options).into(playerImage)

                    // The dorsal badge shows only when lineUpDorsal exists and the status is not
                    // NotPlaying. Starting uses the starting image and any other playing status
                    // uses the not-starting one. Every path sets visibility, so no stale number
                    // survives recycling.
                    player.lineUpDorsal?.run {
                        if (player.playingStatus != LineupStatus.NotPlaying) {
                            dorsalImage.visibility = View.VISIBLE
                            dorsalText.visibility = View.VISIBLE

                            // Inside run, toString() is called on lineUpDorsal, not on the holder.
                            dorsalText.text = toString()

                            dorsalImage.setImageResource(
                                if (player.playingStatus == LineupStatus.Starting) {
                                    R.drawable.starting_dorsal
                                } else {
                                    R.drawable.not_starting_dorsal
                                }
                            )
                        } else {
                            dorsalImage.visibility = View.GONE
                            dorsalText.visibility = View.GONE
                        }
                    } ?: run {
                        dorsalImage.visibility = View.GONE
                        dorsalText.visibility = View.GONE
                    }
                }

                // The flag is true for every status except NotPlaying, staff statuses included,
                // and staff rows get the same handling.
                playerContainer.setOnClickListener {
                    playerSelection(player, player.playingStatus != LineupStatus.NotPlaying)
                }
            }
        }
    }

    // Walks back from the item to the closest header above it, falling back to 0.
    override fun getHeaderPositionForItem(itemPosition: Int): Int {
        // Example: with headers at 0 and 4, item 6 checks 6, 5 and 4 and returns 4. If no header
        // lies above, the loop reaches -1 and returns 0 even when position 0 is not a header.
        var itemPosition: Int = itemPosition
        while (!isHeaderPosition(itemPosition)) {
            itemPosition -= 1
            if (itemPosition < 0) {
                itemPosition = 0
                break
            }
        }

        return itemPosition
    }

    /**
     * Every section uses the same header layout, so bindHeader can always find headerTextView in
     * it.
     */
    override fun getHeaderLayoutRes(headerPosition: Int): Int {
        return R.layout.recycler_line_up_header
    }

    override fun isHeaderPosition(position: Int): Boolean {
        return players[position].isHeader
    }

    private companion object {
        /**
         * The ids only need to differ, since onCreateViewHolder compares only against TYPE_PLAYER.
         */
        const val TYPE_PLAYER: Int = 0
        const val TYPE_HEADER: Int = 1
    }
}
