/*
 * Shows the logged-in user's own posted goods and short videos in a two-column staggered grid,
 * with paged loading handled by a presenter. initViews attaches the presenter, builds the grid,
 * adapter and empty view, and wires the pull listener before the first load starts. The presenter
 * reports back through bindCommodities, which replaces or appends rows, and through
 * deleteCommoditiesSuccess, which reloads page one. Each row's ivShop button opens a small popup
 * that either reopens the item for editing or asks the presenter to delete it.
 */
package com.talsanor.zhankebao.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.GridDecoration
import com.base.library.fragment.BaseFm
import com.base.library.showToast
import com.base.library.ui.BaseUI
import com.base.library.utils.DisplayUtil
import com.base.library.view.TabButton
import com.glide.GlideApp
import com.glide.loadAvatar
import com.glide.loadRound
import com.talsanor.zhankebao.bean.Dynamic
import com.talsanor.zhankebao.contract.SelfCommodityContract
import com.talsanor.zhankebao.presenter.SelfCommodityPresenter
import com.talsanor.zhankebao.ui.ReleaseCommodityDetailsUI
import com.shihang.pulltorefresh.PullRecyclerView
import com.tencent.qcloud.tim.uikit.R as IR
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.YouMiApplication
import com.selnotro.zhankebao.ui.activity.LittleVideoUI
import com.selnotro.zhankebao.ui.activity.PostCommodityUI
import kotlinx.android.synthetic.main.talsanor_fm_pager_pull.*
import kotlinx.android.synthetic.main.item_per_goods.view.*

/**
 * 描述:当前用户发布的商品Fragment
 *
 */
class BabyCommodityFm : BaseFm(), SelfCommodityContract.View{

    private var categoryId: String? = null
    private lateinit var adapter: GoodsAdapter
    private val mPresenter by lazy { SelfCommodityPresenter() }

    override val layout = R.layout.talsanor_fm_pager_pull

    /**
     * 首次默认加载数据
     */
    override fun onSelect(index: Int, button: TabButton?) {
        // Starts the loading display only when nothing is loading and no load has succeeded, so
        // selecting the tab again does not restart a finished list.
        if (!pullView.isLoading && !pullView.isSuccess) {
            pullView.showLoading()
        }
    }

    override fun initViews() {
        // Must run before any loadCommodities call so that the presenter's callbacks reach this
        // view.
        mPresenter.attachView(this)

        // The same 10dp value is the grid's left padding and the decoration's second size, while
        // the right padding is only 2dp.
        val space = DisplayUtil.dp2px(10f)
        pullView.swipeRecyclerView.setPadding(space, 0, DisplayUtil.dp2px(2f), 0)
        // A staggered grid lets goods and video cells of different heights share two vertical
        // columns.
        pullView.swipeRecyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

        pullView.swipeRecyclerView.addItemDecoration(GridDecoration()
                .setSize(DisplayUtil.dp2px(8f), space))

        //无数据View
        val emptyView = LayoutInflater.from(context!!).inflate(R.layout.layout_empty_personal, pullView, false)
        val tvMessage = emptyView.findViewById<TextView>(IR.id.tvMessage)
        tvMessage.text = "没有宝贝，快去发布吧!"

        adapter = GoodsAdapter()

        pullView.setAdapter(adapter, emptyView)
        pullView.setPullEnable(false, true)
        // Passes the pull direction and page number straight to the presenter, using the logged-in
        // user's id, or an empty string when there is no login data.
        pullView.setPullListener { isRefresh, pageNo ->
            mPresenter.loadCommodities(isRefresh, pageNo,categoryId ?: YouMiApplication.loginData?.id ?: "")
        }
        // Runs last, so the adapter and pull listener are already in place when the first load is
        // triggered.
        onSelect(0,null)
    }

    // Returns this so the call can be chained when the fragment is created.
    fun setCategoryId(categoryId: String?): BabyCommodityFm {
        this.categoryId = categoryId
        return this
    }

    // Ignored while a load is running; otherwise pending tasks are cleared and page 1 is requested
    // with isRefresh true, so bindCommodities replaces the whole list.
    fun refresh() {
        if (pullView.isLoading) {
            return
        }
        mPresenter.taskClear()
        mPresenter.loadCommodities(true, 1,categoryId ?: YouMiApplication.loginData?.id ?: "")
    }

