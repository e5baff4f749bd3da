/*
 * Looks up the views of one sanction row once, when the holder is created, so binding a row needs
 * no further findViewById calls.
 */
package com.velvenex.rfefdelegados.modules.lineup

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.velvenex.rfefdelegados.R

class SanctionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * If the inflated layout lacks an id, findViewById returns null and assigning it to this
     * non-null property throws while the holder is being built.
     */
    private val reasonBackground: View = view.findViewById(R.id.reasonBackgroundView)
    private val reasonAuxText: TextView = view.findViewById(R.id.reasonAuxTextView)
    /**
     * Only reasonText, articleText and punishmentText are public, and they are the three texts
     * SanctionsAdapter.bindSanction sets for each row.
     */
    public val reasonText: TextView = view.findViewById(R.id.reasonTextView)
    private val lowContainer: View = view.findViewById<ConstraintLayout>(R.id.lowContainerView)
    private val articleImage: ImageView = view.findViewById(R.id.articleImageView)
    private val articleAuxText: TextView = view.findViewById(R.id.articleAuxTextView)
    public val articleText: TextView = view.findViewById(R.id.articleTextView)
    public val punishmentText: TextView = view.findViewById(R.id.punishmentTextView)
    private val punishmentAuxText: TextView = view.findViewById(R.id.punishmentAuxTextView)
}
