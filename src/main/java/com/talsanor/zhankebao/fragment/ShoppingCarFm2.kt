/*
 * Shows the signed-in user's shopping cart as a list of stores, each holding a nested list of
 * goods, with a bottom bar that selects everything, shows a running total and either checks out or
 * deletes. The presenter loads the cart and then calls back bindCommodities, deleteSuccess or
 * amountSaveSuccess, and each callback updates the in-memory store and goods beans held by
 * storeAdapter. Selection lives on those beans. After every selection or amount change,
 * totalChange recomputes the bar from them. Whether the bar's action button is selected is the
 * edit-mode flag, and it decides whether that button deletes or checks out.
 */
package com.talsanor.zhankebao.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.base.library.setMultipleClick
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.LinearDecoration
import com.base.library.expansion.setMoneyStr
import com.base.library.expansion.setSizeText
import com.base.library.fragment.BaseFm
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
import com.selnotro.zhankebao.bean.ShopCartStore
import com.selnotro.zhankebao.bean.UpgradeData
import com.selnotro.zhankebao.mvp.contract.ShopCartContract
import com.selnotro.zhankebao.mvp.presenter.ShopCartPresenter
import com.selnotro.zhankebao.ui.activity.CommodityDetailsUI
import com.selnotro.zhankebao.ui.activity.HomeUI
import com.selnotro.zhankebao.ui.activity.OrderConfirmUI
import com.selnotro.zhankebao.ui.activity.StoreDetailsUI

/**
 * 购物车
 */
class ShoppingCarFm2 : BaseFm(), ShopCartContract.View {

    /**
     * Created lazily but attached to this view in initViews, which must run before any load so
     * results reach the callbacks below.
     */
    val mPresenter by lazy { ShopCartPresenter() }
    override val layout = R.layout.fm_shop_cart

    /**
     * Runs when this tab is picked, so a user who signed in elsewhere gets a fresh cart each time
     * the tab is shown.
     */
    override fun onSelect(index: Int, button: TabButton?) {
        setNightStatus()
        if (YouMiApplication.isLogin()) {
            mPresenter.loadCommodities()
        }
    }

    override fun initViews() {
        mPresenter.attachView(this)
        // Edit mode is kept as the selected state of btnConfirm, so the edit button toggles it by
        // negating that state.
        val btnEdit = view!!.findViewById(R.id.btnEdit) as TextView?
        btnEdit?.setMultipleClick {
            editStatusChange((view!!.findViewById(R.id.btnConfirm) as TextView).isSelected.not())
        }
        initMarginStatusBarHeight(view!!.findViewById(R.id.titleLayout) as ConstraintLayout)
        setNightStatus()
        val pullRecycler = view!!.findViewById(R.id.pullView) as PullRecyclerView
        // The bottom bar follows the list status and stays hidden while loading, empty or in
        // error.
        pullRecycler.setOnViewStatusChangeListener { oldStatus: Int, newStatus: Int ->
            // status 0: content is shown
            if (newStatus == MultipleStatusView.STATUS_CONTENT) {
                (view!!.findViewById(R.id.bottomLayout) as ConstraintLayout).visibility = View.VISIBLE
            } else {
                (view!!.findViewById(R.id.bottomLayout) as ConstraintLayout).visibility = View.GONE
            }
        }
        // 10dp converted to pixels, used both for the decoration's border and for the gap between
        // store cards.
        val size = DisplayUtil.dp2px(10F)
        (view!!.findViewById(R.id.pullView) as PullRecyclerView).swipeRecyclerView.layoutManager =
            LinearLayoutManager(context)
        (view!!.findViewById(R.id.pullView) as PullRecyclerView).swipeRecyclerView.addItemDecoration(
            LinearDecoration().setBorder(0, size, 0, size).setSize(size)
        )
        storeAdapter = StoreAdapter()
        // Inflated without a parent because the pull view shows it in place of the list when the
        // adapter has no data.
        val emptyView = LayoutInflater.from(context).inflate(R.layout.layout_empty_shopcart, null)
        emptyView.findViewById<TextView>(R.id.btnHelloYouMi).setOnClickListener {
            HomeUI.startUI(
                emptyView.context,
                0
            )
        }
        (view!!.findViewById(R.id.pullView) as PullRecyclerView).setAdapter(
            storeAdapter,
            emptyView
        )

        // Flips its own selected state and pushes it to every store, which also recomputes totals
        // through allSelect.
        val checkAll = view!!.findViewById(R.id.checkAll) as TextView
        checkAll.setMultipleClick {
            it.isSelected = it.isSelected.not()
            storeAdapter.allSelect(it.isSelected)
        }

        val btnConfirm = view!!.findViewById(R.id.btnConfirm) as TextView
        btnConfirm.setMultipleClick {
            // A selected button means edit mode, so the same button deletes in that mode and
            // checks out otherwise.
            if (it.isSelected) {
                //delete
                val jsonArray = JsonArray()
                // Collects only the sku ids of ticked goods across all stores; the local list is
                // pruned later in deleteSuccess.
                storeAdapter.datas?.forEach { store ->
                    store.goods?.forEach { good ->
                        if (good.isSelect) {
                            jsonArray.add(good.goodsSkuId)
                        }
                    }
                }
                // The rows stay on screen until the presenter confirms the delete through
                // deleteSuccess.
                mPresenter.delete(jsonArray)
            } else {
                //confirm
                val skuOrders = mutableListOf<OrderConfirmUI.SkuOrder>()
                // Each ticked good becomes one sku/amount pair, in store order and then goods
                // order.
                storeAdapter.datas?.forEach { store ->
                    store.goods?.forEach { good ->
                        if (good.isSelect) {
                            skuOrders.add(
                                OrderConfirmUI.SkuOrder(
                                    good.goodsSkuId,
                                    good.amount
                                )
                            )
                        }
                    }
                }
                // With nothing ticked the tap does nothing, so the order screen never opens with
                // an empty list.
                if (skuOrders.isNotEmpty()) {
                    OrderConfirmUI.startUI(context!!, skuOrders, true)
                }
            }
        }
        // Hidden until the first load succeeds; the status listener above shows the bar again once
        // content appears.
        view!!.findViewById<ConstraintLayout>(R.id.bottomLayout).visibility = View.GONE
        view!!.findViewById<PullRecyclerView>(R.id.pullView).showLoading(false)
        // A guest's cart loads once the tab is selected after a login.
        if (YouMiApplication.isLogin()) mPresenter.loadCommodities()
    }

