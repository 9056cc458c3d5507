/*
 * Sets up a titled screen with a back button and three buttons. Each one opens the editor for one
 * kind of post, and the goods and help editors are started with null as their second argument.
 */
package com.selnotro.zhankebao.ui.activity

import android.os.Bundle
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.mvp.base.WhiteActionBarUI
import com.talsanor.zhankebao.ui.AskHelpUI
import kotlinx.android.synthetic.main.ui_life_post_type.*

/** Chooses the kind of post to write: a life post, goods, or a help post. */
class LifePostTypeUI : WhiteActionBarUI() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_life_post_type)
        titleHelper.showTitle(true, "发布")
        titleHelper.showBack(true, 0)
        setNightStatus()
        btnLife.setOnClickListener { PostLifeUI.start(this) }
        btnCommodity.setOnClickListener { PostCommodityUI.start(this, null) }
        btnHelp.setOnClickListener { AskHelpUI.start(this, null) }
    }
}
