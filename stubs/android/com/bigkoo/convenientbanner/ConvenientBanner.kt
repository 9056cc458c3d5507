/*
 * Stand-in for the ConvenientBanner library (com.bigkoo:convenientbanner 2.x), which no registry
 * serves: a horizontal list of pages made by a CBViewHolderCreator, one page wide each, that turns
 * to the next page every few seconds while turning (and looping) is on.
 */
package com.bigkoo.convenientbanner

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.bigkoo.convenientbanner.listener.OnPageChangeListener

class ConvenientBanner<T> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    val pager = RecyclerView(context)
    private var creator: CBViewHolderCreator? = null
    private var data: List<T> = emptyList()
    private var listener: OnPageChangeListener? = null
    private var canLoop = true
    private var turning = false
    var autoTurningTime = 3000L

    /** The page on show. */
    var currentItem = 0
        private set

    private val turn = object : Runnable {
        override fun run() {
            if (!turning || data.size < 2) return
            setCurrentItem(if (currentItem + 1 < data.size) currentItem + 1 else if (canLoop) 0 else return)
            postDelayed(this, autoTurningTime)
        }
    }

    init {
        pager.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        PagerSnapHelper().attachToRecyclerView(pager)
        pager.adapter = object : RecyclerView.Adapter<Holder<T>>() {
            override fun getItemCount() = data.size

            @Suppress("UNCHECKED_CAST")
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder<T> {
                val c = creator!!
                return c.createHolder(LayoutInflater.from(parent.context).inflate(c.getLayoutId(), parent, false)) as Holder<T>
            }

            override fun onBindViewHolder(holder: Holder<T>, position: Int) {
                holder.itemView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                holder.updateUI(data[position])
            }
        }
        pager.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                listener?.onScrollStateChanged(recyclerView, newState)
                val shown = (pager.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
                if (newState == RecyclerView.SCROLL_STATE_IDLE && shown >= 0 && shown != currentItem) {
                    currentItem = shown
                    listener?.onPageSelected(shown)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                listener?.onScrolled(recyclerView, dx, dy)
            }
        })
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setPages(creator: CBViewHolderCreator, data: List<T>): ConvenientBanner<T> {
        this.creator = creator
        this.data = data
        currentItem = 0
        pager.adapter?.notifyDataSetChanged()
        return this
    }

    fun setCanLoop(canLoop: Boolean): ConvenientBanner<T> {
        this.canLoop = canLoop
        return this
    }

    fun setOnPageChangeListener(listener: OnPageChangeListener?): ConvenientBanner<T> {
        this.listener = listener
        return this
    }

    fun setCurrentItem(index: Int) {
        currentItem = index
        pager.scrollToPosition(index)
        listener?.onPageSelected(index)
    }

    fun startTurning(): ConvenientBanner<T> {
        stopTurning()
        turning = true
        postDelayed(turn, autoTurningTime)
        return this
    }

    fun stopTurning() {
        turning = false
        removeCallbacks(turn)
    }

    val isTurning: Boolean get() = turning
}
