/*
 * Drives three goods presenters against the test backend, with the seeded account 13800000001
 * signed in before each test. Anonymous views record what the presenters bind. Each test calls a
 * presenter and then polls with waitUntil until the recorded values match, since answers arrive on
 * other threads.
 */
package com.selnotro.zhankebao.mvp.presenter

import com.google.gson.JsonObject
import com.selnotro.zhankebao.TestBackend
import com.selnotro.zhankebao.bean.Commodity
import com.selnotro.zhankebao.bean.SaleTime
import com.selnotro.zhankebao.mvp.contract.CommodityContract
import com.selnotro.zhankebao.mvp.contract.CompeteContract
import com.selnotro.zhankebao.mvp.contract.SearchHistoryContract
import com.selnotro.zhankebao.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The goods rules that the goods screens rest on, through their presenters and the stand-in. */
@RunWith(RobolectricTestRunner::class)
class GoodsPresentersTest {

    /**
     * Collects showError messages; JUnit makes a new instance per test, so each test starts with
     * an empty list.
     */
    private val errors = mutableListOf<String>()

    @Before
    fun setUp() {
        // reset logs the app out, so signIn must follow it for each test to run logged in.
        TestBackend.reset()
        TestBackend.signIn("13800000001")
    }

    @Test
    fun goodsAreFilteredBySourceAndKeywordAndSortedByPrice() {
        var names: List<String?>? = null
        val presenter = CommodityPresenter()
        presenter.attachView(object : CommodityContract.View {
            override fun bindCommodities(isRefresh: Boolean, commodities: List<Commodity>?) {
                names = commodities?.map { it.name }
            }
        })
        // Asks for page 1 with source, sort field and order. The keyword query later reuses the
        // same presenter, and as a refresh it replaces the names.
        presenter.loadCommodities(true, 1, JsonObject().apply {
            addProperty("source", "mall")
            addProperty("orderType", "price")
            addProperty("order", 0)
        })
        // Goods taken down and goods of other platforms are left out.
        waitUntil { names == listOf("桌面收纳盒", "草莓 2斤", "赣南脐橙 5斤装", "坚果礼盒 1kg") }
        presenter.loadCommodities(true, 1, JsonObject().apply { addProperty("keyword", "杯") })
        waitUntil { names == listOf("保温杯 500ml") }
    }

    @Test
    fun flashSaleLoadsTheChosenSessionAndTakesRemindersOnlyBeforeItStarts() {
        var goods: List<Commodity>? = null
        val reminded = mutableListOf<Pair<String?, Boolean>>()
        val presenter = CompetePresenter()
        presenter.attachView(object : CompeteContract.View {
            // Returns the code of the first session with status "0"; the presenter then loads
            // goods for that session.
            override fun bindDate(date: List<SaleTime>?) = date?.firstOrNull { it.status == "0" }?.code
            override fun bindCommodity(isRefresh: Boolean, list: List<Commodity>?) { goods = list }
            override fun onRemindChange(goodsId: String?, enable: Boolean) { reminded.add(goodsId to enable) }
            override fun showError(error: String, code: Int) { errors.add(error) }
        })
        presenter.loadDate()
        waitUntil { goods?.map { it.id to it.rushBuyRemind } == listOf("y3" to false, "j1" to true) }

        // The results are compared as a set, because the two reminder requests may answer in
        // either order.
        presenter.remindChange("y3", "ss3", true)
        presenter.remindChange("j1", "ss3", false)
        waitUntil { reminded.toSet() == setOf("y3" to true, "j1" to false) }
        // For y1 in session ss2 the presenter answers with showError and not with onRemindChange.
        presenter.remindChange("y1", "ss2", true)
        waitUntil { errors == listOf("抢购已开始，无需提醒") }
    }

    @Test
    fun searchKeepsTheLatestKeywordsFirstAndSuggestsGoodsNames() {
        var history: List<String>? = null
        var keywords: List<String>? = null
        val presenter = SearchHistoryPresenter()
        presenter.attachView(object : SearchHistoryContract.View {
            override fun bindKeywordList(list: MutableList<String>?) { keywords = list }
            override fun bindHistory(list: MutableList<String>?) { history = list }
        })
        val context = RuntimeEnvironment.getApplication()
        // The new keyword is put before the seeded 耳机, so the newest comes first.
        presenter.addHistory(context, "脐橙", true)
        waitUntil { history == listOf("脐橙", "耳机") }
        presenter.loadKeywords("橙")
        waitUntil { keywords == listOf("赣南脐橙 5斤装") }
        // Clearing binds an empty list, not null.
        presenter.clearHistory(context)
        waitUntil { history == emptyList<String>() }
    }
}
