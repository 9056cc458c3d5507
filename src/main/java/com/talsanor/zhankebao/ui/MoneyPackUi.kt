/*
 * Shows a balance screen whose data is loaded by the presenter for one of four periods, chosen by
 * tabs, and an optional type, chosen in a dialog. onCreate wires up the fading title bar, the tabs
 * and pull-to-refresh, then requests the first load. Selecting a tab restyles it, slides the
 * indicator under it and starts a refresh. The refresh listener calls loadInfo with the tab
 * position plus one and the dialog's selected type. The presenter answers through bindInfo,
 * bindTypeInfo and pullSuccess or pullError, which fill the views and end the refresh.
 */
package com.talsanor.zhankebao.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.ViewTreeObserver
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.base.library.expansion.setBold
import com.base.library.ui.FullUI
import com.base.library.utils.DisplayUtil
import com.google.android.material.tabs.TabLayout
import com.talsanor.zhankebao.bean.Balance
import com.talsanor.zhankebao.bean.BalanceSummary
import com.talsanor.zhankebao.bean.CancelType
import com.talsanor.zhankebao.contract.MoneyPackContract
import com.talsanor.zhankebao.dialog.MoneyPackDialog
import com.talsanor.zhankebao.presenter.MoneyPackPresenter
import com.selnotro.zhankebao.R
import com.yanzhenjie.recyclerview.swipe.view.SwipeRefreshLayout
import kotlinx.android.synthetic.main.ui_money_pack.*

class MoneyPackUi : FullUI(), MoneyPackContract.View {

