/*
 * Loads the store figures through StoreDataPresenter and writes them into seven text views in
 * bindData. Order counts and team size are converted with toString, while income values are shown
 * exactly as they arrive.
 */
package com.talsanor.zhankebao.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.mvp.base.WhiteActionBarUI
import com.talsanor.zhankebao.bean.StoreData
import com.talsanor.zhankebao.contract.StoreDataContract
import com.talsanor.zhankebao.presenter.StoreDataPresenter
import kotlinx.android.synthetic.main.ui_store_data.*

/** 快店管理: the store's figures, orders and income today, this month and in all, and the team's size. */
class StoreDataUi : WhiteActionBarUI(), StoreDataContract.View {

    private val presenter by lazy { StoreDataPresenter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_store_data)
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "快店管理")
        setNightStatus()
        presenter.attachView(this)
        // The presenter is attached before loading so its answer can reach bindData. The data is
        // loaded only here, so the figures are those at the time the screen opened.
        presenter.loadData()
    }

    override fun bindData(data: StoreData) {
        tvTodayOrder.text = data.todayOrderNum.toString()
        tvTodayIncome.text = data.todayIncome
        tvMonthOrder.text = data.monthOrderNum.toString()
        tvMonthIncome.text = data.monthIncome
        tvTotalOrder.text = data.totalOrderNum.toString()
        tvTotalIncome.text = data.totalIncome
        tvTeam.text = data.teamNum.toString()
    }

    companion object {
        fun start(context: Context?) {
            context?.startActivity(Intent(context, StoreDataUi::class.java))
        }
    }
}
