package com.selnotro.zhankebao.ui.dialog

import android.app.ProgressDialog
import android.content.Context
import com.selnotro.zhankebao.config.formatPlatform

/** Shown while the platform's app is being opened. */
@Suppress("DEPRECATION")
class CpsOpenDialog(context: Context, source: String?) : ProgressDialog(context) {

    init {
        setMessage("正在打开${source.formatPlatform() ?: ""}…")
        setCancelable(true)
    }
}
