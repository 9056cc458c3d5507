/*
 * Shows a payment-success screen: the order passed in by startUI gives the paid total and rebate
 * text, a header list of the order's shareable goods, and below it a two-column paged list of
 * recommended commodities. Three presenters are attached to this activity in onCreate and report
 * back through bindData (share goods) and bindCommodities (recommendations). Share taps in either
 * list go to sharePresenter with the item's id, photo and name. The order button's target is
 * chosen from the first share good's source, so it only works after bindData has run.
 */
package com.selnotro.zhankebao.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.base.library.setMultipleClick
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.GridDecoration
import com.base.library.expansion.appendColorText
import com.base.library.expansion.setSizeText
import com.base.library.ui.FullUI
import com.base.library.utils.DisplayUtil
import com.glide.GlideApp
import com.glide.loadRound
import com.google.gson.JsonObject
import com.talsanor.zhankebao.bean.PaySuccessShareGoods
import com.talsanor.zhankebao.contract.PaySuccessShareGoodsContract
import com.talsanor.zhankebao.presenter.PaySuccessShareGoodsPresenter
import com.talsanor.zhankebao.ui.CommunityOrderDetailsUi
import com.talsanor.zhankebao.ui.OrderDetailsUi
import com.talsanor.zhankebao.ui.ReleaseCommodityDetailsUI
import com.shihang.pulltorefresh.PullRecyclerView
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.bean.Commodity
import com.selnotro.zhankebao.bean.OrderCreateData
import com.selnotro.zhankebao.config.checkLoginClick
import com.selnotro.zhankebao.config.formatMoney
import com.selnotro.zhankebao.config.formatPlatform
import com.selnotro.zhankebao.config.isCps
import com.selnotro.zhankebao.config.setPlatformStyle
import com.selnotro.zhankebao.enum_.PlatformSource
import com.selnotro.zhankebao.mvp.contract.CommodityContract
import com.selnotro.zhankebao.mvp.contract.ShareInfoContract
import com.selnotro.zhankebao.mvp.presenter.CommodityPresenter
import com.selnotro.zhankebao.mvp.presenter.ShareInfoPresenter
import com.selnotro.zhankebao.ui.adapter.DefaultCommodityAdapter

