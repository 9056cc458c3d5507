/*
 * Lets a host lock a ViewPager's swiping. With sliding off, both touch overrides return false
 * before the pager sees the event, so it neither claims gestures from its children nor drags,
 * while setCurrentItem still turns pages.
 */
package com.selnotro.zhankebao.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/** A ViewPager whose swiping can be turned off; pages still change from code. */
class SlideViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    private var enableSlide = true

    fun setEnableSlide(enable: Boolean) {
        enableSlide = enable
    }

    /**
     * When sliding is off, the && short-circuits, so super is never called and no drag starts.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = enableSlide && super.onInterceptTouchEvent(ev)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean = enableSlide && super.onTouchEvent(ev)
}
