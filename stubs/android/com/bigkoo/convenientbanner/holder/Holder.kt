/*
 * Stand-in for the ConvenientBanner library (com.bigkoo:convenientbanner 2.x), which no registry
 * serves: the holder of one banner page, bound to its item by updateUI.
 */
package com.bigkoo.convenientbanner.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class Holder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    init {
        @Suppress("LeakingThis")
        initView(itemView)
    }

    abstract fun initView(itemView: View)

    abstract fun updateUI(data: T)
}
