/*
 * Lists collections of type "5" and opens a tapped one in HelpDetailsUi.
 */
package com.talsanor.zhankebao.fragment

import android.content.Context
import com.talsanor.zhankebao.ui.HelpDetailsUi

/** The collected help posts. */
class CollectAskFm : CollectListFm("5", "暂无收藏打听求助") {

    override fun open(context: Context, id: String?) = HelpDetailsUi.startUI(context, id)
}
