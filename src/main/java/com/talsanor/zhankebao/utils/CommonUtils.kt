/*
 * Shows or hides the soft keyboard through the input method service; hiding goes by the view's
 * window token, so it works only while the view is attached.
 */
package com.talsanor.zhankebao.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object CommonUtils {

    fun hideSoftInput(context: Context, view: View) {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun showSoftInput(context: Context, view: View) {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
}
