/*
 * Tests the balance record list: its paging, its three tabs, and the empty and error states of its
 * pull-to-refresh view. rows() reads the adapter's data rather than the views, so its counts
 * include rows that are not yet on screen. Each test signs in as a different account, or as none,
 * which decides what the backend returns.
 */
package com.talsanor.zhankebao.ui

import android.view.View
import com.base.library.adapter.BaseRecyclerAdapter
import com.classic.common.MultipleStatusView
import com.google.android.material.tabs.TabLayout
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.TestBackend
import com.selnotro.zhankebao.launch
import com.selnotro.zhankebao.visibleTexts
import com.selnotro.zhankebao.waitUntil
import com.shihang.pulltorefresh.PullRecyclerView
import com.talsanor.zhankebao.bean.BalanceInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MoneyDetailsUiTest {

    @Before
    fun setUp() {
        TestBackend.reset()
    }

    private fun open(): MoneyDetailsUi = launch(MoneyDetailsUi::class.java) { MoneyDetailsUi.start(it) }

    private fun MoneyDetailsUi.pull() = findViewById<PullRecyclerView>(R.id.pullView)

    /**
     * The cast is unchecked because the adapter's type argument is erased at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    private fun MoneyDetailsUi.rows(): List<BalanceInfo> =
        (pull().swipeRecyclerView.adapter as BaseRecyclerAdapter<BalanceInfo>).datas.orEmpty()

    @Test
    fun listsRecordsPagesAndFiltersByTab() {
        TestBackend.signIn("13800000001")
        val ui = open()
        // Ten rows make the first page. The childCount check also waits for the first row to be
        // bound so its texts can be read.
        waitUntil { ui.rows().size == 10 && ui.pull().swipeRecyclerView.childCount > 0 }
        // Newest first; the first row shows its amount, type and date.
        val first = visibleTexts(ui.pull().swipeRecyclerView.getChildAt(0))
        assertTrue(first.toString(), first.containsAll(listOf("-30.00", "提现")))
        assertTrue(first.toString(), first.any { it.startsWith("2026-12-") })

        // Scrolling far past the end loads the next page. There are 13 records in all, so that
        // page adds three.
        ui.pull().swipeRecyclerView.scrollBy(0, 100_000)
        waitUntil { ui.rows().size == 13 }
        // Thirteen distinct ids show that the second page appended new records rather than
        // repeating the first page.
        assertEquals(13, ui.rows().map { it.id }.toSet().size)

        // Tab 1 keeps the 8 records signed "+" and tab 2 the 5 signed "-", which together make the
        // 13 seen on the first tab.
        ui.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        waitUntil { ui.rows().size == 8 }
        assertTrue(ui.rows().all { it.moneyStr!!.startsWith("+") })

        ui.findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        waitUntil { ui.rows().size == 5 }
        assertTrue(ui.rows().all { it.moneyStr!!.startsWith("-") })
    }

    @Test
    fun emptyResultShowsEmptyState() {
        TestBackend.signIn("13800000002")
        val ui = open()
        waitUntil { ui.pull().viewStatus == MultipleStatusView.STATUS_EMPTY }
        // The empty state shows its message in the status text view.
        assertEquals(View.VISIBLE, ui.pull().statusTextView.visibility)
        assertEquals("暂无数据", ui.pull().statusTextView.text.toString())
    }

    @Test
    fun refusedLoadShowsErrorState() {
        // Logged out: the backend refuses the records, and the empty list shows the error.
        val ui = open()
        // The error state shows even with zero rows, which sets it apart from the empty state
        // above.
        waitUntil { ui.pull().viewStatus == MultipleStatusView.STATUS_ERROR }
        assertEquals(0, ui.rows().size)
    }
}
