/*
 * Wraps the adapter it is given in HeaderAdapter whenever header or footer views exist, and passes
 * it through unchanged otherwise; super's getAdapter then returns the wrapper. addHeaderView and
 * addFooterView either refresh an existing wrapper or re-run setAdapter to put one in place. The
 * wrapper shifts positions by the header count both ways: list positions reach the inner adapter
 * minus the headers, and the inner adapter's change notices come back plus the headers. Headers
 * and footers each get their own view type, counted up from two fixed bases near Int.MIN_VALUE.
 */
package com.shihang.pulltorefresh

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/** The list inside [PullRecyclerView]; header views sit above the adapter's rows, footer views below them. */
open class SwipeRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

    private val headers = mutableListOf<View>()
    private val footers = mutableListOf<View>()
    private var inner: Adapter<*>? = null

    fun addHeaderView(view: View) {
        headers.add(view)
        // With a wrapper in place, the new view needs only a rebuild; otherwise setAdapter(inner)
        // wraps the stored adapter now that a header exists. If no adapter has been set, inner is
        // null and nothing is wrapped.
        if (super.getAdapter() is HeaderAdapter) super.getAdapter()?.notifyDataSetChanged() else setAdapter(inner)
    }

    fun addFooterView(view: View) {
        footers.add(view)
        if (super.getAdapter() is HeaderAdapter) super.getAdapter()?.notifyDataSetChanged() else setAdapter(inner)
    }

    /** With header or footer views the list shows [adapter]'s rows through a wrapper that puts the headers first. */
    override fun setAdapter(adapter: Adapter<*>?) {
        // Kept so that a later addHeaderView or addFooterView can wrap it.
        inner = adapter
        @Suppress("UNCHECKED_CAST")
        super.setAdapter(if (adapter == null || headers.isEmpty() && footers.isEmpty()) adapter else HeaderAdapter(adapter as Adapter<ViewHolder>))
    }

    /** The rows of [inner] after the headers; the inner adapter sees its own positions. */
    private inner class HeaderAdapter(val inner: Adapter<ViewHolder>) : Adapter<ViewHolder>() {

        init {
            inner.registerAdapterDataObserver(object : AdapterDataObserver() {
                override fun onChanged() = notifyDataSetChanged()
                // With two headers, inner position 0 is list position 2.
                override fun onItemRangeChanged(start: Int, count: Int) = notifyItemRangeChanged(start + headers.size, count)
                override fun onItemRangeInserted(start: Int, count: Int) = notifyItemRangeInserted(start + headers.size, count)
                override fun onItemRangeRemoved(start: Int, count: Int) = notifyItemRangeRemoved(start + headers.size, count)
                // Moves are not shifted but rebuild the whole list.
                override fun onItemRangeMoved(from: Int, to: Int, count: Int) = notifyDataSetChanged()
            })
        }

        override fun getItemCount() = headers.size + inner.itemCount + footers.size

        /** A header or footer spans every column of a grid. */
        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            val grid = recyclerView.layoutManager as? GridLayoutManager ?: return
            grid.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int) =
                    if (position < headers.size || position >= headers.size + inner.itemCount) grid.spanCount else 1
            }
        }

        override fun getItemViewType(position: Int) =
            when {
                // Header i gets type Int.MIN_VALUE + i, and footer j gets Int.MIN_VALUE + 1000 +
                // j.
                position < headers.size -> HEADER_TYPE + position
                position >= headers.size + inner.itemCount -> FOOTER_TYPE + position - headers.size - inner.itemCount
                else -> inner.getItemViewType(position - headers.size)
            }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // Maps header types back to header indices; a type that is neither header nor footer
            // goes to the inner adapter.
            val index = viewType - HEADER_TYPE
            if (index in headers.indices) {
                (headers[index].parent as? ViewGroup)?.removeView(headers[index])
                return object : ViewHolder(headers[index]) {}
            }
            if (viewType - FOOTER_TYPE in footers.indices) {
                val footer = footers[viewType - FOOTER_TYPE]
                (footer.parent as? ViewGroup)?.removeView(footer)
                return object : ViewHolder(footer) {}
            }
            return inner.onCreateViewHolder(parent, viewType)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Header and footer holders are never bound; their views are shown as they were given.
            if (position >= headers.size && position < headers.size + inner.itemCount) inner.onBindViewHolder(holder, position - headers.size)
        }

        /** A header or footer spans every column of a staggered grid. */
        override fun onViewAttachedToWindow(holder: ViewHolder) {
            if (holder.adapterPosition in headers.indices || holder.adapterPosition >= headers.size + inner.itemCount) {
                (holder.itemView.layoutParams as? StaggeredGridLayoutManager.LayoutParams)?.isFullSpan = true
            }
        }
    }

    companion object {
        private const val HEADER_TYPE = Int.MIN_VALUE
        private const val FOOTER_TYPE = Int.MIN_VALUE + 1000
    }
}
