/*
 * Shows the user's shopping cart as one card per store, each with a nested list of goods, plus a
 * bottom bar for selecting goods and then either checking them out or deleting them.
 * ShopCartPresenter loads the cart into bindCommodities, and selection clicks flow through
 * StoreAdapter and GoodsAdapter into totalChange, which recomputes the bar's total and count.
 * Whether the screen is in edit mode is held only by btnConfirm.isSelected, and both the confirm
 * click and totalChange read it. Quantity changes go to the presenter first, and the local model
 * is updated only when amountSaveSuccess reports the saved amount. initViews must run before any
 * binding callback, because storeAdapter, headView and footerView are lateinit and are set there.
 */
package com.talsanor.zhankebao.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.LinearDecoration
import com.base.library.config.divider.RectDecoration
import com.base.library.expansion.setMoneyStr
import com.base.library.expansion.setSizeText
import com.base.library.fragment.BaseFm
import com.base.library.setMultipleClick
import com.base.library.utils.DisplayUtil
import com.base.library.view.TabButton
import com.classic.common.MultipleStatusView
import com.glide.GlideApp
import com.glide.loadDefault
import com.glide.loadRound
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.shihang.pulltorefresh.PullRecyclerView
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.YouMiApplication
import com.selnotro.zhankebao.bean.Commodity
import com.selnotro.zhankebao.bean.ShopCartStore
import com.selnotro.zhankebao.bean.UpgradeData
import com.selnotro.zhankebao.mvp.contract.ShopCartContract
import com.selnotro.zhankebao.mvp.presenter.ShopCartPresenter
import com.selnotro.zhankebao.ui.activity.CommodityDetailsUI
import com.selnotro.zhankebao.ui.activity.OrderConfirmUI
import com.selnotro.zhankebao.ui.activity.StoreDetailsUI

import kotlinx.android.synthetic.main.fm_shop_cart.*
import kotlinx.android.synthetic.main.item_love_cps_commodity.view.*
import kotlinx.android.synthetic.main.item_shop_cart.view.*
import kotlinx.android.synthetic.main.item_shop_cart_goods.view.*
import kotlinx.android.synthetic.main.ui_footer_shop_car.view.*

class ShoppingCarFm : BaseFm(), ShopCartContract.View {

    override val layout: Int = R.layout.fm_shop_cart

    // Runs each time this tab is selected. It refreshes the status bar style every time, but asks
    // for the cart only while no load has succeeded and the user is logged in, so once
    // bindCommodities has run, later tab switches keep the data already shown.
    override fun onSelect(index: Int, button: TabButton?) {
        setNightStatus()
        if (isSuccess) return
        if (YouMiApplication.isLogin()) {
            mPresenter.loadCommodities()
        }
    }

    private lateinit var adapter: CpsCommodityAdapter
    internal val mPresenter: ShopCartPresenter by lazy { ShopCartPresenter() }
    private var isSuccess = false//是否请求成功（请求成功之后不在请求数据）

