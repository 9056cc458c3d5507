/*
 * Opens a featured goods item with no screen of its own. It shows a loading dialog, fetches the
 * topic named by the "ID" extra, and opens the topic's first goods item through openCommodity. It
 * then closes, and it also closes on error, so it never stays on screen.
 */
package com.selnotro.zhankebao.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.base.library.ui.BaseUI
import com.selnotro.zhankebao.bean.TopicDetails
import com.selnotro.zhankebao.mvp.contract.StoreContract
import com.selnotro.zhankebao.mvp.presenter.StorePresenter
import com.selnotro.zhankebao.ui.adapter.openCommodity

/** A recommended goods item of the featured feed: opens the goods' own details screen, then closes. */
class TopicCommodityDetailsUI : BaseUI(), StoreContract.View {

    companion object {
        fun startUI(context: Context, id: String?) {
            context.startActivity(Intent(context, TopicCommodityDetailsUI::class.java).putExtra("ID", id))
        }
    }

    private val mPresenter by lazy { StorePresenter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPresenter.attachView(this)
        showLoading("加载中…")
        mPresenter.loadTopic(intent.getStringExtra("ID"))
    }

    override fun bindTopic(topic: TopicDetails) {
        hideLoading()
        // If the topic has no goods, nothing opens, but the screen still closes.
        topic.goods?.firstOrNull()?.let { openCommodity(it) }
        finish()
    }

    override fun showError(error: String, code: Int) {
        super.showError(error, code)
        // The dialog is hidden before the screen closes, on the error path as on success.
        hideLoading()
        finish()
    }
}