    // Lazy, so the presenter is created in onCreate, where attachView runs before any load is
    // requested.
    private val mPresenter by lazy { MoneyPackPresenter() }
    // Created on the first tap of btnType; while it is null, refreshes pass a null type.
    private var moneyPackDialog: MoneyPackDialog? = null
    // Set only in loadTypeSuccess; until then, tapping btnType requests the type list instead of
    // showing the dialog.
    private var isLoad = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_money_pack)
        setNightStatus()
        mPresenter.attachView(this)
        initStatusBarHeight(titleLayout)
        initStatusBarHeight(top_view)

        refreshLayout.setColorSchemeResources(R.color.colorAccent)
        refreshLayout.setProgressViewEndTarget(false, DisplayUtil.dp2px(150f))
        // Starts fully transparent so the scroll listener below can raise it.
        titleLayout.background.alpha = 0
        // Fade the title bar background in as the content scrolls
        scrollView.setOnScrollChangeListener { _: NestedScrollView?, _: Int, scrollY: Int, _: Int, _: Int ->
            if (titleLayout.height == 0) return@setOnScrollChangeListener
            // Alpha grows with scroll up to one title height, for example 40 px of a 100 px title
            // gives 0.4 × 255 = 102, and any scroll at or beyond 100 px gives 255.
            titleLayout.background.alpha =
                ((Math.min(scrollY, titleLayout.height).toFloat() / titleLayout.height) * 255).toInt()
        }
        back.setOnClickListener { finish() }

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {}

            override fun onTabUnselected(tab: TabLayout.Tab) {
                tabSelect(false, tab)
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                tabSelect(true, tab)
            }

            // The 200 ms default animates the indicator, while the layout retry passes 0 so the
            // indicator jumps into place.
            private fun tabSelect(selected: Boolean, tab: TabLayout.Tab, duration: Long = 200) {
                tab.customView?.let { view ->
                    view.isSelected = selected
                    view.findViewById<TextView>(R.id.tvTab).setBold(selected)
                    view.findViewById<TextView>(R.id.tvTab).setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        view.context.resources.getDimensionPixelSize(if (selected) R.dimen.sp18 else R.dimen.sp14)
                            .toFloat()
                    )
                }
                if (selected) {
                    // Not laid out yet: retry without animation once the tab layout has a width
                    if (tabLayout.width == 0) {
                        tabLayout.viewTreeObserver.addOnGlobalLayoutListener(object :
                            ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                tabSelect(selected, tab, 0)
                                tabLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            }
                        })
                        return
                    }
                    // Tabs share the width equally and the indicator is centred on one, for
                    // example width 1000 with 4 tabs gives 250, so tab 2 with a 40 px indicator
                    // gives 500 + 125 - 20 = 605.
                    val width = tabLayout.width / tabLayout.tabCount
                    tabIndicator.animate().setDuration(duration)
                        .translationX(tab.position * width + width / 2f - tabIndicator.width / 2)
                        .start()
                    // Every selection reloads, so switching the period refreshes the data.
                    refreshLayout.pullRefreshing(true, true)
                }
            }
        })
        // Only the first tab is added as selected, and each tab's index plus one is the period
        // code sent to the presenter ("1" to "4").
        listOf("今日", "昨日", "本月", "上月").forEachIndexed { index, title ->
            tabLayout.addTab(
                tabLayout.newTab().setCustomView(R.layout.view_tab)
                    .also { tab ->
                        tab.customView!!.findViewById<TextView>(R.id.tvTab).text = title
                    },
                index == 0
            )
        }

        // The first request uses period "1", which matches the first tab, and an empty type.
        mPresenter.loadInfo(false, true, "1", "")
        refreshLayout.setOnRefreshListener {
            // Reads the period from the current tab and the type from the dialog at the moment of
            // refresh.
            mPresenter.loadInfo(
                true,
                false, (tabLayout.selectedTabPosition + 1).toString(),
                moneyPackDialog?.singleSelect?.value
            )

        }

        tv_more.setOnClickListener {
           MoneyDetailsUi.start(this)
        }
        btn_coins_switch.setOnClickListener {
            CashedUi.start(this)
        }
        btnType.setOnClickListener {
            showMoneyPackType()
        }
    }

    private fun showMoneyPackType() {
        if (moneyPackDialog == null) {
            // The callback relabels the button with the chosen item and refreshes with the new
            // type.
            moneyPackDialog = MoneyPackDialog(this) {
                btnType.text = it.text
                refreshLayout.pullRefreshing(true, true)
            }
        }
        if (!isLoad) {
            // The first tap only fetches types, and the dialog opens in loadTypeSuccess once they
            // arrive.
            mPresenter.loadType()
            return
        }
        moneyPackDialog!!.show()
    }

    override fun bindInfo(money: Balance?) {
        tvMoneyNum.text = "¥${money?.balance}"
        day_tvMoneyNum.text=money?.totalBalance
        day_Acquire_num.text=money?.canWithdrawal
        day_Acquire_num_1.text=money?.unsettled

    }

    // Both results only end the refresh indicator, with a success or failure flag, and ignore
    // their other arguments.
    override fun pullSuccess(isRefresh: Boolean, moreEnable: Boolean) {
        refreshLayout.setRefreshResult(true)
    }

    override fun pullError(isRefresh: Boolean, message: String?, code: Int) {
        refreshLayout.setRefreshResult(false)
    }

    override fun loadTypeSuccess(type: MutableList<CancelType>?) {
        // After this, later taps open the dialog directly without reloading types.
        isLoad = true
        moneyPackDialog?.show(type!!)
    }

    override fun bindTypeInfo(balanceSummary: BalanceSummary?) {
        tv_num.text="结算收入："+balanceSummary?.income

        tv1.text=balanceSummary?.myOrderNum.toString()
        tv2.text=balanceSummary?.myOrderYjIncome.toString()

        tv3.text=balanceSummary?.teamOrderNum.toString()
        tv4.text=balanceSummary?.teamOrderYjIncome.toString()

    }

    companion object {
        fun start(context: Context?) {
            Intent(context, MoneyPackUi::class.java).run {
                // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an
                // activity.
                if (context !is Activity) {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                context?.startActivity(this)
            }
        }
    }
}