    override fun initViews() {
        mPresenter.attachView(this)
        // Passes the inverse of btnConfirm's selected state, so each tap switches between the
        // checkout mode and the edit (delete) mode.
        btnEdit.setMultipleClick {
            editStatusChange(!btnConfirm.isSelected)
        }
        initMarginStatusBarHeight(titleLayout)

        setNightStatus()

        // Shows the checkout bar only when the list is showing content, so it stays hidden while
        // the list is loading, empty or showing an error.
        pullView.setOnViewStatusChangeListener { previousViewStatus, currentViewStatus ->
            if (currentViewStatus == MultipleStatusView.STATUS_CONTENT) {
                bottomLayout.visibility = View.VISIBLE
            } else {
                bottomLayout.visibility = View.GONE
            }
        }

        val space = DisplayUtil.dp2px(10f)
        pullView.swipeRecyclerView.setLayoutManager(LinearLayoutManager(context))
        // Adds a 10dp gap above the first store card, below the last one and between cards.
        pullView.swipeRecyclerView.addItemDecoration(LinearDecoration().setBorder(0, space, 0, space).setSize(space))
        storeAdapter = StoreAdapter()
        pullView.swipeRecyclerView.setAdapter(storeAdapter)

        headView = LayoutInflater.from(context).inflate(
            R.layout.ui_head_shop_car,
            pullView.swipeRecyclerView,
            false
        )
        pullView.swipeRecyclerView.addHeaderView(headView)

        footerView = LayoutInflater.from(context).inflate(
            R.layout.ui_footer_shop_car,
            pullView.swipeRecyclerView,
            false
        )
        pullView.swipeRecyclerView.addFooterView(footerView)

        // Lays the footer items out in a vertical grid of two staggered columns under the cart
        // list.
        footerView.footerRv.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        footerView.footerRv.addItemDecoration(RectDecoration(2f, 0f, 2f, 3f))
        adapter = CpsCommodityAdapter()
        footerView.footerRv.adapter = adapter

        // The button flips its own selected state and applies that state to every store. allSelect
        // then calls totalChange, which sets checkAll again from the data.
        checkAll.setMultipleClick {
            it.isSelected = !it.isSelected
            storeAdapter.allSelect(it.isSelected)
        }

        btnConfirm.setMultipleClick {
            // In edit mode, collects the SKU ids of every selected good across all stores and asks
            // the presenter to delete them. The list is pruned later in deleteSuccess.
            if (it.isSelected) {
                val skuIds = JsonArray()
                storeAdapter.datas?.forEach {
                    it.goods?.forEach {
                        if (it.isSelect) skuIds.add(it.goodsSkuId)
                    }
                }
                mPresenter.delete(skuIds)
            } else {
                // In checkout mode, builds one SkuOrder per selected good with its current amount.
                // If nothing is selected, nothing happens. context!! throws if the fragment is
                // detached.
                val skus = mutableListOf<OrderConfirmUI.SkuOrder>()
                storeAdapter.datas?.forEach {
                    it.goods?.forEach {
                        if (it.isSelect) skus.add(OrderConfirmUI.SkuOrder(it.goodsSkuId,it.amount))
                    }
                }
                if (skus.isNotEmpty()) OrderConfirmUI.startUI(context!!, skus, true)
            }
        }

        // Stays hidden until the status listener above reports content.
        bottomLayout.visibility = View.GONE
        pullView.showLoading(false)
        if (YouMiApplication.isLogin()) mPresenter.loadCommodities()
    }

    // Replaces the data and then clears every selection flag that came from the server data, which
    // also recomputes the totals. isSuccess is set even when commodities is null.
    override fun bindCommodities(commodities: MutableList<ShopCartStore>?) {
        storeAdapter.resetNotify(commodities)
        storeAdapter.allSelect(false)
        isSuccess = true
    }

    override fun getPullView(): PullRecyclerView? {
        return pullView
    }

    override fun bindVipDiscount(data: UpgradeData?) {

    }

    override fun deleteSuccess(skuIds: MutableList<String>?) {
        //删除
        if (storeAdapter.datas.isNullOrEmpty()) return
        if (skuIds.isNullOrEmpty()) return
        // Removes a matched id from skuIds as it matches, so each id removes at most one good, and
        // the outer loop can stop early once every id has been used.
        val contain = fun(skuId: String?): Boolean {
            skuIds?.forEach {
                if (it == skuId) {
                    skuIds.remove(it)
                    return true
                }
            }
            return false
        }
        // Walks stores and goods from the end, so removals do not shift entries not yet visited.
        // For example, with skuIds [a,b], store0 goods [a] and store1 goods [b,c]: at s=1, b is
        // removed and store1 keeps c; at s=0, a is removed and the now empty store0 is dropped.
        for (s in storeAdapter.datas!!.size - 1 downTo 0) {
            if (skuIds.isEmpty()) break
            var storeBean = storeAdapter.datas!![s]
            for (b in storeBean.goods!!.size - 1 downTo 0) {
                var good = storeBean.goods!![b]
                if (contain(good.goodsSkuId)) {
                    storeBean.goods!!.remove(good)
                }
            }
            if (storeBean.goods.isNullOrEmpty()) storeAdapter.remove(s)
        }
        storeAdapter.notifyDataSetChanged()
    }

