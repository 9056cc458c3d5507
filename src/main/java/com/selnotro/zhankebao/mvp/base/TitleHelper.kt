/*
 * Drives the title bar that WhiteActionBarUI inflates. A click on the back icon goes to
 * ui.leftClick, and a click on the right image or text goes to ui.rightClick. Each show method
 * switches its view between VISIBLE and GONE.
 */
package com.selnotro.zhankebao.mvp.base

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.selnotro.zhankebao.R

/** The white title bar of [WhiteActionBarUI]: back icon, title, right text or image, and a bottom line. */
class TitleHelper(private val bar: View, ui: WhiteActionBarUI) {

    private val ivBack: ImageView = bar.findViewById(R.id.ivBack)
    private val tvTitle: TextView = bar.findViewById(R.id.tvTitle)
    private val ivRight: ImageView = bar.findViewById(R.id.ivRight)
    /**
     * May be null when the layout has no tvRight; calls on it are then skipped. The other three
     * views must exist.
     */
    val tvRight: TextView? = bar.findViewById(R.id.tvRight)

    init {
        ivBack.setOnClickListener { ui.leftClick(it) }
        ivRight.setOnClickListener { ui.rightClick(it) }
        tvRight?.setOnClickListener { ui.rightClick(it) }
    }

    /** [res] 0 keeps the default back icon. */
    fun showBack(show: Boolean, res: Int) {
        ivBack.visibility = if (show) View.VISIBLE else View.GONE
        // A value of 0 keeps the current image.
        if (res != 0) ivBack.setImageResource(res)
    }

    fun showTitle(show: Boolean, title: String) {
        tvTitle.visibility = if (show) View.VISIBLE else View.GONE
        // The text is set even when the title is hidden.
        tvTitle.text = title
    }

    fun showRightImage(show: Boolean, res: Int) {
        ivRight.visibility = if (show) View.VISIBLE else View.GONE
        // As in showBack, 0 keeps the current image.
        if (res != 0) ivRight.setImageResource(res)
    }

    fun showRightText(show: Boolean, text: String) {
        tvRight?.visibility = if (show) View.VISIBLE else View.GONE
        tvRight?.text = text
    }

    fun setActionBarLine(show: Boolean) {
        // Looked up on each call, so the bar must contain actionBarLine.
        bar.findViewById<View>(R.id.actionBarLine).visibility = if (show) View.VISIBLE else View.GONE
    }
}
