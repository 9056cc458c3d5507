/*
 * Shows one commodity's details across three pages (goods, a web detail page and evaluations),
 * held in a ViewPager that is kept in step with a TabLayout and a separately drawn indicator.
 * onCreate builds the pages and tabs, attaches every presenter and requests the details.
 * bindDetails then hands the result to each page and wires the bottom bar, collect, remind, share
 * and customer-service actions. setScrollY fades the title bar using the back button's background
 * alpha. One SkuDialog is created on first demand and reused afterwards.
 */
package com.selnotro.zhankebao.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager

import com.base.library.copyText
import com.base.library.adapter.SupportFragmentAdapter
import com.base.library.expansion.setBold
import com.base.library.expansion.setSizeText
import com.base.library.fragment.BaseFm
import com.base.library.setMultipleClick
import com.base.library.ui.FullUI
import com.google.android.material.tabs.TabLayout
import com.talsanor.zhankebao.bean.NewIosers
import com.talsanor.zhankebao.contract.NewIosersContract
import com.talsanor.zhankebao.dialog.KeFuDialog
import com.talsanor.zhankebao.presenter.NewIosersPresenter
import com.talsanor.zhankebao.ui.CommunityOrderConfirmUI
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.bean.Commodity
import com.selnotro.zhankebao.bean.CommodityDetailsData
import com.selnotro.zhankebao.bean.SaleTime
import com.selnotro.zhankebao.bean.ShareInfo
import com.selnotro.zhankebao.config.checkLoginClick
import com.selnotro.zhankebao.mvp.contract.CollectContract
import com.selnotro.zhankebao.mvp.contract.CommodityDetailsContract
import com.selnotro.zhankebao.mvp.contract.CompeteContract
import com.selnotro.zhankebao.mvp.contract.ShareInfoContract
import com.selnotro.zhankebao.mvp.presenter.CollectPresenter
import com.selnotro.zhankebao.mvp.presenter.CommodityDetailsPresenter
import com.selnotro.zhankebao.mvp.presenter.CompetePresenter
import com.selnotro.zhankebao.mvp.presenter.ShareInfoPresenter
import com.selnotro.zhankebao.ui.dialog.SkuDialog
import com.selnotro.zhankebao.ui.fragment.CommodityDetailsEvaluateFm
import com.selnotro.zhankebao.ui.fragment.CommodityDetailsPagerFm
import com.selnotro.zhankebao.ui.fragment.CommodityDetailsWebFm
import kotlinx.android.synthetic.main.ui_commodity_details.*

class CommodityDetailsUI : FullUI(), CommodityDetailsContract.View, CollectContract.View, ShareInfoContract.View, CompeteContract.View, NewIosersContract.View {

    // Presenters are created lazily and attached in onCreate before the details request, so their
    // callbacks always reach this view.
    val mPresenter by lazy { CommodityDetailsPresenter() }
    private val collectPresenter by lazy { CollectPresenter() }
    val sharePresenter by lazy { ShareInfoPresenter() }
    val competePresenter by lazy { CompetePresenter() }
    // The order of this list must match the tab order (goods, details, evaluate), because the tab
    // listener indexes it by tab.position.
    private val fms: MutableList<BaseFm> = mutableListOf()
    // Stays null until the buy or VIP button is first clicked; after that the same dialog is
    // reused.
    var skuDialog: SkuDialog? = null

    companion object {
        /**
         * The id travels as the "ID" extra that onCreate reads; a context that is not an Activity
         * needs FLAG_ACTIVITY_NEW_TASK to start an activity.
         */
        fun startUI(context: Context, id: String?) {
            context.startActivity(Intent(context, CommodityDetailsUI::class.java).apply {
                putExtra("ID", id)
                if (context !is Activity) flags = Intent.FLAG_ACTIVITY_NEW_TASK
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_commodity_details)
        setNightStatus()
        initStatusBarHeight(titleLayout)
        // Runs once, after the title bar is first measured, applying its height without storing it
        // in moveY; removing the listener stops it from running on every layout pass.
        titleLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                setScrollY(titleLayout.measuredHeight, false)
                titleLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }

        })
        // Paging is disabled and the plain title is shown until details arrive; bindDetails turns
        // sliding back on.
        setEnableSlide(false)
        mPresenter.attachView(this)
        collectPresenter.attachView(this)
        sharePresenter.attachView(this)
        competePresenter.attachView(this)
        weChatPresenter.attachView(this)

