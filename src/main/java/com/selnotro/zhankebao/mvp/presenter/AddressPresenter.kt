/*
 * Loads the signed-in user's address list and sends saves, deletes and default changes. Each
 * change reports the backend's message through changeSuccess and does not reload the list itself;
 * errors go to showError.
 */
package com.selnotro.zhankebao.mvp.presenter

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.selnotro.zhankebao.mvp.contract.AddressContract
import com.talsanor.zhankebao.bean.Address

/** The signed-in user's address book. */
class AddressPresenter : BasePresenter<AddressContract.View>() {

    fun loadAddress() {
        requestList("address/list", JsonObject(), Address::class.java, { msg, code -> view?.showError(msg, code) }) { list, _ ->
            view?.bindAddress(list)
        }
    }

    /** The default address, or else the first one. */
    fun getOneAddress(list: MutableList<Address>?): Address? = list?.firstOrNull { it.isDefault } ?: list?.firstOrNull()

    /** Adds [address], or changes it when it has an id. */
    fun save(address: Address) {
        // The address is sent as its Gson JSON tree, so the body's keys are its field names, and
        // null fields are left out.
        change("address/save", Gson().toJsonTree(address).asJsonObject)
    }

    fun delete(id: String?) {
        // A null id is sent as JSON null.
        change("address/delete", JsonObject().apply { addProperty("id", id) })
    }

    fun setDefault(id: String?) {
        change("address/default", JsonObject().apply { addProperty("id", id) })
    }

    private fun change(path: String, params: JsonObject) {
        // Any answer data is ignored; only the message is passed on.
        request<Any>(path, params) { _, msg -> view?.changeSuccess(msg) }
    }
}
