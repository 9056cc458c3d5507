/*
 * Shopping-cart screen that loads the cart as a list of stores, each holding its goods, and shows
 * it as nested lists: an outer store list, with one inner goods list per row. Selection lives in
 * flags on the cart beans. Each tap that changes selection refreshes the lists and calls
 * totalChange to recompute the total, the selected count and the select-all state. The selected
 * state of btnConfirm doubles as the edit-mode flag: in edit mode the button deletes the selected
 * SKUs, otherwise it opens order confirmation. For users who are not president, every recompute
 * also asks the presenter for a VIP discount, which comes back through bindVipDiscount.
 */
package com.selnotro.zhankebao.ui.activity

import android.app.Activity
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

import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.LinearDecoration
import com.base.library.expansion.appendColorText
import com.base.library.expansion.setMoneyStr
import com.base.library.expansion.setSizeText
import com.base.library.setMultipleClick
import com.base.library.utils.DisplayUtil
import com.classic.common.MultipleStatusView
import com.glide.GlideApp
import com.glide.loadDefault
import com.glide.loadRound
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.talsanor.zhankebao.ui.VipGoodsUi
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.YouMiApplication
import com.selnotro.zhankebao.bean.ShopCartStore
import com.selnotro.zhankebao.bean.UpgradeData
import com.selnotro.zhankebao.mvp.base.WhiteActionBarUI
import com.selnotro.zhankebao.mvp.contract.ShopCartContract
import com.selnotro.zhankebao.mvp.presenter.ShopCartPresenter

import kotlinx.android.synthetic.main.ui_shop_cart.*

class ShopCartUI : WhiteActionBarUI(), ShopCartContract.View {

