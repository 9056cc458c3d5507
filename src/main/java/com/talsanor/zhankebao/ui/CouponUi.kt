/*
 * Lists the user's coupons in a paged pull-to-refresh view, with one tab per status. The pull
 * listener reads the selected tab at every load and sends its index as the status. Selecting a tab
 * therefore only calls showLoading on the pull view, and any load after that asks for the new tab.
 * Pages arrive through bindCoupons, and pullSuccess or pullError end the pull state.
 */
package com.talsanor.zhankebao.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.utils.CommonUtil
import com.google.android.material.tabs.TabLayout
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.mvp.base.WhiteActionBarUI
import com.talsanor.zhankebao.bean.UserCoupon
import com.talsanor.zhankebao.contract.CouponContract
import com.talsanor.zhankebao.presenter.CouponPresenter
import kotlinx.android.synthetic.main.ui_coupon.*

/** My coupons by tab (usable, used, expired); a usable coupon's goods open in UserCouponsGoodsListUI. */
class CouponUi : WhiteActionBarUI(), CouponContract.View {

    private val presenter by lazy { CouponPresenter() }
    private val adapter = Adapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_coupon)
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "我的优惠券")
        setNightStatus()
        presenter.attachView(this)

        pullView.swipeRecyclerView.layoutManager = LinearLayoutManager(this)
        pullView.setAdapter(adapter)
        pullView.setEmptyHint("暂无优惠券")
        pullView.setPullEnable(true, true)
        // Tab positions 0, 1 and 2 become the status strings "0", "1" and "2", in the order the
        // tabs are added below. For example, the 已过期 tab sends "2".
        pullView.setPullListener { isRefresh, page -> presenter.loadCoupons(isRefresh, page, tabLayout.selectedTabPosition.toString()) }
        // Adding the first tab to an empty TabLayout selects it, so selectedTabPosition is 0
        // before the first load. The listener is attached afterwards, so this automatic selection
        // does not cause an extra showLoading.
        listOf("可使用", "已使用", "已过期").forEach { tabLayout.addTab(tabLayout.newTab().setText(it)) }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = pullView.showLoading()
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        pullView.showLoading()
    }

    override fun bindCoupons(isRefresh: Boolean, coupons: MutableList<UserCoupon>?) {
        // A refresh replaces the list, while a later page is appended to it.
        if (isRefresh) adapter.resetNotify(coupons) else adapter.addNotify(coupons)
    }

    override fun pullSuccess(isRefresh: Boolean, moreEnable: Boolean) {
        pullView.loadFinish(isRefresh, moreEnable)
    }

    override fun pullError(isRefresh: Boolean, message: String?, code: Int) {
        pullView.loadError(isRefresh)
    }

    // Binds each coupon into item_coupon: amount, minimum spend, name, end date, and a use button
    // for some coupons.
    private inner class Adapter : BaseRecyclerAdapter<UserCoupon>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            RecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_coupon, parent, false))

        override fun onBindViewHolder(holder: RecyclerHolder, bean: UserCoupon) {
            val view = holder.itemView
            view.findViewById<TextView>(R.id.tvMoney).text = "¥${bean.money}"
            view.findViewById<TextView>(R.id.tvRule).text = "满${bean.minMoney}元可用"
            view.findViewById<TextView>(R.id.tvName).text = bean.name
            // endTime is in seconds, so it is multiplied by 1000 to get milliseconds. A missing or
            // non-numeric value is formatted as time 0.
            view.findViewById<TextView>(R.id.tvDate).text = "有效期至 ${CommonUtil.time((bean.endTime?.toLongOrNull() ?: 0) * 1000, "yyyy-MM-dd")}"
            view.findViewById<View>(R.id.btnUse).run {
                // Only coupons whose status is "0" show the use button. Its click passes the
                // coupon's goods ids, or an empty value when they are null.
                visibility = if (bean.status == "0") View.VISIBLE else View.GONE
                setOnClickListener { UserCouponsGoodsListUI.start(this@CouponUi, bean.goodsIds.orEmpty()) }
            }
        }
    }

    companion object {
        fun start(context: Context?) {
            context?.startActivity(Intent(context, CouponUi::class.java))
        }
    }
}
