package com.base.library

import android.content.Context
import android.widget.Toast

/** Shows [msg] briefly; a null context or an empty message shows nothing. */
fun showToast(context: Context?, msg: CharSequence?) {
    if (context == null || msg.isNullOrEmpty()) return
    Toast.makeText(context.applicationContext ?: context, msg, Toast.LENGTH_SHORT).show()
}

@JvmName("showToastOn")
fun Context?.showToast(msg: CharSequence?) = showToast(this, msg)
