package com.base.library.adapter

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.base.library.fragment.BaseFm

/** Pages of [fragments], in order, all kept once made; [onInit] runs once, given the first page's index, to set up the tabs. */
class SupportFragmentAdapter(fm: FragmentManager, private val fragments: List<BaseFm>, onInit: ((Int) -> Unit)? = null) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    init {
        onInit?.invoke(0)
    }

    override fun getItem(position: Int) = fragments[position]

    override fun getCount() = fragments.size
}