    override fun getPullView(): PullRecyclerView? = view!!.findViewById(R.id.pullView)

    /**
     * Fresh data arrives with nothing ticked, and allSelect(false) refreshes the list and the
     * totals in one step.
     */
    override fun bindCommodities(commodities: MutableList<ShopCartStore>?) {
        storeAdapter.resetNotify(commodities)
        storeAdapter.allSelect(false)
        isSuccess = true
    }

    override fun bindVipDiscount(data: UpgradeData?) {
    }

    /**
     * Removes confirmed skus from the local list instead of reloading the cart, and drops any
     * store left without goods.
     */
    override fun deleteSuccess(skuIds: MutableList<String>?) {
        //解决批量删除
        //判断要删除的条件 店铺和商品  如果当前店铺没有商品了 也需要移除店铺
        if (storeAdapter.datas.isNullOrEmpty()) return
        if (skuIds.isNullOrEmpty()) return
        // Each matched id is taken out of skuIds, so the list shrinks as matches are found and the
        // outer loop can stop early. This empties the caller's list.
        val contain: (String?) -> Boolean = {
            if (skuIds.contains(it)) {
                skuIds.remove(it)
                true
            } else {
                false
            }
        }
        //遍历店铺
        for (i in storeAdapter.datas!!.size - 1 downTo 0) {
            if (skuIds.isNullOrEmpty()) {
                break
            }
            val store = storeAdapter.datas!![i]
            //遍历商品
            for (j in store.goods!!.size - 1 downTo 0) {
                val good = store.goods[j]
                if (contain(good.goodsSkuId)) {
                    store.goods.remove(good)
                }
            }
            // A store whose last good was deleted leaves the list, so no empty store card stays
            // behind.
            if (store.goods.isNullOrEmpty()) {
                storeAdapter.remove(i)
            }
        }
        storeAdapter.notifyDataSetChanged()
    }

    /**
     * Applies a quantity the server accepted; the plus and minus buttons never change the amount
     * locally.
     */
    override fun amountSaveSuccess(skuId: String?, amount: Int) {
        if (skuId.isNullOrEmpty()) return
        storeAdapter.datas?.forEach { store ->
            store.goods?.forEach { good ->
                if (good.goodsSkuId == skuId) {
                    good.amount = amount
                    storeAdapter.notifyDataSetChanged()
                    totalChange()
                    // This return exits amountSaveSuccess itself, not just the lambda, so only the
                    // first good with this sku is updated.
                    return
                }
            }
        }
    }

