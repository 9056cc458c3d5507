package com.base.library.expansion

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.DimenRes
import androidx.core.widget.doAfterTextChanged

fun TextView.setBold(bold: Boolean) {
    setTypeface(null, if (bold) Typeface.BOLD else Typeface.NORMAL)
}

/** Shows [text] with the first [sizedPart] in it (if any) at the size of dimension [size]. */
fun TextView.setSizeText(text: String, sizedPart: String?, @DimenRes size: Int) {
    val span = SpannableString(text)
    val start = if (sizedPart == null) -1 else text.indexOf(sizedPart)
    if (start >= 0) {
        span.setSpan(AbsoluteSizeSpan(resources.getDimensionPixelSize(size)), start, start + sizedPart!!.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    this.text = span
}

/** Appends [text] at the size of dimension [size]. Returns the view, to append after it. */
fun TextView.appendSizeText(text: String, @DimenRes size: Int): TextView {
    val span = SpannableString(text)
    span.setSpan(AbsoluteSizeSpan(resources.getDimensionPixelSize(size)), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    append(span)
    return this
}

/** Appends [text] in [color] (0: transparent, room for a badge drawn over it). Returns the view. */
fun TextView.appendColorText(text: String, color: Int): TextView {
    val span = SpannableString(text)
    span.setSpan(ForegroundColorSpan(color), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    append(span)
    return this
}

/** Appends [text] in [color] at the size of dimension [size]. */
fun TextView.appendColorAndSize(text: String, color: Int, @DimenRes size: Int) {
    val span = SpannableString(text)
    span.setSpan(ForegroundColorSpan(color), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    span.setSpan(AbsoluteSizeSpan(resources.getDimensionPixelSize(size)), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    append(span)
}

/**
 * Shows [text] with the first [colorPart] in it in [color]; a colour of 0 leaves that part
 * transparent (room for a badge drawn over it). Returns the view, to append after it.
 */
fun TextView.setColorText(text: String, colorPart: String?, color: Int): TextView {
    val span = SpannableStringBuilder(text)
    val start = if (colorPart.isNullOrEmpty()) -1 else text.indexOf(colorPart)
    if (start >= 0) {
        span.setSpan(ForegroundColorSpan(color), start, start + colorPart!!.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    setText(span, TextView.BufferType.SPANNABLE)
    return this
}

/** A price such as "¥39.90": the "¥" (and, with [smallDecimals], the decimals) at the size of [size]. */
fun TextView.setMoneyStr(text: String, @DimenRes size: Int, smallDecimals: Boolean = false) {
    val span = SpannableString(text)
    val px = resources.getDimensionPixelSize(size)
    if (text.startsWith("¥")) span.setSpan(AbsoluteSizeSpan(px), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    val dot = text.indexOf('.')
    if (smallDecimals && dot >= 0) span.setSpan(AbsoluteSizeSpan(px), dot, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    this.text = span
}

/** A line through the text, as for a former price. */
fun TextView.strikeLine() {
    paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
}

/** Colours every [keyword] (case ignored) in the text in [color]. */
fun TextView.matchingColor(keyword: String, color: Int) {
    val text = text.toString()
    val span = SpannableString(text)
    if (keyword.isNotEmpty()) {
        var start = text.indexOf(keyword, ignoreCase = true)
        while (start >= 0) {
            span.setSpan(ForegroundColorSpan(color), start, start + keyword.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            start = text.indexOf(keyword, start + keyword.length, ignoreCase = true)
        }
    }
    this.text = span
}

/** Puts the cursor after the last character. */
fun EditText.setLastLength() {
    setSelection(text.length)
}

/** Hides the soft keyboard shown for this view's window. */
fun View.hideSoftInputFromWindow() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(windowToken, 0)
}

/** Keeps [counter] showing this field's length through [format], e.g. "%s/100". */
fun EditText.lengthLinkage(counter: TextView, format: String) {
    counter.text = String.format(format, text.length)
    doAfterTextChanged { counter.text = String.format(format, it?.length ?: 0) }
}
