/*
 * Shows one row of a String adapter at a time. It asks the adapter to create and bind a fresh
 * holder and adds that holder's view as its only child. A runnable posted every 3 seconds while
 * the view is attached moves on to the next row, wrapping at the end. A full data change on the
 * adapter goes back to row 0.
 */
package com.selnotro.zhankebao.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder

/** A one-line strip that shows its adapter's rows one at a time, turning to the next every few seconds. */
class YouMiViewSwitch @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var adapter: BaseRecyclerAdapter<String>? = null
    private var index = 0
    private val turn = object : Runnable {
        override fun run() {
            show(index + 1)
            postDelayed(this, INTERVAL)
        }
    }

    fun setAdapter(adapter: BaseRecyclerAdapter<String>) {
        this.adapter = adapter
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // Only onChanged is handled; range notifications leave the current row as it is.
            override fun onChanged() = show(0)
        })
        show(0)
    }

    private fun show(position: Int) {
        removeAllViews()
        val adapter = adapter ?: return
        if (adapter.itemCount == 0) return
        // Wraps around: with 3 rows, show(3) displays row 0.
        index = position % adapter.itemCount
        // A new holder is built on each turn, and no view is reused.
        val holder: RecyclerHolder = adapter.onCreateViewHolder(this, adapter.getItemViewType(index))
        adapter.onBindViewHolder(holder, index)
        addView(holder.itemView)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        postDelayed(turn, INTERVAL)
    }

    override fun onDetachedFromWindow() {
        // Stops the cycle so that no turn runs after detaching; attaching again posts it anew.
        removeCallbacks(turn)
        super.onDetachedFromWindow()
    }

    companion object {
        private const val INTERVAL = 3000L
    }
}
