/*
 * Tests the sale-session screen for session ss3 as signed-in user u1. A goods row that has not
 * started can be reminded but not opened. After switching to the second session tab, a started row
 * opens CommodityDetailsUI.
 */
package com.talsanor.zhankebao.ui

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.TestBackend
import com.selnotro.zhankebao.launch
import com.selnotro.zhankebao.startedFrom
import com.selnotro.zhankebao.waitUntil
import com.selnotro.zhankebao.ui.activity.CommodityDetailsUI
import com.shihang.pulltorefresh.PullRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SellingUiTest {

    @Before
    fun setUp() {
        TestBackend.reset()
        TestBackend.signIn("13800000001")
    }

    @Test
    fun showsTheSessionsGoodsSetsARemindAndOpensStartedGoods() {
        val ui = launch(SellingUi::class.java) { SellingUi.start(it, "ss3") }
        val goods = ui.findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView
        // Session ss3 lists two goods, and the test waits until both rows are laid out.
        waitUntil { goods.childCount == 2 }
        val remind = goods.getChildAt(0).findViewById<TextView>(R.id.btnRemind)
        assertEquals("提醒", remind.text.toString())
        remind.performClick()
        // The first child is read again on every poll instead of reusing remind. The label must
        // change from 提醒 to 取消 once the remind is saved.
        waitUntil { goods.getChildAt(0).findViewById<TextView>(R.id.btnRemind).text == "取消" }
        // Goods not yet on sale do not open.
        goods.getChildAt(0).performClick()
        assertNull(startedFrom(ui))

        val sessions = ui.findViewById<RecyclerView>(R.id.rvTab)
        // The second child of rvTab is the other session. The wait needs two rows and the second
        // one marked 已抢完 before the first row is opened.
        sessions.getChildAt(1).performClick()
        waitUntil { goods.childCount == 2 && goods.getChildAt(1).findViewById<TextView>(R.id.btnCompete).text == "已抢完" }
        goods.getChildAt(0).performClick()
        assertEquals(CommodityDetailsUI::class.java.name, startedFrom(ui))
    }
}