    private var isSuccess = false
    private var headView: View? = null
    private var footerView: View? = null
    /**
     * Assigned in initViews; every callback and adapter here reads it.
     */
    private lateinit var storeAdapter: StoreAdapter
    /**
     * Switches the labels and styling between delete and checkout modes. It clears all selection
     * because ticks made in one mode should not carry over.
     */
    private fun editStatusChange(isEdit: Boolean) {
        (view!!.findViewById(R.id.btnConfirm) as TextView).isSelected = isEdit
        if (isEdit) {
            (view!!.findViewById(R.id.btnEdit) as TextView).text = "完成"
            (view!!.findViewById(R.id.btnConfirm) as TextView).text = "删除"
            (view!!.findViewById(R.id.btnConfirm) as TextView).setTextColor(Color.parseColor("#333333"))
            (view!!.findViewById(R.id.btnConfirm) as TextView).setBackgroundResource(R.drawable.border_cccccc_size1)
        } else {
            (view!!.findViewById(R.id.btnEdit) as TextView).text = "管理"
            (view!!.findViewById(R.id.btnConfirm) as TextView).text = "去结算"
            (view!!.findViewById(R.id.btnConfirm) as TextView).setTextColor(Color.WHITE)
            (view!!.findViewById(R.id.btnConfirm) as TextView).setBackgroundResource(R.drawable.btn_gradient_fe5c33_radius25)

        }
        storeAdapter.allSelect(false)
    }

