package com.selnotro.zhankebao.config

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.TextView
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.enum_.PlatformEnum
import com.selnotro.zhankebao.enum_.PlatformSource

/** An outside shopping platform's goods (bought in its own app). */
fun String?.isCps(): Boolean = this != null && this != PlatformEnum.YouMi.code &&
    PlatformEnum.values().any { it.code == this }

/** The platform's name for a source, or null; [self] names the platform's self-run shop. */
fun String?.formatPlatform(self: Boolean = false): String? = when (this) {
    PlatformEnum.TaoBao.code -> if (self) "天猫" else "淘宝"
    PlatformEnum.JingDong.code -> if (self) "京东自营" else "京东"
    PlatformEnum.SuNing.code -> if (self) "苏宁自营" else "苏宁"
    PlatformEnum.PinDuoDuo.code, PlatformEnum.WeiPinHui.code, PlatformEnum.YouMi.code ->
        PlatformEnum.values().first { it.code == this }.title
    PlatformSource.YouShe.code -> "柚社"
    else -> null
}

/** The platform's icon for a source, or 0. */
fun String?.platformIcon(): Int = when (this) {
    PlatformEnum.TaoBao.code -> R.drawable.ic_platform_taobao
    PlatformEnum.JingDong.code -> R.drawable.ic_platform_jd
    PlatformEnum.PinDuoDuo.code -> R.drawable.ic_platform_pdd
    PlatformEnum.SuNing.code -> R.drawable.ic_platform_sn
    PlatformEnum.YouMi.code -> R.drawable.ic_platform_mall
    else -> 0
}

/** A badge in the platform's colour, named by [platform] as formatPlatform gives it. */
fun TextView.setPlatformStyle(platform: String?) {
    val color = when {
        platform == null -> Color.TRANSPARENT
        platform.startsWith("淘宝") || platform == "天猫" -> Color.parseColor("#ff5000")
        platform.startsWith("京东") -> Color.parseColor("#e1251b")
        platform == "拼多多" -> Color.parseColor("#e02e24")
        platform.startsWith("苏宁") -> Color.parseColor("#f7a600")
        else -> Color.parseColor("#ff4924")
    }
    background = GradientDrawable().apply {
        setColor(color)
        cornerRadius = 4 * resources.displayMetrics.density
    }
    setTextColor(Color.WHITE)
}
