/*
 * Lists collections of type "1" and opens a tapped one in DynamicDetailsUi.
 */
package com.talsanor.zhankebao.fragment

import android.content.Context
import com.talsanor.zhankebao.ui.DynamicDetailsUi

/** The collected life posts. */
class CollectDynamicFm : CollectListFm("1", "暂无收藏动态") {

    override fun open(context: Context, id: String?) = DynamicDetailsUi.startUI(context, id)
}
