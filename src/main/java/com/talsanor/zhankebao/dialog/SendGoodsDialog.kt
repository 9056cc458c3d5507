package com.talsanor.zhankebao.dialog

import android.content.Context
import com.talsanor.zhankebao.bean.CancelType

/** How an order ships: [onSelect] gets "0" for a courier and tracking code, "1" for a face-to-face handover. */
class SendGoodsDialog(context: Context, onSelect: (String) -> Unit) : MoneyPackDialog(context, { onSelect(it.value ?: "") }) {

    init {
        items = listOf(CancelType("填写物流单号", "0"), CancelType("当面交易", "1"))
    }
}
