package com.talsanor.zhankebao.fragment

import android.content.Context
import com.talsanor.zhankebao.ui.ReleaseCommodityDetailsUI

/** The collected goods. */
class CollectBabyCommodityFm : CollectListFm("3", "暂无收藏宝贝") {

    /** Collections are always the signed-in user's own, so [categoryId] selects nothing. */
    fun setCategoryId(categoryId: String?): CollectBabyCommodityFm = this

    override fun open(context: Context, id: String?) = ReleaseCommodityDetailsUI.startUI(context, id)
}
