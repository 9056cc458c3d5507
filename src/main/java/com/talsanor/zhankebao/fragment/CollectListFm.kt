/*
 * Pages one type of collected item into a two-column staggered grid; subclasses give the type
 * code, the empty text and how a tapped item opens. The pull view asks the presenter for pages,
 * and bindData receives each page's articleDtos. The first load starts when the views are built,
 * and again on tab selection until one succeeds.
 */
package com.talsanor.zhankebao.fragment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.fragment.BaseFm
import com.base.library.view.TabButton
import com.glide.GlideApp
import com.glide.loadAvatar
import com.glide.loadRound
import com.selnotro.zhankebao.R
import com.shihang.pulltorefresh.PullRecyclerView
import com.talsanor.zhankebao.bean.Dynamic
import com.talsanor.zhankebao.contract.CollectShopContract
import com.talsanor.zhankebao.presenter.CollectShopPresenter
import kotlinx.android.synthetic.main.talsanor_fm_pager_pull.*

/** The signed-in user's collections of [type] in two columns, paged; a tap opens the item. */
abstract class CollectListFm(private val type: String, private val emptyText: String) : BaseFm(), CollectShopContract.View {

    override val layout = R.layout.talsanor_fm_pager_pull
    private val mPresenter by lazy { CollectShopPresenter() }
    private val adapter = ItemAdapter()

    abstract fun open(context: Context, id: String?)

    // Starts a load only when none is running and none has succeeded yet, so switching back to a
    // loaded tab does not reload it.
    override fun onSelect(index: Int, button: TabButton?) {
        if (!pullView.isLoading && !pullView.isSuccess) {
            pullView.showLoading()
        }
    }

    override fun initViews() {
        mPresenter.attachView(this)
        pullView.swipeRecyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // Inflated against pullView for its layout params but not attached; setAdapter takes it as
        // the empty view.
        val emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.layout_empty, pullView, false)
        emptyView.findViewById<TextView>(R.id.tvMessage).text = emptyText
        pullView.setAdapter(adapter, emptyView)
        pullView.setPullEnable(true, true)
        pullView.setPullListener { isRefresh, page -> mPresenter.loadData(isRefresh, page, type) }
        // Triggers the first load at once, as if the tab were selected.
        onSelect(0, null)
    }

    fun refresh() {
        // Skipped while a load runs; otherwise the presenter's taskClear runs before page 1 is
        // asked for again as a refresh.
        if (pullView.isLoading) return
        mPresenter.taskClear()
        mPresenter.loadData(true, 1, type)
    }

    override fun getPullView(): PullRecyclerView? = pullView

    override fun bindData(isRefresh: Boolean, dynamic: Dynamic) {
        // Only the page's articleDtos are kept; the rest of the Dynamic is ignored.
        if (isRefresh) adapter.resetNotify(dynamic.articleDtos) else adapter.addNotify(dynamic.articleDtos)
    }

    inner class ItemAdapter : BaseRecyclerAdapter<Dynamic.ArticleDtos>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder =
            RecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_life_image, parent, false))

        override fun onBindViewHolder(holder: RecyclerHolder, bean: Dynamic.ArticleDtos) {
            GlideApp.with(this@CollectListFm).loadRound(bean.photo, holder.itemView.findViewById<ImageView>(R.id.ivImage), 5f)
            GlideApp.with(this@CollectListFm).loadAvatar(bean.headimgUrl, holder.itemView.findViewById<ImageView>(R.id.ivAvatar))
            holder.setText(R.id.tvTitle, bean.title)
            holder.setText(R.id.tvName, bean.userName)
            // The shop badge of the shared row layout is always hidden here.
            holder.itemView.findViewById<ImageView>(R.id.ivShop).visibility = View.GONE
            // The tap passes the row's context and the item's id to the subclass's open.
            holder.itemView.setOnClickListener { open(it.context, bean.id) }
        }
    }
}
