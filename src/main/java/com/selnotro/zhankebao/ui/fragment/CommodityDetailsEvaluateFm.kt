/*
 * Shows a goods item's reviews in a pull-to-refresh list whose pages come from
 * CommodityEvaluatePresenter. The presenter is attached in onViewCreated, and the pull listener
 * reads goodsId at each request. So setId may come before or after the view exists, and whichever
 * comes second starts the first load through showLoading. The presenter hands rows back through
 * bindEvaluates, which replaces the adapter's rows on a refresh and appends them on a load more.
 */
package com.selnotro.zhankebao.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.fragment.BaseFm
import com.base.library.utils.CommonUtil
import com.shihang.pulltorefresh.PullRecyclerView
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.bean.CommodityEvaluate
import com.selnotro.zhankebao.mvp.contract.CommodityEvaluateContract
import com.selnotro.zhankebao.mvp.presenter.CommodityEvaluatePresenter

/** The reviews page of CommodityDetailsUI, paged. */
class CommodityDetailsEvaluateFm : BaseFm(), CommodityEvaluateContract.View {

    override val layout = R.layout.fm_commodity_details_evaluate

    private val mPresenter by lazy { CommodityEvaluatePresenter() }
    private val adapter = EvaluateAdapter()
    private var goodsId: String? = null

    /**
     * Stores the id that the next pull reads; once the view exists, it also starts a load from
     * page 1 at once.
     */
    fun setId(id: String?) {
        goodsId = id
        if (view != null) getPullView()?.showLoading()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mPresenter.attachView(this)
        val pullView = view.findViewById<PullRecyclerView>(R.id.pullView)
        pullView.swipeRecyclerView.layoutManager = LinearLayoutManager(context)
        pullView.setAdapter(adapter)
        pullView.setEmptyHint("暂无评价")
        pullView.setPullEnable(true, true)
        pullView.setPullListener { isRefresh, page -> mPresenter.loadEvaluates(goodsId, isRefresh, page) }
        // With no id yet, no load starts here, and setId starts it later.
        if (goodsId != null) pullView.showLoading()
    }

    override fun getPullView(): PullRecyclerView? = view?.findViewById(R.id.pullView)

    override fun bindEvaluates(isRefresh: Boolean, list: List<CommodityEvaluate>?) {
        if (isRefresh) adapter.resetNotify(list) else adapter.addNotify(list)
    }

    class EvaluateAdapter : BaseRecyclerAdapter<CommodityEvaluate>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            RecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_commodity_evaluate, parent, false))

        override fun onBindViewHolder(holder: RecyclerHolder, bean: CommodityEvaluate) {
            holder.itemView.findViewById<TextView>(R.id.tvUserName).text = bean.userName
            // Five marks in all, filled then empty: a star of 3 gives "★★★☆☆".
            holder.itemView.findViewById<TextView>(R.id.tvStar).text = "★".repeat(bean.star) + "☆".repeat(5 - bean.star)
            holder.itemView.findViewById<TextView>(R.id.tvContent).text = bean.content
            // createTime is read as seconds and scaled to milliseconds; a missing or non-numeric
            // value becomes 0.
            holder.itemView.findViewById<TextView>(R.id.tvTime).text = CommonUtil.time((bean.createTime?.toLongOrNull() ?: 0) * 1000, "yyyy-MM-dd")
        }
    }
}