    // Skipped while loading, so the list does not jump while its rows are being replaced.
    fun toTop() {
        if (pullView.isLoading) {
            return
        }
        pullView.swipeRecyclerView.scrollToPosition(0)
    }

    // A refresh replaces the adapter data, and any later page is appended to the rows already
    // shown.
    override fun bindCommodities(isRefresh: Boolean, dynamic: Dynamic) {
        if (isRefresh) {
            adapter.resetNotify(dynamic.articleDtos)
        } else {
            adapter.addNotify(dynamic.articleDtos)
        }
    }

    // Reloads page 1 as a refresh, so the deleted item drops out of the list.
    override fun deleteCommoditiesSuccess(msg: String){
        showToast(context,msg)
        mPresenter.loadCommodities(true, 1,categoryId ?: YouMiApplication.loginData?.id ?: "")
    }

    // Gives the contract access to the pull view that this fragment owns.
    override fun getPullView(): PullRecyclerView? {
        return pullView
    }


    // Uses each item's layoutType string as its view type; for example, "2" selects the video
    // layout.
    inner class GoodsAdapter : BaseRecyclerAdapter<Dynamic.ArticleDtos>() {

        override fun getItemViewType(position: Int): Int {
            return datas?.get(position)?.layoutType!!.toInt()
        }

        /**
         * Type 2 gets the video cell; type 1, type 3 and any unknown type all share the goods
         * cell.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            when (viewType) {
                1 -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_per_goods, parent, false)
                    return RecyclerHolder(view)
                }
                2 -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_edit_life_video, parent, false)
                    return RecyclerHolder(view)
                }
                else -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_per_goods, parent, false)
                    return RecyclerHolder(view)
                }
            }
        }


        /**
         * These fields are shared by all rows and are reassigned each time any row opens its menu,
         * so they always hold the popup that was opened most recently.
         */
        lateinit var popView : View
        lateinit var popupWindow : PopupWindow
        override fun onBindViewHolder(holder: RecyclerHolder, bean: Dynamic.ArticleDtos) {
            super.onBindViewHolder(holder, bean)
            // Each type sets its own images, click target and menu; only types 1 and 2 set the
            // stock badges.
            when(holder.itemViewType) {
                1 -> {
                    GlideApp.with(this@BabyCommodityFm).loadRound(bean.photo, holder.itemView.ivImage, 5f)
                    GlideApp.with(this@BabyCommodityFm).loadAvatar(bean.headimgUrl, holder.itemView.ivAvatar)
                    holder.setText(IR.id.tvTitle, bean.title)
                    holder.setText(R.id.tvNickName, bean.userName)
                    // Goods cells always show the menu button, whereas video cells depend on
                    // connGoods.
                    holder.itemView.findViewById<ImageView>(R.id.ivShop).visibility =View.VISIBLE

                    holder.itemView.setOnClickListener {
                        ReleaseCommodityDetailsUI.startUI(context as BaseUI, bean.id)
                    }

                    holder.itemView.ivShop.setOnClickListener {v->
                        popView = View.inflate(context,R.layout.ui_popop_window_personal,null)
                        // The popup is 93x108dp and is anchored to the row at 64dp to the right
                        // and 140dp up, so it overlaps the cell instead of hanging below it.
                        popupWindow = PopupWindow(popView, DisplayUtil.dp2px(93f),DisplayUtil.dp2px(108f))
                        popupWindow.isOutsideTouchable = true
                        popupWindow.showAsDropDown(holder.itemView,DisplayUtil.dp2px(64f),DisplayUtil.dp2px(-140f))
                        // "commont" reopens the item in PostCommodityUI, and "message" deletes it;
                        // both actions then close the popup.
                        popView.findViewById<TextView>(R.id.tv_bj)?.setOnClickListener {
                            PostCommodityUI.start(context as BaseUI,bean.id)
                            popupWindow.dismiss()
                        }
                        popView.findViewById<TextView>(R.id.tv_del)?.setOnClickListener {
                            // A null id is sent as an empty string, and the list reloads once the
                            // presenter reports success.
                            mPresenter.deleteCommodities(bean.id?:"")
                            popupWindow.dismiss()
                        }
                    }
                    // The out-of-stock badge and its background show only when stock is exactly
                    // "0"; any other value, including null, hides them.
                    holder.itemView.findViewById<ImageView>(R.id.ivNotStock).visibility=if (bean.stock !="0") View.GONE else View.VISIBLE
                    holder.itemView.findViewById<ImageView>(R.id.ivNotStockBg).visibility=if (bean.stock !="0") View.GONE else View.VISIBLE
                }
                2 -> {
                    holder.itemView.setOnClickListener {
                        LittleVideoUI.startUI(it.context, bean.id)
                    }
                    holder.itemView.ivShop.setOnClickListener {v->
                        popView = View.inflate(context,R.layout.ui_popop_window_personal,null)
                        popupWindow = PopupWindow(popView, DisplayUtil.dp2px(93f),DisplayUtil.dp2px(108f))
                        popupWindow.isOutsideTouchable = true
                        popupWindow.showAsDropDown(holder.itemView,DisplayUtil.dp2px(64f),DisplayUtil.dp2px(-140f))
                        popView.findViewById<TextView>(R.id.tv_bj)?.setOnClickListener {
                            // Unlike goods rows, video rows pass true as the extra argument when
                            // they open PostCommodityUI.
                            PostCommodityUI.start(context as BaseUI,bean.id,true)
                            popupWindow.dismiss()
                        }
                        popView.findViewById<TextView>(R.id.tv_del)?.setOnClickListener {
                            mPresenter.deleteCommodities(bean.id?:"")
                            popupWindow.dismiss()
                        }
                    }
                    holder.itemView.findViewById<ImageView>(R.id.ivNotStock).visibility=if (bean.stock !="0") View.GONE else View.VISIBLE
                    holder.itemView.findViewById<ImageView>(R.id.ivNotStockBg).visibility=if (bean.stock !="0") View.GONE else View.VISIBLE
                    holder.setText(IR.id.tvTitle, bean.title)
                    holder.setText(R.id.tvNickName, bean.userName)

                    // The store-auth badge appears only when authStatus is "2".
                    holder.itemView.ivStoreAuth.visibility=if (bean.authStatus=="2") View.VISIBLE else View.GONE
                    // The video cell shows its cover from photo in ivVideo, rounded by 5, in place
                    // of the goods image.
                    GlideApp.with(this@BabyCommodityFm).loadRound(bean.photo, holder.itemView.ivVideo, 5f)
                    GlideApp.with(this@BabyCommodityFm).loadAvatar(bean.headimgUrl, holder.itemView.ivAvatar)
                    // When connGoods is "0" the menu button is hidden, so that row cannot be
                    // edited or deleted from here.
                    holder.itemView.findViewById<ImageView>(R.id.ivShop).visibility=if (bean.connGoods=="0") View.GONE else View.VISIBLE
                }
                // Type 3 fills only the text, the detail click and the menu, on the goods layout,
                // and loads no images and sets no stock badges.
                3 -> {
                    holder.setText(IR.id.tvTitle, bean.title)
                    holder.setText(R.id.tvNickName, bean.userName)

                    holder.itemView.setOnClickListener {
                        ReleaseCommodityDetailsUI.startUI(context as BaseUI, bean.id)
                    }
                    holder.itemView.ivShop.setOnClickListener {v->
                        popView = View.inflate(context,R.layout.ui_popop_window_personal,null)
                        popupWindow = PopupWindow(popView, DisplayUtil.dp2px(93f),DisplayUtil.dp2px(108f))
                        popupWindow.isOutsideTouchable = true
                        popupWindow.showAsDropDown(holder.itemView,DisplayUtil.dp2px(64f),DisplayUtil.dp2px(-140f))
                        popView.findViewById<TextView>(R.id.tv_bj)?.setOnClickListener {
                            PostCommodityUI.start(context as BaseUI,bean.id)
                            popupWindow.dismiss()
                        }
                        popView.findViewById<TextView>(R.id.tv_del)?.setOnClickListener {
                            mPresenter.deleteCommodities(bean.id?:"")
                            popupWindow.dismiss()
                        }
                    }
                }

            }
            // Only the owner gets the edit and delete menu.
            if (bean.userId != YouMiApplication.loginData?.id) holder.itemView.ivShop.visibility = View.GONE
        }
    }

}
