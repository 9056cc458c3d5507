/*
 * On each global layout of the activity's decor view, compares the visible frame height with the
 * last height kept. A shrink of more than 200 px is reported as the keyboard showing, and a growth
 * of more than 200 px as it hiding.
 */
package com.talsanor.zhankebao.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View

/** Tells when the soft keyboard opens or closes, from the height of the window's visible part. */
class SoftKeyBoardListener private constructor(activity: Activity, private val listener: OnSoftKeyBoardChangeListener) {

    interface OnSoftKeyBoardChangeListener {
        fun keyBoardShow(height: Int)

        fun keyBoardHide(height: Int)
    }

    private val rootView: View = activity.window.decorView
    private var visibleHeight = 0

    init {
        rootView.viewTreeObserver.addOnGlobalLayoutListener {
            val rect = Rect()
            rootView.getWindowVisibleDisplayFrame(rect)
            val height = rect.height()
            // The first layout only records the height, and smaller changes keep the old
            // reference: 1800 then 1000 calls keyBoardShow(800) and stores 1000.
            if (visibleHeight == 0) {
                visibleHeight = height
            } else if (visibleHeight - height > 200) {
                listener.keyBoardShow(visibleHeight - height)
                visibleHeight = height
            } else if (height - visibleHeight > 200) {
                listener.keyBoardHide(height - visibleHeight)
                visibleHeight = height
            }
        }
    }

    companion object {
        fun setListener(activity: Activity, listener: OnSoftKeyBoardChangeListener) {
            SoftKeyBoardListener(activity, listener)
        }
    }
}
