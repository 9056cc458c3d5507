/*
 * Shows a vertical list of tappable texts that setMenus rebuilds; each tap passes the dialog and
 * the tapped text to the callback, which decides whether to dismiss.
 */
package com.base.library.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.base.library.utils.DisplayUtil

/** A list of menu texts; a tap hands the dialog and the tapped text to [onMenu]. */
class MenuDialog(context: Context, private val onMenu: (dialog: Dialog, menu: String) -> Unit) : Dialog(context) {

    private val menuLayout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

    init {
        setContentView(menuLayout)
    }

    fun setMenus(menus: List<String>) {
        // Cleared first so a repeated call replaces the menus instead of adding to them.
        menuLayout.removeAllViews()
        menus.forEach { menu ->
            menuLayout.addView(TextView(context).apply {
                text = menu
                gravity = Gravity.CENTER
                textSize = 15f
                minHeight = DisplayUtil.dp2px(48f)
                setOnClickListener { onMenu(this@MenuDialog, menu) }
            })
        }
    }
}
