/*
 * Hosts a ViewPager of collection lists behind four tab labels, and keeps the selected tab in the
 * labels' isSelected flags rather than in a field. Tab clicks, page swipes and onSelect all go
 * through tabSelect, which sets the flags, moves the pager and then reads the flags back through
 * getStatus to tell the matching child list to load. refresh uses the same getStatus index to
 * reach the visible child. Only CollectBabyCommodityFm is put in the pager list, and all four
 * labels end up hidden.
 */
package com.talsanor.zhankebao.fragment

import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.base.library.adapter.SupportFragmentAdapter
import com.base.library.fragment.BaseFm
import com.base.library.view.TabButton
import com.selnotro.zhankebao.R

class CollectFm : BaseFm() {
    override val layout: Int = R.layout.fm_collect

    private var fms: MutableList<BaseFm>? = null

    /**
     * Whatever index the host passes, this always resets to the first tab.
     */
    override fun onSelect(index: Int, button: TabButton?) {
        tabSelect(0)
    }

    /**
     * Does nothing until initViews has run. After that it casts the child at the selected index to
     * the type expected for that tab and refreshes it.
     */
    fun refresh() {
        if (isInIt) {
            when (getStatus()) {
                0 -> (fms!![getStatus()] as CollectBabyCommodityFm).refresh()
                1 -> (fms!![getStatus()] as CollectDynamicFm).refresh()
                2 -> (fms!![getStatus()] as CollectAskFm).refresh()
                3 -> (fms!![getStatus()] as CollectShopFm).refresh()
            }
        }
    }

    override fun initViews() {
        requireView().findViewById<TextView>(R.id.tv_3).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_4).visibility = View.GONE
        fms = ArrayList()
        fms?.apply {
            add(CollectBabyCommodityFm().setCategoryId(""))
        }
        fms?.also {
            SupportFragmentAdapter(childFragmentManager, it).also {
                requireView().findViewById<ViewPager>(R.id.viewPager).adapter = it
            }
        }
        // Keeps the label flags in step when the user swipes between pages instead of tapping a
        // label.
        requireView().findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                tabSelect(position)
            }
        })

        requireView().findViewById<TextView>(R.id.tv_1).setOnClickListener {
            tabSelect(0)
        }
        requireView().findViewById<TextView>(R.id.tv_2).setOnClickListener {
            tabSelect(1)
        }
        requireView().findViewById<TextView>(R.id.tv_3).setOnClickListener {
            tabSelect(2)
        }
        requireView().findViewById<TextView>(R.id.tv_4).setOnClickListener {
            tabSelect(3)
        }
        requireView().findViewById<TextView>(R.id.tv_1).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_2).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_3).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_4).visibility = View.GONE
        // Set last so that refresh only acts once the child list exists.
        isInIt = true
    }

    fun tabSelect(position: Int) {
        requireView().findViewById<TextView>(R.id.tv_1).isSelected = position == 0
        requireView().findViewById<TextView>(R.id.tv_2).isSelected = position == 1
        requireView().findViewById<TextView>(R.id.tv_3).isSelected = position == 2
        requireView().findViewById<TextView>(R.id.tv_4).isSelected = position == 3
        requireView().findViewById<ViewPager>(R.id.viewPager).setCurrentItem(position, false)
        // The index comes from getStatus, which reads the flags set just above, so position 0
        // resolves to child 0.
        fms?.get(getStatus())?.onSelect(0)
    }

    /**
     * Checks the labels in order and returns 3 when none is selected, for example before the first
     * tabSelect call.
     */
    fun getStatus(): Int {
        return if (requireView().findViewById<TextView>(R.id.tv_1).isSelected) {
            0
        } else if (requireView().findViewById<TextView>(R.id.tv_2).isSelected) {
            1
        } else if (requireView().findViewById<TextView>(R.id.tv_3).isSelected) {
            2
        } else {
            3
        }
    }

    private var isInIt = false
}
