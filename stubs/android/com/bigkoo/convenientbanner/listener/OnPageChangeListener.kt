/*
 * Stand-in for the ConvenientBanner library (com.bigkoo:convenientbanner 2.x), which no registry
 * serves: told when the banner scrolls and which page shows.
 */
package com.bigkoo.convenientbanner.listener

import androidx.recyclerview.widget.RecyclerView

interface OnPageChangeListener {
    fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int)

    fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int)

    fun onPageSelected(index: Int)
}
