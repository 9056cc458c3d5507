/*
 * Shows a topic as a header with its picture and text above a two-column grid of the topic's
 * goods. Every pull reloads the whole topic through StorePresenter. bindTopic then fills the
 * title, the header and the complete goods list, and ends the pull. Errors are shown in the list
 * area. A tap on an item's share button requests that item's share info through
 * ShareInfoPresenter.
 */
package com.selnotro.zhankebao.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.base.library.config.divider.GridDecoration
import com.base.library.setMultipleClick
import com.base.library.ui.FullUI
import com.glide.GlideApp
import com.shihang.pulltorefresh.PullRecyclerView
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.bean.TopicDetails
import com.selnotro.zhankebao.mvp.contract.ShareInfoContract
import com.selnotro.zhankebao.mvp.contract.StoreContract
import com.selnotro.zhankebao.mvp.presenter.ShareInfoPresenter
import com.selnotro.zhankebao.mvp.presenter.StorePresenter
import com.selnotro.zhankebao.ui.adapter.DefaultCommodityAdapter

/** A topic: its picture, title and words, and its goods. */
class TopicDetailsUI : FullUI(), StoreContract.View, ShareInfoContract.View {

    companion object {
        fun startUI(context: Context, id: String?) {
            context.startActivity(Intent(context, TopicDetailsUI::class.java).putExtra("ID", id))
        }
    }

    private val mPresenter by lazy { StorePresenter() }
    private val sharePresenter by lazy { ShareInfoPresenter() }
    private lateinit var adapter: DefaultCommodityAdapter
    private lateinit var header: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_goods_list)
        setNightStatus()
        initStatusBarHeight(findViewById(R.id.titleLayout))
        findViewById<View>(R.id.back).setMultipleClick { finish() }
        mPresenter.attachView(this)
        sharePresenter.attachView(this)
        // With attachToRoot true, header is the headerLayout FrameLayout, and ivTopic and
        // tvDescribes are found inside it.
        header = LayoutInflater.from(this).inflate(R.layout.header_topic_details, findViewById<FrameLayout>(R.id.headerLayout), true)
        val pullView = getPullView()!!
        pullView.swipeRecyclerView.layoutManager = GridLayoutManager(this, 2)
        pullView.swipeRecyclerView.addItemDecoration(GridDecoration().setSizeDp(8f, 8f))
        adapter = DefaultCommodityAdapter { sharePresenter.getCommodityShareInfo(this, it.id, it.photo, it.name) }
        pullView.setAdapter(adapter)
        pullView.setEmptyHint("专题还没有商品")
        // Refresh only, with no load-more, since one topic response carries all its goods.
        pullView.setPullEnable(true, false)
        // Both listener arguments are ignored: each pull fetches the topic by its "ID" extra
        // again.
        pullView.setPullListener { _, _ -> mPresenter.loadTopic(intent.getStringExtra("ID")) }
        pullView.showLoading()
    }

    fun getPullView(): PullRecyclerView? = findViewById(R.id.pullView)

    override fun bindTopic(topic: TopicDetails) {
        // The topic title goes into the screen's title bar, not into the header.
        findViewById<TextView>(R.id.tvTitle).text = topic.title
        GlideApp.with(this).load(topic.photo).into(header.findViewById<ImageView>(R.id.ivTopic))
        header.findViewById<TextView>(R.id.tvDescribes).text = topic.describes
        // The whole goods list is replaced, because it arrives complete on every load.
        adapter.resetNotify(topic.goods)
        getPullView()?.loadFinish(true, false)
    }

    override fun showError(error: String, code: Int) {
        // The qualified super picks StoreContract.View's showError; the pull view then shows the
        // message in its own area.
        super<StoreContract.View>.showError(error, code)
        getPullView()?.loadError(true, error)
    }
}
