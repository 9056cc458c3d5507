/*
 * Shows the user's collected shops as a paged list fed by CollectShopPresenter, which calls back
 * into bindData and pullResult. initViews attaches the presenter, sets up a LoadingHelper for the
 * loading, error and content states, and prepares the pull view and adapter before it starts the
 * first load. Every request passes a page number and the fixed type "4". Page 1 with isRefresh
 * true replaces the list, and later pages append to it. Tapping a row opens a user page or a store
 * page, depending on the entry's type.
 */
package com.talsanor.zhankebao.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.controller.LoadingHelper
import com.base.library.fragment.BaseFm
import com.base.library.ui.BaseUI
import com.base.library.utils.DisplayUtil
import com.base.library.view.TabButton
import com.glide.GlideApp
import com.glide.loadAvatar
import com.talsanor.zhankebao.bean.Dynamic
import com.talsanor.zhankebao.contract.CollectShopContract
import com.talsanor.zhankebao.presenter.CollectShopPresenter
import com.shihang.pulltorefresh.PullRecyclerView
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.ui.activity.StoreDetailsUI
import com.talsanor.zhankebao.ui.UserDetailsUi

class CollectShopFm : BaseFm(), CollectShopContract.View {
    private lateinit var adapter: GoodsAdapter
    private val mPresenter: CollectShopPresenter by lazy { CollectShopPresenter() }
    private lateinit var loadingHelper: LoadingHelper
    private var categoryId: String? = null
    override val layout: Int = R.layout.talsanor_fm_pager_pull


    /**
     * Loads page 1 only when the view is ready and no load is running or has already succeeded, so
     * selecting the tab again does not fetch the data again.
     */
    override fun onSelect(index: Int, button: TabButton?) {
        if (isInIt) {
            if (loadingHelper.isLoading || loadingHelper.isSuccess) {
                return
            }
            loadingHelper.showLoadingView()
            mPresenter.loadData(true, 1, "4")
        }
    }

    private var isInIt = false
    override fun initViews() {
        mPresenter.attachView(this)
        // The retry action goes through onSelect, so it is subject to the same loading and success
        // guard.
        loadingHelper = LoadingHelper(getView(com.base.library.R.id.loadingLayout), requireView().findViewById<PullRecyclerView>(R.id.pullView)) {
            onSelect(0)
        }
        requireView().findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.also {
            it.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }
        DisplayUtil.dp2px(17f)
        // The empty view is handed to the pull view together with the adapter, and it carries the
        // message for having no collected shops.
        val emptyView: View = LayoutInflater.from(context!!).inflate(com.base.library.R.layout.layout_empty, requireView().findViewById<PullRecyclerView>(R.id.pullView), false)
        emptyView.findViewById<TextView>(com.tencent.qcloud.tim.uikit.R.id.tvMessage).text = "暂无收藏店铺"
        adapter = GoodsAdapter()
        requireView().findViewById<PullRecyclerView>(R.id.pullView).setAdapter(adapter, emptyView)
        requireView().findViewById<PullRecyclerView>(R.id.pullView).setPullEnable(false, true)
        // Paging requests arrive here with the page number chosen by the pull view, and the type
        // stays fixed at "4".
        requireView().findViewById<PullRecyclerView>(R.id.pullView).setPullListener { isRefresh, page ->
            mPresenter.loadData(isRefresh, page, "4")

        }
        // Set before the first onSelect call so that its guard lets the initial load through.
        isInIt = true
        onSelect(0)
    }

    fun setCategoryId(categoryId: String?): CollectShopFm {
        this.categoryId = categoryId
        return this
    }

    /**
     * Skipped while a load is showing. Otherwise it clears the presenter's tasks and then requests
     * page 1 again, which replaces the list when the result arrives.
     */
    fun refresh() {
        if (loadingHelper.isLoading) {
            return
        }
        mPresenter.taskClear()
        mPresenter.loadData(true, 1, "4")
    }

    fun toTop() {
        if (loadingHelper.isLoading) {
            return
        }
        requireView().findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.scrollToPosition(0)
    }

    /**
     * On a refresh the adapter contents are replaced with merchantShortDtos; on any other page
     * they are appended.
     */
    override fun bindData(isRefresh: Boolean, dynamic: Dynamic) {
        if (isRefresh) {
            adapter.resetNotify(dynamic.merchantShortDtos)
        } else {
            adapter.addNotify(dynamic.merchantShortDtos)
        }
    }

    /**
     * On failure, a helper still in its loading state means the first load failed, so the full
     * error view is shown with the message. Otherwise the failure came from a pull, and only the
     * pull view is told.
     */
    override fun pullResult(success: Boolean, isRefresh: Boolean, moreEnable: Boolean, message: String?) {
        if (success) {
            loadingHelper.showContentView()
            requireView().findViewById<PullRecyclerView>(R.id.pullView).loadFinish(isRefresh, moreEnable)
        } else {
            if (loadingHelper.isLoading) {
                loadingHelper.showErrorView(message)
            } else {
                requireView().findViewById<PullRecyclerView>(R.id.pullView).loadError(isRefresh)
            }
        }
    }

    inner class GoodsAdapter : BaseRecyclerAdapter<Dynamic.MerchantShortDtos>() {


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_shop, parent, false))
        }

        /**
         * The click listener is set again on every bind, so a recycled row always acts on its
         * current bean.
         */
        override fun onBindViewHolder(holder: RecyclerHolder, bean: Dynamic.MerchantShortDtos) {
            GlideApp.with(this@CollectShopFm).loadAvatar(bean.logo, holder.itemView.findViewById<ImageView>(R.id.ivStore))
            holder.itemView.findViewById<TextView>(R.id.tvStoreName).text = bean.name
            holder.itemView.setOnClickListener {
                // "cmty" entries open the user page, all others the store page
                when (bean.type) {
                    "cmty" -> UserDetailsUi.start(context, bean.id)
                    else -> StoreDetailsUI.startUI(context as BaseUI, bean.mchUserId)
                }
            }
        }

    }

}
