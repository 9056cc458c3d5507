package com.base.library.adapter

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.base.library.fragment.BaseFm

/** Pages of [fragments], in order, all kept once made. */
class SupportFragmentAdapter(fm: FragmentManager, private val fragments: List<BaseFm>) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int) = fragments[position]

    override fun getCount() = fragments.size
}
