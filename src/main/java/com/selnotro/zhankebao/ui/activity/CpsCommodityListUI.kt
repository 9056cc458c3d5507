/*
 * Reads the platform from the intent extra "Platform", the enum constant's name, and uses it for
 * both the screen title and the "source" filter of the goods request.
 */
package com.selnotro.zhankebao.ui.activity

import android.content.Context
import android.content.Intent
import com.google.gson.JsonObject
import com.selnotro.zhankebao.enum_.PlatformEnum

/** The goods of one outside shopping platform. */
class CpsCommodityListUI : GoodsListUI() {

    companion object {
        fun startUI(context: Context, platform: PlatformEnum) {
            context.startActivity(Intent(context, CpsCommodityListUI::class.java).putExtra("Platform", platform.name))
        }
    }

    /**
     * A missing extra falls back to TaoBao. A string that names no constant makes valueOf throw.
     */
    private val platform by lazy { PlatformEnum.valueOf(intent.getStringExtra("Platform") ?: PlatformEnum.TaoBao.name) }

    override val title get() = platform.title

    override fun params() = JsonObject().apply { addProperty("source", platform.code) }
}
