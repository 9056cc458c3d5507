package com.base.library.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** One tab of a bottom tab bar: a box for its icon and label, selected while its page shows. */
open class TabButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs)
