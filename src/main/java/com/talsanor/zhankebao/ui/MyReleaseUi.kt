/*
 * Shows the signed-in user's released goods as a two-column staggered grid with pull-to-refresh
 * and paging, and lets each item be opened, edited or withdrawn. onCreate attaches the activity to
 * SelfCommodityPresenter, wires the pull list to GoodsAdapter and asks for page 1. The presenter
 * answers through bindCommodities, which replaces or appends adapter data. A delete from an item's
 * popup goes to the presenter, and deleteCommoditiesSuccess reloads from page 1.
 */
package com.talsanor.zhankebao.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.GridDecoration
import com.base.library.showToast
import com.base.library.ui.FullUI
import com.base.library.utils.DisplayUtil
import com.glide.GlideApp
import com.glide.loadAvatar
import com.glide.loadRound
import com.talsanor.zhankebao.bean.Dynamic
import com.talsanor.zhankebao.contract.SelfCommodityContract
import com.talsanor.zhankebao.presenter.SelfCommodityPresenter
import com.shihang.pulltorefresh.PullRecyclerView
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.YouMiApplication
import com.selnotro.zhankebao.ui.activity.PostCommodityUI
import kotlinx.android.synthetic.main.ui_my_release.*

/**
 * 我的发布
 */
class MyReleaseUi : FullUI(), SelfCommodityContract.View {

    companion object {
        /**
         * A null context is tolerated: the intent is built but nothing is started.
         */
        fun start(context: Context?) {
            val intent = Intent(context, MyReleaseUi::class.java)
            context?.startActivity(intent)
        }
    }

    // Created on first access, which is the attachView call in onCreate.
    val mPresenter: SelfCommodityPresenter by lazy { SelfCommodityPresenter() }
    private lateinit var adapter: GoodsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_my_release)

        val titleLayout = findViewById<FrameLayout>(R.id.titleLayout)
        initStatusBarHeight(titleLayout)
        setNightStatus()

        // Runs before the first loadCommodities so that results can reach this view.
        mPresenter.attachView(this)

        val dp10 = DisplayUtil.dp2px(10f)
        pullView.swipeRecyclerView.setPadding(dp10, 0, DisplayUtil.dp2px(2f), 0)
        pullView.swipeRecyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        pullView.swipeRecyclerView.addItemDecoration(
                GridDecoration()
                        .setSize(DisplayUtil.dp2px(8f), dp10)
        )

        // Inflated against pullView for layout params but not attached; it is handed to setAdapter
        // below as the empty-state view.
        val loadEmptyView = LayoutInflater.from(this).inflate(com.base.library.R.layout.layout_empty, pullView, false)
        val tvMessage = loadEmptyView.findViewById<TextView>(R.id.tvMessage)
        tvMessage.text = "暂无发布宝贝"
        adapter = GoodsAdapter()
        pullView.setAdapter(adapter, loadEmptyView)
        pullView.setPullEnable(true, true)
        // The list reports whether the gesture is a refresh and which page to fetch, and both go
        // straight to the presenter with the current user's id.
        pullView.setPullListener { isRefresh, page ->
            mPresenter.loadCommodities(isRefresh, page, YouMiApplication.loginData?.id ?: "")
        }
        // The first load is a refresh of page 1, so the adapter is reset rather than appended to.
        mPresenter.loadCommodities(true, 1, YouMiApplication.loginData?.id ?: "")

        back.setOnClickListener { finish() }

        btnDown.setOnClickListener { MyDownUi.start(this) }
    }

    override fun getPullView(): PullRecyclerView? = findViewById<PullRecyclerView>(R.id.pullView)

    // A refresh replaces the whole list, as happens for page 1 after a delete; any other load is
    // added after the items already shown.
    override fun bindCommodities(isRefresh: Boolean, dynamic: Dynamic) {
        if (isRefresh) {
            adapter.resetNotify(dynamic.articleDtos)
        } else {
            adapter.addNotify(dynamic.articleDtos)
        }
    }

    // Reloading page 1 as a refresh replaces the list, so the deleted item no longer appears.
    override fun deleteCommoditiesSuccess(msg: String) {
        this.showToast(msg)
        // 重新加载数据
        mPresenter.loadCommodities(true, 1, YouMiApplication.loginData?.id ?: "")
    }

    inner class GoodsAdapter : BaseRecyclerAdapter<Dynamic.ArticleDtos>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_per_goods, parent, false)
            return RecyclerHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: Dynamic.ArticleDtos) {

            GlideApp.with(this@MyReleaseUi)
                    .loadRound(bean.photo, holder.itemView.findViewById<ImageView>(R.id.ivImage), 5f)

            GlideApp.with(this@MyReleaseUi)
                    .loadAvatar(bean.headimgUrl, holder.itemView.findViewById(R.id.ivAvatar))

            holder.setText(R.id.tvTitle, bean.title)

            holder.setText(R.id.tvName, bean.userName)

            holder.itemView.findViewById<ImageView>(R.id.ivShop).visibility = View.VISIBLE

            // Tapping the card opens the detail screen for this item's id.
            holder.itemView.setOnClickListener { ReleaseCommodityDetailsUI.startUI(this@MyReleaseUi, bean.id) }

            holder.itemView.findViewById<ImageView>(R.id.ivShop).setOnClickListener {
                // Each tap inflates a new popup and overwrites the adapter's popView and
                // popupWindow, so the menu listeners below act on the latest popup.
                popView = View.inflate(this@MyReleaseUi, R.layout.ui_popop_window_personal, null)
                popupWindow =
                        PopupWindow(popView, DisplayUtil.dp2px(93f), DisplayUtil.dp2px(108f))
                popupWindow.isOutsideTouchable = true
                // The popup is anchored to the whole card, shifted 64dp right and 140dp up.
                popupWindow.showAsDropDown(holder.itemView, DisplayUtil.dp2px(64f), DisplayUtil.dp2px(-140f))
                // Edit opens the post screen for this id, then closes the menu.
                popView?.findViewById<TextView>(R.id.tv_bj)?.setOnClickListener {
                    PostCommodityUI.start(this@MyReleaseUi, bean.id)
                    popupWindow.dismiss()
                }
                popView?.findViewById<TextView>(R.id.tv_del)?.setOnClickListener {
                    //取消发布--删除商品
                    mPresenter.deleteCommodities(bean.id ?: "")
                    popupWindow.dismiss()
                }
            }

            // The sold-out marks show only when stock is exactly the string "0"; "3" or any other
            // value hides them.
            holder.itemView.findViewById<ImageView>(R.id.ivNotStock).visibility = if (bean.stock != "0") View.GONE else View.VISIBLE
            holder.itemView.findViewById<ImageView>(R.id.ivNotStockBg).visibility = if (bean.stock != "0") View.GONE else View.VISIBLE
        }
        /**
         * Shared by all rows, these fields hold only the most recently opened popup and are set
         * only inside the ivShop click handler.
         */
        lateinit var popupWindow: PopupWindow
        lateinit var popView: View

    }
}
