/*
 * Drives the goods list screens (a platform's list, the good-value and mall home lists, a store
 * page and a topic page) against TestBackend with a signed-in user. Each test checks the item
 * names the screen shows and which activity a tap starts. The names helper reads the name label of
 * every row the list has laid out, so each expected list is exactly the visible rows in order. The
 * h1000dp qualifier gives a tall screen, so all fixture rows are laid out at once.
 */
package com.selnotro.zhankebao.ui.activity

import android.view.View
import android.widget.TextView
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.TestBackend
import com.selnotro.zhankebao.enum_.PlatformEnum
import com.selnotro.zhankebao.launch
import com.selnotro.zhankebao.startedFrom
import com.selnotro.zhankebao.visibleTexts
import com.selnotro.zhankebao.waitUntil
import com.shihang.pulltorefresh.PullRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

@Config(qualifiers = "h1000dp")
@RunWith(RobolectricTestRunner::class)
class GoodsListsTest {

    @Before
    fun setUp() {
        // signIn follows reset so that each test begins from the same backend data with the same
        // user.
        TestBackend.reset()
        TestBackend.signIn("13800000001")
    }

    private fun names(ui: android.app.Activity): List<String> {
        // RecyclerView has children only for laid-out rows, so this reads what is on screen, not
        // the adapter's full item count.
        val list = ui.findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tvName).text.toString() }
    }

    @Test
    fun platformListShowsOnlyThatPlatformsGoodsAndOpensTheOutsideDetails() {
        val ui = launch(CpsCommodityListUI::class.java) { CpsCommodityListUI.startUI(it, PlatformEnum.TaoBao) }
        waitUntil { names(ui) == listOf("纯棉四件套", "保温杯 500ml") }
        // Tapping the first row, whose name is the first expected entry, must open the outside
        // details screen.
        ui.findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.getChildAt(0).performClick()
        assertEquals(CommodityDetailsCpsUI::class.java.name, startedFrom(ui))
    }

    @Test
    fun goodValueAndMallHomeListTheirGoods() {
        val nice = launch(NiceCommodityListUI::class.java) { it.startActivity(android.content.Intent(it, NiceCommodityListUI::class.java)) }
        waitUntil { names(nice) == listOf("赣南脐橙 5斤装", "草莓 2斤") }
        val home = launch(ChoiceHomeUI::class.java) { it.startActivity(android.content.Intent(it, ChoiceHomeUI::class.java)) }
        waitUntil { names(home) == listOf("桌面收纳盒", "赣南脐橙 5斤装", "坚果礼盒 1kg", "草莓 2斤") }
    }

    @Test
    fun storeShowsItsGoodsCollectsAndSearches() {
        val ui = launch(StoreDetailsUI::class.java) { StoreDetailsUI.startUI(it, "m2") }
        // Store "m2" must show its name and an on-sale count of 2.
        waitUntil { visibleTexts(ui.window.decorView).containsAll(listOf("鲜果小铺", "在售商品 2")) }
        val collect = ui.findViewById<TextView>(R.id.btnCollect)
        collect.performClick()
        waitUntil { collect.text == "已收藏" }
        ui.findViewById<View>(R.id.btnSearch).performClick()
        assertEquals(GoodsSelectorUI::class.java.name, startedFrom(ui))
    }

    @Test
    fun topicShowsItsGoodsAndATopicGoodsOpensItsDetails() {
        val ui = launch(TopicDetailsUI::class.java) { TopicDetailsUI.startUI(it, "tp1") }
        waitUntil { names(ui) == listOf("赣南脐橙 5斤装", "坚果礼盒 1kg", "纯棉四件套") }
        assertEquals("年货节精选", ui.findViewById<TextView>(R.id.tvTitle).text.toString())

        val goods = launch(TopicCommodityDetailsUI::class.java) { TopicCommodityDetailsUI.startUI(it, "tp2") }
        // The topic goods screen for "tp2" finishes itself and hands over to the details screen,
        // so the started activity is read from it once it is finishing.
        waitUntil { goods.isFinishing }
        assertEquals(CommodityDetailsCpsUI::class.java.name, shadowOf(goods).nextStartedActivity.component?.className)
    }
}