    // Sets the saved amount on the first good whose SKU matches, then refreshes the list and
    // totals. The return inside the inline forEach leaves the whole method after the first match.
    override fun amountSaveSuccess(skuId: String?, amount: Int) {
        if (skuId.isNullOrEmpty()) return
        storeAdapter.datas?.forEach {
            it.goods?.forEach { good ->
                if (good.goodsSkuId == skuId) {
                    good.amount = amount
                    storeAdapter.notifyDataSetChanged()
                    totalChange()
                    return
                }
            }
        }
    }

    // Clears the selection on every mode switch, so goods picked for checkout are not carried into
    // delete mode, or the other way round.
    private fun editStatusChange(isEdit: Boolean) {
        btnConfirm.isSelected = isEdit
        if (isEdit) {
            btnEdit.text = "完成"
            btnConfirm.text = "删除"
            btnConfirm.setTextColor(Color.parseColor("#333333"))
            btnConfirm.setBackgroundResource(R.drawable.border_cccccc_size1)
        } else {
            btnEdit.text = "管理"
            btnConfirm.text = "去结算"
            btnConfirm.setTextColor(Color.WHITE)
            btnConfirm.setBackgroundResource(R.drawable.btn_gradient_fe5c33_radius25)
        }
        storeAdapter.allSelect(false)
    }

    // In edit mode, only the label is reset. Otherwise it sums amount times price over the
    // selected goods, counting a null price as 0. For example, 2 × "12.50" plus 1 × "3" shows
    // ¥28.00 and "去结算(2)", because shopNum counts selected lines rather than units.
    internal fun totalChange() {
        checkAll.isSelected = storeAdapter.isAllSelect()
        if (btnConfirm.isSelected) {
            checkAll.text = "全选"
        } else {
            var originalMoney = 0.0
            var shopNum = 0
            storeAdapter.datas?.forEach {
                it.goods?.forEach { it ->
                    if (it.isSelect) {
                        originalMoney += it.amount * (it.price?.toDouble() ?: 0.0)
                        shopNum++
                    }
                }
            }
            checkAll.setMoneyStr("全选  合计¥${"%.2f".format(originalMoney)}", com.base.library.R.dimen.sp18)
            btnConfirm.text = "去结算"
            if (shopNum > 0) btnConfirm.append("(${shopNum})")

            // For users who are not president, sends the selected SKU ids and amounts to the
            // presenter for a VIP discount. The request is sent even when nothing is selected.
            if (!YouMiApplication.isPresident()){
                val skuIds = JsonArray()
                storeAdapter.datas?.forEach {
                    it.goods?.forEach {
                        if (it.isSelect){
                            val jo = JsonObject()
                            jo.addProperty("skuId",it.goodsSkuId)
                            jo.addProperty("amount",it.amount)
                            skuIds.add(jo)
                        }
                    }
                }
                mPresenter.getVipDiscount(skuIds)
            }
        }
    }

    internal lateinit var storeAdapter: StoreAdapter

