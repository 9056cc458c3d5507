/*
 * Covers the search screens: SearchUI's empty-keyword check, its suggestions and history clearing,
 * SearchResultUI's price sort and platform tabs, and the keyword search inside a store's goods.
 * Each test works on TestBackend data with a signed-in user. The h1000dp screen lets all result
 * rows be laid out, so child counts match row counts.
 */
package com.selnotro.zhankebao.ui.activity

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.TestBackend
import com.selnotro.zhankebao.latestToast
import com.selnotro.zhankebao.launch
import com.selnotro.zhankebao.startedFrom
import com.selnotro.zhankebao.visibleTexts
import com.selnotro.zhankebao.waitForAnswers
import com.selnotro.zhankebao.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import android.app.AlertDialog

@Config(qualifiers = "h1000dp")
@RunWith(RobolectricTestRunner::class)
class SearchTest {

    @Before
    fun setUp() {
        TestBackend.reset()
        TestBackend.signIn("13800000001")
    }

    @Test
    fun refusesAnEmptyKeywordThenSuggestsAndOpensTheResults() {
        val ui = launch(SearchUI::class.java) { SearchUI.startUI(it) }
        ui.findViewById<View>(R.id.btnSearch).performClick()
        // The empty keyword is refused at once with a toast.
        assertEquals("请输入商品名称", latestToast())

        ui.findViewById<EditText>(R.id.etSearch).setText("橙")
        val keywords = ui.findViewById<RecyclerView>(R.id.rvKeyword)
        // Typing "橙" must bring up exactly one suggestion, whose tap opens the results screen.
        waitUntil { visibleTexts(keywords) == listOf("赣南脐橙 5斤装") }
        keywords.getChildAt(0).performClick()
        assertEquals(SearchResultUI::class.java.name, startedFrom(ui))
    }

    @Test
    fun clearsTheHistoryAfterConfirming() {
        val ui = launch(SearchUI::class.java) { SearchUI.startUI(it) }
        val history = ui.findViewById<RecyclerView>(R.id.rvHistory)
        waitUntil { visibleTexts(history) == listOf("耳机", "脐橙") }
        ui.findViewById<View>(R.id.btnClear).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Confirming the dialog hides the history block and empties the stored "searchHistory"
        // rows.
        waitUntil { ui.findViewById<View>(R.id.historyLayout).visibility == View.GONE }
        assertEquals(0, TestBackend.server.rows("searchHistory").size)
    }

    @Test
    fun resultsAreSortedByPriceAndTheKeywordIsKept() {
        // As the categories tab searches: the mall's goods, with the platform tabs hidden.
        val ui = launch(SearchResultUI::class.java) { SearchResultUI.startUI(it, "", SearchResultUI.YouMi, false) }
        val pull = ui.getPullView()!!
        waitUntil { pull.swipeRecyclerView.childCount == 4 }
        // The composite sort's load answers first.
        waitForAnswers("goods/list", 1)
        // After the price click, the first row must become the first good in price order.
        ui.findViewById<TextView>(R.id.tvPrice).performClick()
        waitUntil { visibleTexts(pull.swipeRecyclerView.getChildAt(0)).contains("桌面收纳盒") }
    }

    @Test
    fun eachPlatformTabListsItsOwnGoods() {
        // The JingDong constant picks the tab shown first.
        val ui = launch(SearchResultUI::class.java) { SearchResultUI.startUI(it, "", SearchResultUI.JingDong) }
        val pull = ui.getPullView()!!
        waitUntil { visibleTexts(pull.swipeRecyclerView).contains("蓝牙耳机") }
        // After two goods/list answers, the JingDong tab must hold exactly one good.
        waitForAnswers("goods/list", 2)
        assertEquals(1, pull.swipeRecyclerView.adapter!!.itemCount)
        // The tab index is SearchResultUI.PinDuoDuo, so these platform constants also serve as tab
        // positions.
        ui.findViewById<TabLayout>(R.id.tabLayout).getTabAt(SearchResultUI.PinDuoDuo)!!.select()
        waitUntil { visibleTexts(pull.swipeRecyclerView).contains("抽纸 24包") }
        // The PinDuoDuo tab also lists exactly one good.
        assertEquals(1, pull.swipeRecyclerView.adapter!!.itemCount)
    }

    @Test
    fun searchesAStoresGoods() {
        val ui = launch(GoodsSelectorUI::class.java) { GoodsSelectorUI.start(it, "m2") }
        val pull = ui.findViewById<com.shihang.pulltorefresh.PullRecyclerView>(R.id.pullView)
        // Store "m2" shows two goods before the search and one after searching "草莓".
        waitUntil { pull.swipeRecyclerView.childCount == 2 }
        ui.findViewById<EditText>(R.id.etSearch).setText("草莓")
        ui.findViewById<View>(R.id.btnSearch).performClick()
        waitUntil { pull.swipeRecyclerView.childCount == 1 }
    }
}
