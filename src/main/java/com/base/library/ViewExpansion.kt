package com.base.library

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.SystemClock
import android.view.View
import android.webkit.WebView

/** A click that ignores taps coming within half a second of the last one it let through. */
fun View.setMultipleClick(click: (View) -> Unit) {
    var last = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - last < 500 && last != 0L) return@setOnClickListener
        last = now
        click(it)
    }
}

/** Puts [text] on the clipboard and says so. */
fun Context.copyText(text: String?) {
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText("text", text.orEmpty()))
    showToast("已复制")
}

/** Scripts and DOM storage on, pages fitted to the view's width. */
@SuppressLint("SetJavaScriptEnabled")
fun WebView.initDefaultSetting() {
    settings.javaScriptEnabled = true
    settings.domStorageEnabled = true
    settings.useWideViewPort = true
    settings.loadWithOverviewMode = true
}

/** A mainland mobile number: 11 digits starting with 1. */
fun CharSequence.isMobile(): Boolean = Regex("1\\d{10}").matches(this)
