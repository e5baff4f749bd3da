/*
 * Caches every view of one line-up player row, each looked up once when the holder is created.
 * SectionedLineUpAdapter refills them on each bind and shows or hides the badge and dorsal views.
 */
package com.velvenex.rfefdelegados.modules.lineup

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvenex.rfefdelegados.Resources2

class PlayerViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val playerContainer: View = itemView.findViewById(
        Resources2.Id.playerContainerView
    )
    val playerName: TextView = itemView.findViewById(
        Resources2.Id.playerNameTextView
    )
    val playerLicense: TextView = itemView.findViewById(
        Resources2.Id.playerLicenseTextView
    )
    val goalkeeperIcon: ImageView = itemView.findViewById(
        Resources2.Id.imgPortero
    )
    val captainIcon: ImageView = itemView.findViewById(
        Resources2.Id.imgCapitan
    )
    val playerImage: ImageView = itemView.findViewById(
        Resources2.Id.playerImageView
    )
    /**
     * dorsalImage and dorsalText are always shown or hidden together; the image is the background
     * drawn behind the number.
     */
    val dorsalImage: ImageView = itemView.findViewById(
        Resources2.Id.dorsalImageView
    )

    val dorsalText: TextView = itemView.findViewById(
        Resources2.Id.dorsalTextView
    )
}