class PaySuccessUI : FullUI(), CommodityContract.View, ShareInfoContract.View,
    PaySuccessShareGoodsContract.View {

    companion object {
        /**
         * The order may be null; it is stored under the key "Data", the same key onCreate reads
         * back, so both must change together.
         */
        fun startUI(context: Context, order: OrderCreateData?) {
            context.startActivity(Intent(context, PaySuccessUI::class.java).apply {
                putExtra("Data", order)
            })
        }
    }

    /**
     * Created lazily but attached to this view in onCreate before any load call is made.
     */
    private val mPresenter by lazy { CommodityPresenter() }
    private val paySuccessShareGoodsPresenter by lazy { PaySuccessShareGoodsPresenter() }
    private val sharePresenter by lazy { ShareInfoPresenter() }

    /**
     * Null when no order was passed; every use goes through safe calls or fallbacks, so the screen
     * still opens without one.
     */
    private var order: OrderCreateData? = null

    /**
     * Both adapters are assigned only inside onCreate, so bindData or bindCommodities arriving
     * earlier would throw UninitializedPropertyAccessException.
     */
    private lateinit var adapter: DefaultCommodityAdapter
    private lateinit var shareGoodsAdapter: ShareGoodsCommodityAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        order = intent.getParcelableExtra("Data") as OrderCreateData?
        setContentView(R.layout.ui_pay_success)

        setDayStatus()

        findViewById<TextView>(R.id.btnFinish).apply {
            initMarginStatusBarHeight(this)
        }
        findViewById<ImageView>(R.id.btnBack).apply {
            initMarginStatusBarHeight(this)
        }

        mPresenter.attachView(this)
        paySuccessShareGoodsPresenter.attachView(this)
        sharePresenter.attachView(this)

        // The shown amount adds the two payment parts, each counted as zero when missing; for
        // example payMoney 10.5 and balanceMoney 2 give 12.5, which is then formatted.
        val total = (order?.payMoney?.toDouble() ?: 0.0) + (order?.balanceMoney?.toDouble() ?: 0.0)
        findViewById<TextView>(R.id.tvPayAmount).text = "实付金额：" + "¥" + formatMoney("$total")

        findViewById<TextView>(R.id.btnFinish).setMultipleClick {
            finish()
        }
        findViewById<ImageView>(R.id.btnBack).setMultipleClick {
            finish()
        }
        findViewById<TextView>(R.id.btnNext).setMultipleClick {
            HomeUI.startUI(this)
        }

        val dp10 = DisplayUtil.dp2px(10f)
        val dp8 = DisplayUtil.dp2px(8f)
        findViewById<PullRecyclerView>(R.id.pullView).apply {
            setBackgroundColor(Color.WHITE)
            setPadding(DisplayUtil.dp2px(15f), 0, DisplayUtil.dp2px(7f), 0)

            swipeRecyclerView.layoutManager = StaggeredGridLayoutManager(2, RecyclerView.VERTICAL)
            swipeRecyclerView.addItemDecoration(GridDecoration().setSize(dp8, dp10))

            val headerView = LayoutInflater.from(this@PaySuccessUI)
                .inflate(
                    R.layout.header_pay_success,
                    swipeRecyclerView, false
                )
            // The rebate value is formatted into the header sentence; a null order passes a null
            // rebate to formatMoney.
            headerView.findViewById<TextView>(R.id.tvRefund).text =
                "本单已返${formatMoney(order?.rebateMoney)}元！分享商品，朋友购买后还能再赚"
            swipeRecyclerView.addHeaderView(headerView)

            // The share-goods list lives inside the header view, so it scrolls with the
            // recommendation grid instead of being a separate scrolling area.
            headerView.findViewById<RecyclerView>(R.id.shareGoodsRecycler).apply {
                layoutManager = LinearLayoutManager(this@PaySuccessUI, RecyclerView.VERTICAL, false)
                shareGoodsAdapter = ShareGoodsCommodityAdapter {
                    sharePresenter.getCommodityShareInfo(
                        this@PaySuccessUI, it.id, it.photo, it.name

                    )
                }
                adapter = shareGoodsAdapter
            }
            // The share goods are requested once here, for this order only; the result arrives in
            // bindData.
            paySuccessShareGoodsPresenter.loadData(order?.orderId ?: "")

            this@PaySuccessUI.adapter = DefaultCommodityAdapter {
                sharePresenter.getCommodityShareInfo(this@PaySuccessUI, it.id, it.photo, it.name)
            }
            setAdapter(this@PaySuccessUI.adapter)
            setPullEnable(false, true)

            val params = JsonObject().apply { addProperty("tag", "tj") }
            // Every page request reuses the same params object tagged "tj"; the isRefresh flag
            // given here comes back in bindCommodities to pick replace or append.
            setPullListener { isRefresh, page ->
                mPresenter.loadCommodities(isRefresh, page, params)
            }

            showLoading(true)
        }
    }


    override fun getPullView(): PullRecyclerView? {
        return findViewById<PullRecyclerView>(R.id.pullView)
    }

    /**
     * The order-button listener is set again on each call, so it always routes with the latest
     * list.
     */
    override fun bindData(data: List<PaySuccessShareGoods>) {
        shareGoodsAdapter.resetNotify(data)
        findViewById<TextView>(R.id.btnOrder).setMultipleClick {
            // With no share goods there is no source to route by, so the tap is ignored.
            if (data.isEmpty()) return@setMultipleClick
            // A first item with source "cmty" opens the community order details; any other source
            // opens the normal order details, both with the same order id.
            if (data[0].source == "cmty") {
                CommunityOrderDetailsUi.start(this@PaySuccessUI, order?.orderId)
            } else {
                OrderDetailsUi.start(this@PaySuccessUI, order?.orderId)
            }
        }
    }


    override fun bindCommodities(isRefresh: Boolean, commodities: List<Commodity>?) {
        // A refresh replaces the recommendation list, while a later page is appended after the
        // current items.
        if (isRefresh) {
            adapter.resetNotify(commodities)
        } else {
            adapter.addNotify(commodities)
        }
    }

    /**
     * Binds one share-good row; share taps are passed back through shareClick, and row taps open a
     * details screen chosen by the item's source.
     */
    private class ShareGoodsCommodityAdapter(val shareClick: (PaySuccessShareGoods) -> Unit) :
        BaseRecyclerAdapter<PaySuccessShareGoods>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_pay_success_share_goods, parent, false)
            )
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: PaySuccessShareGoods) {
            super.onBindViewHolder(holder, bean)
            //分享
            holder.itemView.findViewById<ImageView>(R.id.ivShare)
                .checkLoginClick { shareClick.invoke(bean) }
            //设置itemView点击事件
            holder.itemView.setMultipleClick {
                // Checked in this order: CPS sources first, then the YouShe code, with every other
                // source going to the default details screen.
                if (bean.source.isCps()) {
                    CommodityDetailsCpsUI.startUI(it.context, bean.id)
                } else if (bean.source == PlatformSource.YouShe.code) {
                    ReleaseCommodityDetailsUI.startUI(it.context, bean.id)
                } else {
                    CommodityDetailsUI.startUI(it.context, bean.id)
                }
            }
            //平台标签
            if (bean.source.isCps()) {
                holder.itemView.findViewById<TextView>(R.id.tvCommodityLabel).visibility = View.INVISIBLE
            } else if (bean.source == PlatformSource.YouShe.code) {
                holder.itemView.findViewById<TextView>(R.id.tvCommodityLabel).visibility = View.INVISIBLE
            } else {
                // For other sources the label is shown only when formatPlatform returns text for
                // the source and self flag.
                holder.itemView.findViewById<TextView>(R.id.tvCommodityLabel).visibility =
                    if (bean.source.formatPlatform(bean.self).isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
            }
            //店铺名字
            holder.itemView.findViewById<TextView>(R.id.tvShopName).text = bean.shopName
            //商品封面
            GlideApp.with(holder.itemView).loadRound(bean.photo, holder.itemView.findViewById(R.id.ivCommodity))
            //商品标题
            holder.itemView.findViewById<TextView>(R.id.tvName).text = ""
            //标签
            val tag = bean.source?.let { it.formatPlatform(bean.self) }
            // The platform style is applied even when the tag is null or empty, before the text
            // branch below.
            holder.itemView.findViewById<TextView>(R.id.tvPlatform).setPlatformStyle(tag)
            // With no tag the name shows plain; with a tag T, both the platform view and the start
            // of the name get " T " with padding spaces, then the name follows.
            if (tag.isNullOrEmpty()) {
                holder.itemView.findViewById<TextView>(R.id.tvPlatform).text = ""
                holder.itemView.findViewById<TextView>(R.id.tvName).text = bean.name
            } else {
                holder.itemView.findViewById<TextView>(R.id.tvPlatform).text = " $tag "
                holder.itemView.findViewById<TextView>(R.id.tvName)
                    .appendColorText(" $tag ", 0)
                    .append(bean.name.orEmpty())
            }
            //商品价格
            holder.itemView.findViewById<TextView>(R.id.tvPrice)
                .setSizeText("¥" + bean.price, "¥", R.dimen.sp12)
        }
    }

}
