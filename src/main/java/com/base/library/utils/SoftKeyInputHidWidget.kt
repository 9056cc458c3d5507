package com.base.library.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout

/** Keeps the bottom of a full-screen page above the soft keyboard by fitting the content to the visible part of the window. */
object SoftKeyInputHidWidget {

    fun assistActivity(activity: Activity) {
        val content = activity.findViewById<FrameLayout>(android.R.id.content).getChildAt(0) ?: return
        var usableHeight = 0
        content.viewTreeObserver.addOnGlobalLayoutListener {
            val rect = Rect()
            content.getWindowVisibleDisplayFrame(rect)
            val height = rect.bottom
            if (height != usableHeight && height > 0) {
                val fullHeight = content.rootView.height
                content.layoutParams.height = if (fullHeight - height > fullHeight / 4) height else FrameLayout.LayoutParams.MATCH_PARENT
                content.requestLayout()
                usableHeight = height
            }
        }
    }
}