        fms.add(CommodityDetailsPagerFm())
        fms.add(CommodityDetailsWebFm().setUrl(null))
        fms.add(CommodityDetailsEvaluateFm())
        viewPager.adapter = SupportFragmentAdapter(supportFragmentManager, fms)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Lets the page react to becoming visible before the tab styling and title fade
                // are updated.
                fms.get(tab.position).onSelect(tab.position, null)
                tabSelect(true, tab)
                // The goods page restores the last offset its scrolling reported; the other pages
                // use the full title height.
                setScrollY(
                        if (tab.position == 0) moveY
                        else titleLayout.measuredHeight,
                        false
                )
                // onPageSelected selects the tab again, so this guard stops the pager and the tabs
                // from feeding each other.
                if (tab.position == viewPager.currentItem) return
                viewPager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                fms.get(tab.position).onUnSelect(tab.position, null)
                tabSelect(false, tab)
            }

            override fun onTabReselected(tab: TabLayout.Tab) = Unit

            private fun tabSelect(selected: Boolean, tab: TabLayout.Tab) {
                tab.customView?.apply {
                    this.isSelected = selected

                    val tvTab = this.findViewById<TextView>(R.id.tvTab)
                    tvTab.setBold(selected)
                    // The dimensions are read in pixels and set with COMPLEX_UNIT_PX, giving sp17
                    // when selected and sp13 otherwise.
                    tvTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.context.resources.getDimensionPixelSize(if (selected) R.dimen.sp17 else R.dimen.sp13).toFloat())
                }
            }
        })

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // With no tabs there is no width to divide, so the indicator is left where it is.
                if (tabLayout.tabCount == 0) return
                // Before layout the width is 0, so the call is repeated once the tabs have been
                // measured.
                if (tabLayout.width == 0) {
                    tabLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            onPageScrolled(position, positionOffset, positionOffsetPixels)
                            tabLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        }
                    })
                    return
                }
                // Each tab gets an equal slot, and the indicator is centred in it. For example,
                // with width 900, 3 tabs, position 1, offset 0.5 and an indicator 60 wide: w=300,
                // so 300+150-30+150=570.
                val w = tabLayout.width / tabLayout.tabCount
                tabIndicator.translationX = position * w + w / 2 - tabIndicator.width / 2 + (w * positionOffset)
            }

            override fun onPageSelected(position: Int) {
                tabLayout.getTabAt(position)?.select()
            }

        })

        // TabLayout auto-selects the first tab added, so only index 0 sets the pager's current
        // item here.
        for (p in listOf("商品", "详情", "评价").withIndex()) {
            val tab = tabLayout.newTab().setCustomView(R.layout.view_tab)
            tab.customView!!.findViewById<TextView>(R.id.tvTab).text = p.value
            tab.customView!!.findViewById<TextView>(R.id.tvTab).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.sp13).toFloat())
            tabLayout.addTab(tab)
            if (tab.isSelected) viewPager.currentItem = p.index
        }

        btnBack.setMultipleClick { finish() }
        // The bottom bar stays hidden until bindDetails shows it.
        findViewById<ConstraintLayout>(R.id.bottomLayout).visibility = View.GONE
        // The id may be null if the extra was never set; the presenter receives it unchanged.
        mPresenter.loadDetails(intent.getStringExtra("ID"))
    }

    // Returns 0 before the first layout.
    fun getTitleHeight(): Int {
        return titleLayout.height
    }

    // Switches between the plain title and the tab row, and enables or disables swiping in step.
    fun setEnableSlide(enable: Boolean) {
        if (enable) {
            tvTitle.visibility = View.GONE
            tabParent.visibility = View.VISIBLE
        } else {
            tvTitle.visibility = View.VISIBLE
            tabParent.visibility = View.GONE
        }
        viewPager.setEnableSlide(enable)
    }

    // Index 2 is the evaluate page; onPageSelected then selects the matching tab.
    fun scrollToEvaluate() {
        viewPager.currentItem = 2
    }

    // Last offset reported with scrolling=true; it is reused when the goods tab is reselected.
    private var moveY = 0
    // The title background becomes more opaque as the back button's background fades. For example,
    // bgAlpha 55 gives a title alpha of 200 and a tab alpha of about 0.78.
    fun setScrollY(y: Int, scrolling: Boolean) {
        if (scrolling) moveY = y
        btnBack.setScrollY(titleLayout.height, y)
        btnShare.setScrollY(titleLayout.height, y)
        titleLayout.background.alpha = 255 - btnBack.bgAlpha()
        tabParent.alpha = titleLayout.background.alpha * 1f / 255
    }

    @SuppressLint("SetTextI18n")
    override fun bindDetails(details: CommodityDetailsData?) {
        // details may be null, so every read below is null-safe.
        bottomLayout.visibility = View.VISIBLE
        setEnableSlide(true)
        // Resets the stored offset to the top of the goods page.
        setScrollY(0, true)

        // Dispatch is by fragment type, so the list order does not matter here.
        fms.forEach { f ->
            when (f) {
                is CommodityDetailsPagerFm -> f.setDetails(details)
                is CommodityDetailsWebFm -> f.setUrl(details?.info?.details)
                is CommodityDetailsEvaluateFm -> f.setId(details?.info?.id)
            }
        }

        details?.info?.let {info->
            tvShareProfit.checkLoginClick { sharePresenter.getCommodityShareInfo(this, info.id, info.photo, info.name) }
            btnShare.checkLoginClick { sharePresenter.getCommodityShareInfo(this, info.id, info.photo, info.name) }

            // The snap-up bar appears only for rush-buy goods whose rushBuyStatus is "0".
            snapUpLayout.visibility = if (info.rushBuy && info.rushBuyStatus == "0") View.VISIBLE else View.GONE
            tvSnapUp.text = info.startTimeStr
            btnSnapUp.text = if (info.rushBuyRemind) "取消" else "提醒我"
            btnSnapUp.isSelected = info.rushBuyRemind
            btnSnapUp.setMultipleClick {
                // Asks for the opposite of the current state; onRemindChange then updates the
                // label and the selection.
                competePresenter.remindChange(info.id, info.timeCode, !btnSnapUp.isSelected)
            }
        }

        val commodity = Commodity().apply {
            id = details?.info?.id
            shopId = details?.info?.userId
            photo = details?.info?.photo
            source = details?.info?.source
            name = details?.info?.name
            price = details?.info?.price
            gainMoney = details?.info?.gainMoney

            details?.coupons?.let {
                if (it.isEmpty()) return@let
                couponMoney = it[0].couponName
            }
        }

        // Forwards to btnService so both buttons share its login check.
        btnService1.setMultipleClick {
            btnService.callOnClick()
        }
        btnService.checkLoginClick { weChatPresenter.loadData() }

        // A null haveCollection counts as not collected.
        btnCollect.isSelected = details?.haveCollection ?: false
        // Requests the toggled state; collectSuccess applies the result once the call completes.
        btnCollect.checkLoginClick { collectPresenter.collect("3", details?.info?.id, !btnCollect.isSelected) }

        btnShopCart.checkLoginClick { openUI(ShopCartUI::class.java) }

        val economizeMoney: Double = details?.info?.economizeMoney.run {
            if (isNullOrEmpty()) return@run 0.0
            return@run toDouble()
        }

        // The second argument is the part of the text that is given the sp12 size.
        tvShareProfit.setSizeText("分享赚\n¥${details?.info?.gainMoney}", "¥${details?.info?.gainMoney}", R.dimen.sp12)
        tvBuyProfit.setSizeText("购买省\n¥${economizeMoney}", "¥${economizeMoney}", R.dimen.sp12)
        tvBuyProfit.setMultipleClick {
            // The callback captures details from this bind. "Buy" opens order confirmation for one
            // SKU line; any other type adds it to the cart.
            if (skuDialog == null) {
                skuDialog = SkuDialog(this@CommodityDetailsUI, details) { type, count, sku ->
                    if (type == "Buy") {
                        OrderConfirmUI.startUI(
                                this@CommodityDetailsUI,
                                mutableListOf(OrderConfirmUI.SkuOrder(sku.id, count))
                        )
                    } else {
                        mPresenter.addShopCart(details?.info?.id, sku.id, count)
                    }
                }
            }
            // The same dialog field also serves btnOpenVip, so whichever button is clicked first
            // decides which callback the dialog keeps.
            skuDialog!!.show()
        }

        btnOpenVip.setMultipleClick {
            if (skuDialog == null) {
                skuDialog = SkuDialog(this@CommodityDetailsUI, details) { type, count, sku ->
                    if (type == "Buy") {
                        CommunityOrderConfirmUI.startUI(
                                this@CommodityDetailsUI,
                                mutableListOf(CommunityOrderConfirmUI.SkuOrder(sku.id, count)),
                                true
                        )
                    }
                }.hintBtnShopCart()
            }
            skuDialog!!.show()
        }

        // "upgift" goods swap the normal bottom bar for the VIP one.
        if ("upgift" == details?.info?.source) {
            vipBottomLayout.visibility = View.VISIBLE
            bottomLayout.visibility = View.GONE
        } else {
            vipBottomLayout.visibility = View.GONE
            bottomLayout.visibility = View.VISIBLE
        }

        // Status "2" shows tvGoodsDown and disables the share and buy actions, greying the share
        // text.
        if ("2" == details?.info?.status) {
            tvGoodsDown.visibility = View.VISIBLE
            tvShareProfit.isEnabled = false
            tvBuyProfit.isEnabled = false
            tvShareProfit.setTextColor(Color.parseColor("#aaaaaa"))
        } else {
            tvGoodsDown.visibility = View.GONE
            tvShareProfit.isEnabled = true
            tvBuyProfit.isEnabled = true
            tvShareProfit.setTextColor(Color.parseColor("#111111"))
        }
    }

    // Shows a success message and sets the button state from the server-confirmed value.
    override fun collectSuccess(collection: Boolean, type: String, id: String?) {
        showSuccess(if (collection) "收藏成功" else "取消收藏")
        btnCollect.isSelected = collection
    }

    override fun onRemindChange(goodsId: String?, enable: Boolean) {
        btnSnapUp.text = if (enable) "取消" else "提醒我"
        btnSnapUp.isSelected = enable
    }

    override fun bindCommodity(isRefresh: Boolean, list: List<Commodity>?) = Unit

    // Reuses the buy button's click path, so the same lazily created dialog is shown.
    fun showSkuDialog() {
        tvBuyProfit.callOnClick()
    }

    override fun bindDate(date: List<SaleTime>?): String? = null

    // Several implemented interfaces can declare the same default member, so this one picks
    // ShareInfoContract.View's implementation explicitly.
    override fun del(id: String) = super<ShareInfoContract.View>.del(id)

    override fun showShareDialog(info: ShareInfo, title: String?, content: String?) = super<ShareInfoContract.View>.showShareDialog(info, title, content)

    // Lazy, so using it in onCreate above this declaration still works.
    private val weChatPresenter by lazy { NewIosersPresenter() }
    // The dialog's action copies the contact string; a null string is shown as an empty one.
    override fun bindData(data: NewIosers) {
        val keFuWeChatDialog = KeFuDialog(this) {
            copyText(data.qqorweixinStr)
        }
        keFuWeChatDialog.show(data.qqorweixinStr ?: "")
    }
}
