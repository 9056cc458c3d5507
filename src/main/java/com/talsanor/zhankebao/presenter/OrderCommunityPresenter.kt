/*
 * Each call is one request whose reply goes to the view; only the order list also takes an error
 * callback and reports the pull result.
 */
package com.talsanor.zhankebao.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.bean.CancelType
import com.talsanor.zhankebao.bean.OrderSelf
import com.talsanor.zhankebao.contract.OrderCommunityContract
import com.talsanor.zhankebao.enum_.OrderRoleEnum

/** The buyer's community orders, their cancel reasons and their deletion. */
class OrderCommunityPresenter : BasePresenter<OrderCommunityContract.View>() {

    /** Page [page] of the orders with [status] (null: all); [flag] (a new tab) drops the answers of earlier loads. */
    fun loadOrderSelf(isRefresh: Boolean, flag: Boolean, page: Int, status: String?) {
        // Clearing happens before the new request starts, so the new load is not itself dropped.
        if (flag) taskClear()
        request<MutableList<OrderSelf>>("order/list", orderQuery("cmty", status, page), { msg, code ->
            view?.showError(msg, code)
            // A failure shows the error and closes the pull with no more pages.
            view?.orderCommunityPullResult(false, isRefresh, false)
        }) { rows, _ ->
            view?.bindOrderSelf(isRefresh, rows)
            // hasMore is true only for a full page of at least PAGE_SIZE rows; a null list counts
            // as zero, so it ends paging.
            view?.orderCommunityPullResult(true, isRefresh, (rows?.size ?: 0) >= PAGE_SIZE)
        }
    }

    fun loadOrderCancelWhy() {
        // Asks for reasons of type "1", the same query OrderCancelWhyPresenter sends.
        request<MutableList<CancelType>>("order/cancelReasons", JsonObject().apply { addProperty("type", "1") }) { list, _ ->
            view?.bindOrderCancelWhy(list ?: mutableListOf())
        }
    }

    fun deleteOrderSelf(orderId: String) {
        request<Any>("order/delete", JsonObject().apply {
            addProperty("orderId", orderId)
            // The role sent is the enum constant's name, fixed to YouSe for this list.
            addProperty("role", OrderRoleEnum.YouSe.name)
        }) { _, msg -> view?.orderDeleteSuccess(msg) }
    }
}
