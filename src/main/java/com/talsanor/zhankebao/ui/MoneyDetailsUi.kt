/*
 * Shows a paged list of balance records with a three-tab filter for all, income and expense.
 * onCreate wires a pull-to-refresh list to the presenter, whose load call reads the current filter
 * from getFlow. Results return through bindMonetDetails and then pullSuccess or pullError, which
 * replace or append adapter rows and end the pull state. Selecting a tab restyles its label,
 * slides the indicator under it and starts a refresh, so every tab switch reloads from the first
 * page. The tab listener is registered before the tabs are added, so selecting the first tab as it
 * is added starts the initial load.
 */
package com.talsanor.zhankebao.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.expansion.setBold
import com.base.library.fragment.BaseFm
import com.base.library.utils.CommonUtil
import com.google.android.material.tabs.TabLayout
import com.talsanor.zhankebao.bean.BalanceInfo
import com.talsanor.zhankebao.contract.MoneyDetailsContract
import com.talsanor.zhankebao.presenter.MoneyDetailsPresenter
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.mvp.base.WhiteActionBarUI
import kotlinx.android.synthetic.main.ui_money_details.*

class MoneyDetailsUi : WhiteActionBarUI(), MoneyDetailsContract.View {

    private lateinit var fms: List<BaseFm>

    private val mPresenter by lazy { MoneyDetailsPresenter() }

    companion object {
        /**
         * When context is null the safe call skips startActivity, so nothing is launched.
         */
        fun start(context: Context?) {
            val intent = Intent(context, MoneyDetailsUi::class.java)
            context?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_money_details)
        titleHelper.showTitle(true, "明细")
        titleHelper.showBack(true, 0)
        setNightStatus()
        // The view is attached before any tab selection can trigger a load through the presenter.
        mPresenter.attachView(this)
        pullView.swipeRecyclerView.layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        pullView.setPullEnable(true, true)
        // getFlow is read at each load, not captured once, so both paging and refresh use
        // whichever tab is selected at that moment.
        pullView.setPullListener { isRefresh, page ->
            mPresenter.loadMoneyDetails(isRefresh, page, getFlow())
        }
        moneyDetailsAdapter = MoneyDetailsAdapter()
        pullView.setAdapter(moneyDetailsAdapter)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                tabSelect(false, tab)
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                tabSelect(true, tab)
            }

            // Normal selections animate over 200 ms. The deferred retry below passes 0, so the
            // indicator jumps straight into place on first layout.
            private fun tabSelect(selected: Boolean, tab: TabLayout.Tab, duration: Long = 200) {
                tab.customView?.let {
                    it.isSelected = selected
                    it.findViewById<TextView>(R.id.tvTab).setBold(selected)
                    it.findViewById<TextView>(R.id.tvTab).setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        it.context.resources.getDimensionPixelSize(
                            if (selected) com.base.library.R.dimen.sp18 else com.base.library.R.dimen.sp14
                        ).toFloat()
                    )
                }
                // Unselected tabs are only restyled. Moving the indicator and reloading happen
                // only for the newly selected tab.
                if (!selected) return
                if (tabLayout.width == 0) {
                    // Retry without animation once the tab layout has been measured
                    tabLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            tabSelect(selected, tab, 0)
                            // The listener removes itself after one run, so later layouts do not
                            // move the indicator or refresh again.
                            tabLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        }
                    })
                    return
                }
                // Each tab gets an equal slice, and the indicator is centred in it. For example, a
                // width of 900 with 3 tabs gives length 300. For tab 1 with a 60 px indicator, 300
                // + 150 - 30 = 420.
                val length = tabLayout.width / tabLayout.tabCount
                tabIndicator.animate().setDuration(duration).translationX(
                    length * tab.position + length / 2f - tabIndicator.width / 2
                ).start()
                pullView.pullRefreshing(true)
            }
        })
        val tabs = mutableListOf("全部", "收入", "支出")
        for ((index, text) in tabs.withIndex()) {
            val tab = tabLayout.newTab().setCustomView(R.layout.view_tab)
            val customView = tab.customView!!
            customView.findViewById<TextView>(R.id.tvTab).text = text
            // Only index 0 is added as selected, so "全部" is the starting filter.
            tabLayout.addTab(tab, index == 0)
        }

    }

    // Maps tab position to the filter value: 1 gives "1", 2 gives "-1", and position 0 or no
    // selection (-1) gives "0".
    fun getFlow(): String {
        return when (tabLayout.selectedTabPosition) {
            1 -> "1"
            2 -> "-1"
            else -> "0"
        }
    }

    private lateinit var moneyDetailsAdapter: MoneyDetailsAdapter

    override fun bindMonetDetails(isRefresh: Boolean, data: MutableList<BalanceInfo>?) {
        // A refresh replaces all rows. A page load appends to the existing rows.
        if (isRefresh) moneyDetailsAdapter.resetNotify(data) else moneyDetailsAdapter.addNotify(data)
    }

    override fun pullSuccess(isRefresh: Boolean, moreEnable: Boolean) {
        pullView.loadFinish(isRefresh, moreEnable)
    }

    private inner class MoneyDetailsAdapter : BaseRecyclerAdapter<BalanceInfo>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_money_details, parent, false)
            return RecyclerHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: BalanceInfo) {
            holder.itemView.findViewById<TextView>(R.id.tvMsg).text = "${bean.moneyStr}"
            holder.itemView.findViewById<TextView>(R.id.tvType).text = "${bean.typeName}"
            holder.itemView.findViewById<TextView>(R.id.tvDate).text =
                CommonUtil.time(bean.createTime!!.toLong() * 1000)
        }
    }

    override fun pullError(isRefresh: Boolean, message: String?, code: Int) {
        // Only the pull state for this refresh or load-more is ended. The message and code are not
        // shown to the user.
        pullView.loadError(isRefresh)
    }
}
