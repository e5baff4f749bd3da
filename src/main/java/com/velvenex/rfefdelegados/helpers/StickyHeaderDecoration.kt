package com.velvenex.rfefdelegados.helpers

import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Sticky headers for recyclerview with heterogeneous items
 */
class StickyHeaderDecoration(private val listener: StickyHeaderListener) :
    RecyclerView.ItemDecoration() {

    /**
     * The pinned header's height, set each time it is measured; findHeaderOverlapChild uses it to
     * tell when an incoming header reaches the pinned one.
     */
    private var headerOffset = 0

    /**
     * Draws after the items, so the header paints over the list content.
     */
    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)

        // An empty list has no first child, so nothing is drawn.
        val topChild = parent.getChildAt(0) ?: return

        val topChildPosition = parent.getChildAdapterPosition(topChild)
        // NO_POSITION means the view has no adapter position, for example while it is being
        // removed, so no header can be resolved.
        if (topChildPosition == RecyclerView.NO_POSITION) {
            return
        }

        val headerPos = listener.getHeaderPositionForItem(topChildPosition)
        // A new header view is inflated, bound and laid out on every draw pass.
        val currentHeader = createHeaderView(headerPos, parent)
        measureAndLayoutHeader(parent, currentHeader)

        // Looks for the child whose span crosses the header's bottom edge.
        val childInContact = findHeaderOverlapChild(parent, currentHeader.bottom, headerPos)

        // Only an incoming header pushes the current one up; ordinary items scroll beneath it.
        if (childInContact != null && listener.isHeaderPosition(parent.getChildAdapterPosition(childInContact))) {
            drawPushedHeader(c, currentHeader, childInContact)
        } else {
            drawHeader(c, currentHeader)
        }
    }

    /**
     * Inflates a header view from the listener's layout and binds it for the given adapter position.
     */
    private fun createHeaderView(position: Int, parent: RecyclerView): View {
        val layoutResId = listener.getHeaderLayoutRes(position)
        val inflater = LayoutInflater.from(parent.context)
        val headerView = inflater.inflate(layoutResId, parent, false)
        listener.bindHeader(headerView, position)
        return headerView
    }

    /**
     * Finds the child view that overlaps the bottom of the header.
     */
    private fun findHeaderOverlapChild(
        parent: RecyclerView,
        headerBottom: Int,
        headerPosition: Int
    ): View? {
        val childCount = parent.childCount
        for (i in 0 until childCount) {

            val currentChild = parent.getChildAt(i)
            var allowedDistanceToPush = 0
            // Compares the header's adapter position with the child index i, so the two match only
            // by chance.
            if (headerPosition != i && listener.isHeaderPosition(parent.getChildAdapterPosition(currentChild))) {
                allowedDistanceToPush = headerOffset - currentChild.height
            }
            var childBottom = currentChild.bottom

            // Children starting at or above the top edge are not shifted.
            if (currentChild.top > 0) {
                childBottom += allowedDistanceToPush
            }
            // Example: header bottom 80, child top 60 and bottom 120 overlap, so that child is
            // returned.
            if (childBottom > headerBottom && currentChild.top <= headerBottom) {
                // This child overlaps the fixed header bottom.
                return currentChild
            }
        }
        return null
    }

    /**
     * Draws the header shifted so that its bottom sits at the top of the given view.
     */
    private fun drawPushedHeader(c: Canvas, currentHeader: View, anticipatingView: View) {
        c.save()
        // Example: the next header at top 50 with current height 80 draws the current one at -30,
        // sliding it off screen.
        c.translate(0f, (anticipatingView.top - currentHeader.height).toFloat())
        currentHeader.draw(c)
        c.restore()
    }

    private fun drawHeader(c: Canvas, header: View) {
        c.save()
        // A zero translation keeps the header pinned at the list's top edge.
        c.translate(0f, 0f)
        header.draw(c)
        c.restore()
    }

    /**
     * Measures the header with the parent's exact width and lays it out at the origin.
     */
    private fun measureAndLayoutHeader(parent: ViewGroup, view: View) {
        // The width is forced to the list's width while the height may grow to whatever the header
        // needs.
        val widthSpec =
            View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
        val heightSpec =
            View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED)

        // Subtracts the list padding before applying the header's own layout params.
        val childWidth = ViewGroup.getChildMeasureSpec(
            widthSpec, parent.paddingLeft + parent.paddingRight,
            view.layoutParams.width
        )
        val childHeight = ViewGroup.getChildMeasureSpec(
            heightSpec, parent.paddingTop + parent.paddingBottom,
            view.layoutParams.height
        )

        view.measure(childWidth, childHeight)

        // Placed at the origin; the canvas translation decides where it appears.
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        headerOffset = view.measuredHeight
    }

    interface StickyHeaderListener {
        /**
         * This callback should return the position of the header item in our adapter,
         * from a given item position.
         */
        fun getHeaderPositionForItem(itemPosition: Int): Int

        /**
         * This callback should return the layout id for a header view of give position.
         */
        fun getHeaderLayoutRes(headerPosition: Int): Int

        /**
         * This callback should allow us to bind our header data to the header view
         * inflated from getHeaderLayoutRes().
         */
        fun bindHeader(header: View, headerPosition: Int)

        /**
         * Tells whether the item at an adapter position is itself a header.
         */
        fun isHeaderPosition(position: Int): Boolean
    }
}
