package com.base.library.expansion

import android.graphics.Typeface
import android.widget.TextView

fun TextView.setBold(bold: Boolean) {
    setTypeface(null, if (bold) Typeface.BOLD else Typeface.NORMAL)
}