    /**
     * Holds the adapter of the most recently created store row. Binding instead reads each row's
     * own adapter from its RecyclerView.
     */
    private lateinit var goodsAdapter: GoodsAdapter
    inner class StoreAdapter : BaseRecyclerAdapter<ShopCartStore>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_shop_cart, parent, false)
            // Each store card owns a nested vertical goods list. Nested scrolling is off so only
            // the outer list scrolls.
            itemView.findViewById<RecyclerView>(R.id.goodsRecycler).layoutManager =
                LinearLayoutManager(parent.context)
            itemView.findViewById<RecyclerView>(R.id.goodsRecycler).isNestedScrollingEnabled = false
            goodsAdapter = GoodsAdapter()
            itemView.findViewById<RecyclerView>(R.id.goodsRecycler).adapter = goodsAdapter
            return RecyclerHolder(itemView)
        }

        /**
         * Rebinds the whole card, including its goods list, on every refresh; the click listeners
         * are replaced each time.
         */
        override fun onBindViewHolder(holder: RecyclerHolder, bean: ShopCartStore) {
            holder.itemView.findViewById<ImageView>(R.id.checkStoreAll).isSelected = bean.isAllSelect
            holder.itemView.findViewById<TextView>(R.id.tvCoupon).visibility =
                if (bean.haveCoupon) View.VISIBLE else View.GONE
            GlideApp.with(holder.itemView)
                .loadDefault(bean.mchLogo, holder.itemView.findViewById(R.id.ivLogo), R.mipmap.ic_store)
            holder.itemView.findViewById<TextView>(R.id.tvStoreName).text = bean.mchName
            ((holder.itemView.findViewById(R.id.goodsRecycler) as RecyclerView).adapter as GoodsAdapter)
                .resetNotify(bean.goods)
            holder.itemView.findViewById<ImageView>(R.id.checkStoreAll).setMultipleClick {
                // Uses the checkbox's current view state, which was just set from
                // bean.isAllSelect, so a tap sets the opposite for every good in the store.
                bean.allSelect(it.isSelected.not())
                notifyDataSetChanged()
                totalChange()
            }
            holder.itemView.findViewById<TextView>(R.id.tvStoreName).setMultipleClick {
                StoreDetailsUI.startUI(holder.itemView.context, bean.mchUserId)
            }
            holder.itemView.findViewById<TextView>(R.id.tvCoupon).setMultipleClick {
            }
        }

        /**
         * 全选  不全选
         */
        fun allSelect(enable: Boolean) {
            // Applies the same flag to every store, then refreshes rows and totals once.
            datas?.forEach {
                it.allSelect(enable)
            }
            notifyDataSetChanged()
            totalChange()
        }

        /**
         * Returns false at the first store that is not fully selected. With no stores, or null
         * data, it returns true.
         */
        fun isAllSelect(): Boolean {
            datas?.forEach {
                if (!it.isAllSelect) return false
            }
            return true
        }
    }

    inner class GoodsAdapter : BaseRecyclerAdapter<ShopCartStore.ShopCartGood>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_shop_cart_goods, parent, false)
            return RecyclerHolder(itemView)
        }

        /**
         * Reads the price, amount and selection straight from the bean, so a full refresh of
         * storeAdapter redraws every good.
         */
        override fun onBindViewHolder(holder: RecyclerHolder, bean: ShopCartStore.ShopCartGood) {
            GlideApp.with(holder.itemView).loadRound(bean.goodsPhoto, holder.itemView.findViewById(R.id.ivImage))
            holder.itemView.findViewById<TextView>(R.id.tvGoodsName).text = bean.goodsName
            holder.itemView.findViewById<TextView>(R.id.tvSku).text = bean.skuName
            holder.itemView.findViewById<TextView>(R.id.tvPrice).setSizeText(
                "¥" + bean.price,
                "¥",
                com.base.library.R.dimen.sp12
            )
            holder.itemView.findViewById<TextView>(R.id.tvNum).text = bean.amount.toString()
            holder.itemView.findViewById<ImageView>(R.id.checkGoods).isSelected = bean.isSelect
            holder.itemView.findViewById<ImageView>(R.id.checkGoods).setMultipleClick {
                bean.isSelect = bean.isSelect.not()
                // Refreshes the outer adapter, not this one, so the store checkbox is rebound
                // together with the goods.
                storeAdapter.notifyDataSetChanged()
                totalChange()
            }
            // Minus is disabled at 1 and plus at stock. For example, an amount of 5 with stock 5
            // leaves only minus enabled.
            holder.itemView.findViewById<TextView>(R.id.btnMinus).isEnabled = bean.amount > 1
            holder.itemView.findViewById<TextView>(R.id.btnPlus).isEnabled = bean.amount < bean.stock
            holder.itemView.findViewById<TextView>(R.id.btnMinus).setMultipleClick {
                // Asks the presenter for the new amount; the displayed number changes only after
                // amountSaveSuccess.
                mPresenter.amountEdit(bean.goodsSkuId, bean.amount - 1)
            }
            holder.itemView.findViewById<TextView>(R.id.btnPlus).setMultipleClick {
                mPresenter.amountEdit(bean.goodsSkuId, bean.amount + 1)
            }
            holder.itemView.setMultipleClick {
                CommodityDetailsUI.startUI(holder.itemView.context, bean.goodsId)
            }
        }
    }

    /**
     * Recomputes the bottom bar from the beans: the check-all state, the total text, the checkout
     * count and a VIP discount request.
     */
    fun totalChange() {
        (view!!.findViewById(R.id.checkAll) as TextView).isSelected =
            storeAdapter.isAllSelect()
        // In edit mode no total is shown, and the early return also skips the discount request.
        if ((view!!.findViewById(R.id.btnConfirm) as TextView).isSelected) {
            (view!!.findViewById(R.id.checkAll) as TextView).text = "全选"
            return
        } else {
            // Counts ticked lines, not units. Two ticked lines with amounts 3 and 2 at 9.9 and 5.0
            // give a count of 2 and a total of 3×9.9 + 2×5.0 = 39.70.
            var totalCount = 0 //总数量
            var totalPrice = 0.00
            storeAdapter.datas?.forEach { store ->
                store.goods?.forEach { good ->
                    if (good.isSelect) {
                        totalCount += 1
                        // A null price adds nothing to the total.
                        totalPrice += good.amount * (good.price?.toDouble() ?: 0.0)
                    }
                }
            }
            (view!!.findViewById(R.id.checkAll) as TextView).setMoneyStr(
                "全选" + "  " + "合计¥${String.format(
                    "%.2f",
                    totalPrice
                )}", com.base.library.R.dimen.sp18
            )
            (view!!.findViewById(R.id.btnConfirm) as TextView).text = "去结算"
            // The button reads plain checkout text when nothing is ticked, and the count is
            // appended only when it is above zero.
            if (totalCount > 0) {
                (view!!.findViewById(R.id.btnConfirm) as TextView).append("($totalCount)")
            }
        }
        // Users for whom isPresident() is false send the ticked sku/amount list for a VIP
        // discount. The reply arrives in bindVipDiscount, which leaves the screen unchanged.
        if (!YouMiApplication.isPresident()) {
            val skuList = JsonArray()
            storeAdapter.datas?.forEach { store ->
                store.goods?.forEach { good ->
                    if (good.isSelect) {
                        val sku = JsonObject()
                        sku.addProperty("skuId", good.goodsSkuId)
                        sku.addProperty("amount", good.amount)
                        skuList.add(sku)
                    }
                }
            }
            mPresenter.getVipDiscount(skuList)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any screen started from here that returns OK triggers a full reload with the loading
        // state shown.
        if (resultCode == Activity.RESULT_OK) {
            view!!.findViewById<PullRecyclerView>(R.id.pullView).showLoading(false)
            mPresenter.loadCommodities()
        }
    }
}
