package com.base.library.adapter

import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.base.library.fragment.BaseFm

/**
 * Pages of [fragments], in order, all kept once made. [onInit] sets up the tabs once, given the
 * page on show, after the layout in which the pager makes its first pages, so the host's listeners
 * are in place and the pages have their views.
 */
class SupportFragmentAdapter(fm: FragmentManager, private val fragments: List<BaseFm>, private var onInit: ((Int) -> Unit)? = null) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun finishUpdate(container: ViewGroup) {
        super.finishUpdate(container)
        val init = onInit ?: return
        onInit = null
        container.post { init((container as ViewPager).currentItem) }
    }

    override fun getItem(position: Int) = fragments[position]

    override fun getCount() = fragments.size
}
