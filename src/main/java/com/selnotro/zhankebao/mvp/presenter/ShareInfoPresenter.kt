package com.selnotro.zhankebao.mvp.presenter

import android.content.Context
import com.google.gson.JsonObject
import com.selnotro.zhankebao.bean.ShareInfo
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.selnotro.zhankebao.mvp.contract.ShareInfoContract

class ShareInfoPresenter : BasePresenter<ShareInfoContract.View>() {

    /** Asks for the share of goods [id] and shows it with its [photo] and [name]. */
    fun getCommodityShareInfo(context: Context, id: String?, photo: String?, name: String?) {
        request<ShareInfo>("share/goods", JsonObject().apply { addProperty("id", id) }) { info, _ ->
            info?.let { view?.showShareDialog(it, name, photo) }
        }
    }

    /** Asks for the share of a user's goods [id] (posted by [userId]) and shows it. */
    fun getCmtyCommodityShareInfo(context: Context, commodityId: String?, image: String?, name: String?, id: String?, userId: String?) {
        getCommodityShareInfo(context, id ?: commodityId, image, name)
    }

    /** Asks for the share of user [userId]'s small store and shows it. */
    fun getShopShareInfo(context: Context, userId: String?, photo: String?, name: String?) {
        request<ShareInfo>("share/user", JsonObject().apply { addProperty("userId", userId) }) { info, _ ->
            info?.let { view?.showShareDialog(it, name, photo) }
        }
    }
}