    // The presenter is attached in onCreate before the first load, so its callbacks can reach this
    // view.
    val mPresenter by lazy { ShopCartPresenter() }
    // Assigned in onCreate before the list is wired; totalChange, the click handlers and the
    // presenter callbacks all read it.
    private lateinit var storeAdapter: StoreAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_shop_cart)
        mPresenter.attachView(this)
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "购物车")
        titleHelper.showRightText(true, "编辑")
        titleHelper.tvRight?.setTextColor(Color.parseColor("#999999"))
        titleHelper.tvRight?.setMultipleClick {
            // The edit flag is btnConfirm.isSelected, so each tap on the title's right text flips
            // between edit and checkout mode.
            editStatusChange(!btnConfirm.isSelected)
        }
        levelUpLayout.visibility = View.GONE
        // The upgrade banner and bottom bar appear only while real content is shown; during
        // loading, empty or error states both stay hidden, and the banner is never shown to a
        // president.
        pullView.setOnViewStatusChangeListener(object : MultipleStatusView.OnViewStatusChangeListener {
            override fun onChange(oldViewStatus: Int, newViewStatus: Int) {
                // status 0: content is shown
                if (newViewStatus == MultipleStatusView.STATUS_CONTENT) {
                    if (!YouMiApplication.isPresident()) {
                        levelUpLayout.visibility = View.VISIBLE
                    }
                    bottomLayout.visibility = View.VISIBLE
                } else {
                    levelUpLayout.visibility = View.GONE
                    bottomLayout.visibility = View.GONE
                }
            }
        })
        val dp10 = DisplayUtil.dp2px(10f)
        pullView.swipeRecyclerView.layoutManager = LinearLayoutManager(this)
        pullView.swipeRecyclerView.addItemDecoration(
            LinearDecoration().setBorder(0, dp10, 0, dp10).setSize(dp10)
        )
        storeAdapter = StoreAdapter()
        val emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty_shopcart, null)
        emptyView.findViewById<TextView>(R.id.btnHelloYouMi).setOnClickListener {
            HomeUI.startUI(emptyView.context, 0)
        }
        // The empty view is handed to pullView together with the adapter, and its button opens
        // HomeUI.
        pullView.setAdapter(storeAdapter, emptyView)
        checkAll.setMultipleClick {
            // The new state is pushed to every store; allSelect then calls totalChange, which
            // resets checkAll from the adapter's own isAllSelect.
            it.isSelected = !it.isSelected
            storeAdapter.allSelect(it.isSelected)
        }
        btnConfirm.setMultipleClick {
            // In edit mode the selected SKU ids are sent for deletion; rows are removed from the
            // list only later, in deleteSuccess.
            if (it.isSelected) {
                val skuIds = JsonArray()
                storeAdapter.datas?.forEach { store ->
                    store.goods?.forEach { goods ->
                        if (goods.isSelect) skuIds.add(goods.goodsSkuId)
                    }
                }
                mPresenter.delete(skuIds)
            } else {
                // In checkout mode each selected good becomes a SkuOrder with its amount, and
                // nothing opens when no good is selected.
                val goods = arrayListOf<OrderConfirmUI.SkuOrder>()
                storeAdapter.datas?.forEach { store ->
                    store.goods?.forEach { good ->
                        if (good.isSelect)
                            goods.add(OrderConfirmUI.SkuOrder(good.goodsSkuId, good.amount))
                    }
                }
                if (goods.isNotEmpty())
                    OrderConfirmUI.startUI(this, goods, true)
            }
        }
        // Both bars stay hidden, and a loading state is shown, until the status listener reports
        // content.
        levelUpLayout.visibility = View.GONE
        bottomLayout.visibility = View.GONE
        pullView.showLoading(false)
        mPresenter.loadCommodities()
        btnLevelUp.setOnClickListener { VipGoodsUi.start(this@ShopCartUI) }
    }

    override fun bindCommodities(commodities: MutableList<ShopCartStore>?) {
        // Replacing the data and then clearing all selections means every load starts with nothing
        // selected and a zero total.
        storeAdapter.resetNotify(commodities)
        storeAdapter.allSelect(false)
    }

    override fun bindVipDiscount(data: UpgradeData?) {
        if (data == null) {
            levelUpLayout.visibility = View.GONE
        } else {
            levelUpLayout.visibility = View.VISIBLE
            tvVipPrice.text = "升级vip会员仅需¥${data.upgradeMoney}，本单预计省"
            // The expected saving is appended in red after the upgrade price text.
            tvVipPrice.appendColorText("¥${data.reduceMoney}", Color.parseColor("#ff4924"))
        }
    }

    override fun getPullView() = pullView

    override fun deleteSuccess(skuIds: MutableList<String>?) {
        // Each matching id is removed from skuIds as it is found, so every id deletes at most one
        // good and the outer loop can stop once the list is empty.
        val del = fun(skuId: String?): Boolean {
            skuIds?.forEach {
                if (it == skuId) {
                    skuIds.remove(it)
                    return true
                }
            }
            return false
        }
        storeAdapter.datas?.apply {
            if (this.isEmpty()) return
            if (skuIds.isNullOrEmpty()) return
            // Stores are walked from the end, so removing one does not shift the indices still to
            // be visited: with stores [A, B, C], removing C at index 2 leaves A and B at 0 and 1.
            for (i in this.size - 1 downTo 0) {
                if (skuIds.isEmpty()) break
                val store = get(i)
                store.goods!!.apply {
                    for (si in size - 1 downTo 0) {
                        val good = get(si)
                        if (del.invoke(good.goodsSkuId))
                            this.remove(good)
                    }
                    // A store left with no goods is removed from the adapter as well.
                    if (this.isEmpty())
                        storeAdapter.remove(i)
                }
            }
            storeAdapter.notifyDataSetChanged()
        }
    }

    // Only the first good with this SKU id gets the saved amount; the list is refreshed and the
    // total recomputed, and isFind stops the store loop, since return@apply only leaves the apply
    // block.
    override fun amountSaveSuccess(skuId: String?, amount: Int) {
        if (skuId.isNullOrEmpty()) return
        storeAdapter.datas?.apply {
            var isFind = false
            for (store in this) {
                store.goods?.let {
                    it.find { good -> good.goodsSkuId == skuId }?.apply {
                        this.amount = amount
                        storeAdapter.notifyDataSetChanged()
                        totalChange()
                        isFind = true
                        return@apply
                    }
                }
                if (isFind)
                    break
            }
        }
    }

    // Edit mode shows "完成" and "删除"; checkout mode restores "编辑" and "去结算". Either way all
    // selections are cleared, which also runs totalChange.
    private fun editStatusChange(isEdit: Boolean) {
        btnConfirm.isSelected = isEdit
        if (isEdit) {
            titleHelper.showRightText(true, "完成")
            btnConfirm.text = "删除"
            btnConfirm.setTextColor(Color.parseColor("#333333"))
            btnConfirm.setBackgroundResource(R.drawable.border_cccccc_size1)
        } else {
            titleHelper.showRightText(true, "编辑")
            btnConfirm.text = "去结算"
            btnConfirm.setTextColor(Color.WHITE)
            btnConfirm.setBackgroundResource(R.drawable.btn_gradient_fe5c33_radius25)
        }
        storeAdapter.allSelect(false)
    }

    // Sums amount × price over the selected goods, with a null price counting as 0. For example, 2
    // × "19.90" plus 1 × "5" gives 44.80, shown as "全选  合计¥44.80". The button then reads "去结算(2)",
    // because the count is of selected goods and not of units.
    fun totalChange() {
        var total = 0.0
        var selectCount = 0
        // checkAll is checked when no store reports itself not fully selected, which also holds
        // when the list is empty or null.
        storeAdapter.isAllSelect.let { checkAll.isSelected = it }
        // In edit mode only the select-all state and the label are updated, and the button keeps
        // its "删除" text.
        if (btnConfirm.isSelected) {
            checkAll.text = "全选"
            return
        }
        storeAdapter.datas?.forEach { store ->
            store.goods?.forEach { good ->
                if (good.isSelect) {
                    total += good.amount * (good.price?.toDouble() ?: 0.0)
                    selectCount++
                }
            }
        }
        val price = String.format("%.2f", total)
        checkAll.setMoneyStr("全选  合计¥$price", R.dimen.sp18)
        btnConfirm.text = "去结算"
        if (selectCount > 0) {
            btnConfirm.append("($selectCount)")
        }
        if (!YouMiApplication.isPresident()) {
            // The selected skuId/amount pairs are sent on every recompute, even when the array is
            // empty; the answer arrives in bindVipDiscount.
            val goods = JsonArray()
            storeAdapter.datas?.forEach { store ->
                store.goods?.forEach { good ->
                    if (good.isSelect) {
                        val json = JsonObject()
                        json.addProperty("skuId", good.goodsSkuId)
                        json.addProperty("amount", good.amount)
                        goods.add(json)
                    }
                }
            }
            mPresenter.getVipDiscount(goods)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads the cart whenever a started screen returns RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            pullView.showLoading(false)
            mPresenter.loadCommodities()
        }
    }

    // Outer list adapter: each row shows one store and owns its own inner goods list.
    private inner class StoreAdapter : BaseRecyclerAdapter<ShopCartStore>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val inflater = LayoutInflater.from(parent.context)
            val holder = RecyclerHolder(inflater.inflate(R.layout.item_shop_cart, parent, false))
            val goodsRecycler = holder.itemView.findViewById<RecyclerView>(R.id.goodsRecycler)
            goodsRecycler.layoutManager = LinearLayoutManager(parent.context)
            // Nested scrolling is turned off so that the inner list moves with the outer one
            // instead of scrolling on its own.
            goodsRecycler.isNestedScrollingEnabled = false
            // Every new row holder overwrites this shared field, so binding reads each row's
            // adapter from its own RecyclerView instead.
            goodsAdapter = GoodsAdapter()
            goodsRecycler.adapter = goodsAdapter
            return holder
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: ShopCartStore) {
            val viewItem = holder.itemView
            val checkStoreAll = viewItem.findViewById<ImageView>(R.id.checkStoreAll)
            checkStoreAll.isSelected = bean.isAllSelect
            val tvCoupon = viewItem.findViewById<TextView>(R.id.tvCoupon)
            tvCoupon.visibility = if (bean.haveCoupon) View.VISIBLE else View.GONE
            GlideApp.with(holder.itemView).loadDefault(bean.mchLogo, viewItem.findViewById(R.id.ivLogo), R.mipmap.ic_store)
            val tvStoreName = viewItem.findViewById<TextView>(R.id.tvStoreName)
            tvStoreName.text = bean.mchName
            val goodsRecycler = viewItem.findViewById<RecyclerView>(R.id.goodsRecycler)
            (goodsRecycler.adapter as GoodsAdapter).resetNotify(bean.goods)
            checkStoreAll.setMultipleClick {
                // Toggles every good in the store through the store bean, then refreshes all rows
                // and the totals.
                bean.allSelect(!it.isSelected)
                notifyDataSetChanged()
                totalChange()
            }
            tvStoreName.setMultipleClick {
                StoreDetailsUI.startUI(holder.itemView.context, bean.mchUserId)
            }
            tvCoupon.setMultipleClick {
            }
        }

        fun allSelect(isSelect: Boolean) {
            datas?.forEach { it.allSelect(isSelect) }
            notifyDataSetChanged()
            totalChange()
        }

        /**
         * True when no store has isAllSelect false, including when datas is null or empty.
         */
        val isAllSelect: Boolean
            get() = datas?.find { !it.isAllSelect } == null

    }

    private lateinit var goodsAdapter: GoodsAdapter

    // Inner adapter for one store's goods; changes here refresh the outer adapter so that store
    // rows and totals stay in step.
    private inner class GoodsAdapter : BaseRecyclerAdapter<ShopCartStore.ShopCartGood>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val inflater = LayoutInflater.from(parent.context)
            return RecyclerHolder(inflater.inflate(R.layout.item_shop_cart_goods, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: ShopCartStore.ShopCartGood) {
            GlideApp.with(holder.itemView).loadRound(bean.goodsPhoto, holder.itemView.findViewById(R.id.ivImage))
            val tvGoodsName = holder.itemView.findViewById<TextView>(R.id.tvGoodsName)
            tvGoodsName.text = bean.goodsName
            val tvSku = holder.itemView.findViewById<TextView>(R.id.tvSku)
            tvSku.text = bean.skuName
            val tvPrice = holder.itemView.findViewById<TextView>(R.id.tvPrice)
            tvPrice.setSizeText("¥${bean.price}", "¥", R.dimen.sp12)
            val tvNum = holder.itemView.findViewById<TextView>(R.id.tvNum)
            tvNum.text = bean.amount.toString()
            val checkGoods = holder.itemView.findViewById<ImageView>(R.id.checkGoods)
            checkGoods.isSelected = bean.isSelect
            checkGoods.setMultipleClick {
                // Flips only this good's flag; refreshing the outer adapter rebinds the store rows
                // and their store check boxes.
                bean.isSelect = !bean.isSelect
                storeAdapter.notifyDataSetChanged()
                totalChange()
            }
            val btnMinus = holder.itemView.findViewById<TextView>(R.id.btnMinus)
            // Minus is disabled at 1 and plus at the stock limit. The new amount is only sent to
            // the presenter, and the shown number changes when amountSaveSuccess reports back.
            btnMinus.isEnabled = bean.amount > 1
            val btnPlus = holder.itemView.findViewById<TextView>(R.id.btnPlus)
            btnPlus.isEnabled = bean.amount < bean.stock
            btnMinus.setMultipleClick { mPresenter.amountEdit(bean.goodsSkuId, bean.amount - 1) }
            btnPlus.setMultipleClick { mPresenter.amountEdit(bean.goodsSkuId, bean.amount + 1) }
            // Tapping anywhere else on the row opens the goods details page for goodsId.
            holder.itemView.setMultipleClick {
                CommodityDetailsUI.startUI(holder.itemView.context, bean.goodsId)
            }
        }
    }
}
