/*
 * Builds a modal spinner above a message line in code, without a layout file; the message can be
 * set and read back.
 */
package com.base.library.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/** A small modal dialog with a spinner and a message, shown while work is under way. */
class LoadingDialog(context: Context) : Dialog(context) {

    private val tvMessage = TextView(context).apply { gravity = Gravity.CENTER }

    init {
        // Back presses and outside taps cannot close it, so the caller must dismiss it.
        setCancelable(false)
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            // 24 dp scaled by the screen density, so 72 px at density 3.
            val padding = (24 * context.resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
            addView(ProgressBar(context))
            addView(tvMessage)
        })
    }

    val message: CharSequence get() = tvMessage.text

    fun setMessage(msg: String) {
        tvMessage.text = msg
    }
}