    // One card per store. Its goods are shown by a GoodsAdapter nested inside the card.
    internal inner class StoreAdapter : BaseRecyclerAdapter<ShopCartStore>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_shop_cart, parent, false)
            // Turns off nested scrolling on the inner list, so only the outer cart list scrolls.
            itemView.goodsRecycler.layoutManager = LinearLayoutManager(parent.context)
            itemView.goodsRecycler.isNestedScrollingEnabled = false
            // The field is overwritten for every store card created, so binding reads each card's
            // adapter from its own RecyclerView instead.
            goodsAdapter = GoodsAdapter()
            itemView.goodsRecycler.adapter = goodsAdapter
            return RecyclerHolder(itemView)
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: ShopCartStore) {
            holder.itemView.checkStoreAll.isSelected = bean.isAllSelect
            holder.itemView.tvCoupon.visibility = if (bean.haveCoupon) View.VISIBLE else View.GONE
            GlideApp.with(holder.itemView).loadDefault(
                bean.mchLogo,
                holder.itemView.ivLogo,
                R.mipmap.ic_store
            )
            holder.itemView.tvStoreName.text = bean.mchName
            (holder.itemView.goodsRecycler.adapter as GoodsAdapter).resetNotify(bean.goods)

            // Applies the inverse of the store checkbox to all of that store's goods. It then
            // refreshes the whole list, because both the store checkbox and the global checkbox
            // depend on those flags.
            holder.itemView.checkStoreAll.setMultipleClick {
                bean.allSelect(!it.isSelected)
                notifyDataSetChanged()
                totalChange()
            }

            holder.itemView.tvStoreName.setMultipleClick {
                StoreDetailsUI.startUI(holder.itemView.context, bean.mchUserId)
            }

            holder.itemView.tvCoupon.setMultipleClick {

            }
        }

        fun allSelect(enable: Boolean) {
            datas?.forEach {
                it.allSelect(enable)
            }
            notifyDataSetChanged()
            totalChange()
        }

        /**
         * Returns false at the first store not fully selected. With null or empty data it returns
         * true.
         */
        fun isAllSelect(): Boolean {
            datas?.forEach {
                if (!it.isAllSelect) {
                    return false
                }
            }
            return true
        }
    }

    internal lateinit var goodsAdapter: GoodsAdapter

    internal inner class GoodsAdapter : BaseRecyclerAdapter<ShopCartStore.ShopCartGood>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_shop_cart_goods, parent, false)
            return RecyclerHolder(itemView)
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: ShopCartStore.ShopCartGood) {
            GlideApp.with(holder.itemView).loadRound(bean.goodsPhoto, holder.itemView.ivImage)
            holder.itemView.tvGoodsName.text = bean.goodsName
            holder.itemView.tvSku.text = bean.skuName
            holder.itemView.tvPrice.setSizeText("¥${bean.price}", "¥", com.base.library.R.dimen.sp12)
            holder.itemView.tvNum.text = bean.amount.toString()
            holder.itemView.checkGoods.isSelected = bean.isSelect
            // Refreshes the outer storeAdapter rather than only this inner list, so the store
            // checkbox also reflects the change.
            holder.itemView.checkGoods.setMultipleClick {
                bean.isSelect = !bean.isSelect
                storeAdapter.notifyDataSetChanged()
                totalChange()
            }

            // Disables minus at amount 1 and plus once amount reaches stock; for example, amount 3
            // with stock 3 leaves only minus enabled. Clicks send amount ± 1 to the presenter, and
            // bean.amount itself does not change here.
            holder.itemView.btnMinus.isEnabled = bean.amount > 1
            holder.itemView.btnPlus.isEnabled = bean.amount < bean.stock
            holder.itemView.btnMinus.setMultipleClick {
                mPresenter.amountEdit(bean.goodsSkuId, bean.amount - 1)
            }
            holder.itemView.btnPlus.setMultipleClick {
                mPresenter.amountEdit(bean.goodsSkuId, bean.amount + 1)
            }

            holder.itemView.setMultipleClick {
                CommodityDetailsUI.startUI(holder.itemView.context, bean.goodsId)
            }
        }
    }

    private lateinit var headView: View
    private lateinit var footerView: View

    private inner class CpsCommodityAdapter : BaseRecyclerAdapter<Commodity>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_love_cps_commodity, parent, false)
            )
        }

        override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
            // Assigning flags replaces the paint's other flags with strike-through alone.
            holder.itemView.tvMarketPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            holder.itemView.tvSalePrice.setSizeText("¥175", "¥", com.base.library.R.dimen.sp15)
        }

        override fun getItemCount(): Int {
            return 10
        }
    }

    // Any child screen that returns RESULT_OK makes the cart show its loading view and reload.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            pullView.showLoading(false)
            mPresenter.loadCommodities()
        }
    }
}
