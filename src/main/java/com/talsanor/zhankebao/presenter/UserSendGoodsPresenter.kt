package com.talsanor.zhankebao.presenter

import android.os.Handler
import android.os.Looper
import com.google.gson.JsonObject
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.bean.ExpressInfoBean
import com.talsanor.zhankebao.contract.UserSendGoodsContract

class UserSendGoodsPresenter : BasePresenter<UserSendGoodsContract.View>() {

    private val handler = Handler(Looper.getMainLooper())

    /** Where the return of after-sale request [id] goes. */
    fun loadExpressInfo(id: String?) {
        request<ExpressInfoBean>("afterSale/express/info", JsonObject().apply { addProperty("id", id) }) { data, _ ->
            data?.let { view?.bindData(it) }
        }
    }

    /** Sends the return's courier and tracking code: {afterSaleId, expressCode, expressType, reason, photos}. */
    fun userSendGoods(params: JsonObject) {
        request<Any>("afterSale/send", params) { _, msg -> view?.userSendGoodsSuccess(msg) }
    }

    /** Counts [millis] down each second through bindTimer, until 0. */
    fun timer(millis: Long) {
        handler.removeCallbacksAndMessages(null)
        val left = millis.coerceAtLeast(0)
        val s = left / 1000
        view?.bindTimer(String.format("%d天%02d:%02d:%02d", s / 86400, s / 3600 % 24, s / 60 % 60, s % 60), left)
        if (left > 0) handler.postDelayed({ timer(left - 1000) }, 1000)
    }
}
