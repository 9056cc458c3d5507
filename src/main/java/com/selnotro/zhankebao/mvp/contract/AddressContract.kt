package com.selnotro.zhankebao.mvp.contract

import com.selnotro.zhankebao.mvp.base.BaseView
import com.talsanor.zhankebao.bean.Address

interface AddressContract {
    interface View : BaseView {
        fun bindAddress(addressList: MutableList<Address>?)

        /** An address was saved, deleted or made the default; [msg] says which. */
        fun changeSuccess(msg: String) {
        }
    }
}
