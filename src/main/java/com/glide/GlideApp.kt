package com.glide

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

/** The app's image requests: Glide's request manager for an activity, view, fragment or context. */
typealias GlideRequests = RequestManager

object GlideApp {
    @JvmStatic
    fun with(activity: Activity): GlideRequests = Glide.with(activity)

    @JvmStatic
    fun with(view: View): GlideRequests = Glide.with(view)

    @JvmStatic
    fun with(fragment: Fragment): GlideRequests = Glide.with(fragment)

    @JvmStatic
    fun with(context: Context): GlideRequests = Glide.with(context)
}

/** Loads [url] into [iv], cropped to fill it, with corners rounded by [radius] dp. */
fun GlideRequests.loadRound(url: String?, iv: ImageView, radius: Float = 5f) {
    val px = (radius * iv.resources.displayMetrics.density).toInt().coerceAtLeast(1)
    load(url).transform(CenterCrop(), RoundedCorners(px)).into(iv)
}

/** Loads a user's avatar [url] into [iv], as a circle. */
fun GlideRequests.loadAvatar(url: String?, iv: ImageView) {
    load(url).circleCrop().into(iv)
}

/** Loads [url] into [iv], showing [placeholder] (a drawable or mipmap, 0 for none) until then and when it fails. */
fun GlideRequests.loadDefault(url: String?, iv: ImageView, placeholder: Int = 0) {
    load(url).placeholder(placeholder).error(placeholder).into(iv)
}

/** Loads [url] into [iv], as a circle. */
fun GlideRequests.loadCircle(url: String?, iv: ImageView) {
    load(url).circleCrop().into(iv)
}
