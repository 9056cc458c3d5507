/*
 * Asks the backend for a platform link and hands it to the system as a VIEW intent, so whichever
 * app handles it opens. When no app takes it, a toast names the missing client. The HTML request
 * instead passes the backend's text to the attached view.
 */
package com.cps.mvp

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.base.library.showToast
import com.google.gson.JsonObject
import com.selnotro.zhankebao.config.formatPlatform
import com.selnotro.zhankebao.mvp.base.BasePresenter

/**
 * Opens goods in their platform's app: the backend gives the app's address, and the system starts
 * whichever app handles it.
 */
class CpsPresenter : BasePresenter<CpsContract.View>() {

    fun openCpsApp(context: Context, source: String?, id: String?) {
        request<JsonObject>("cps/link", JsonObject().apply { addProperty("id", id) }) { data, _ ->
            open(context, data?.get("url")?.asString, "未安装${source.formatPlatform() ?: "对应"}客户端")
        }
    }

    fun openELeMe(context: Context) {
        request<JsonObject>("cps/eleme") { data, _ -> open(context, data?.get("url")?.asString, "未安装饿了么客户端") }
    }

    fun getTaoBaoHtml(id: String?) {
        request<String>("cps/html", JsonObject().apply { addProperty("id", id) }) { html, _ -> view?.bindTaoBaoHtml(html) }
    }

    private fun open(context: Context, url: String?, missing: String) {
        try {
            // NEW_TASK lets this start from a context that is not an activity.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            showToast(context, missing)
        }
    }
}
