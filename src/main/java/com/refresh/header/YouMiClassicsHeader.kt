package com.refresh.header

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView

/** The app's pull-to-refresh header: a line of text above the content. */
class YouMiClassicsHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextView(context, attrs) {
    init {
        gravity = Gravity.CENTER
    }
}
