/*
 * Tests for the detail pages of goods, life posts and help posts, and for the owner's released and
 * taken-down lists, all run as user u1. They drive the screens with clicks and scrollAndPress and
 * wait for replies with waitUntil or waitForAnswers. They then check TestBackend's collections,
 * comments and goods rows, or RongIM.chats for opened chats. Ownership decides which bottom bar
 * shows: g1 is shown to u1 as a visitor, with chats going to u2, while g3 gets the author bar.
 */
package com.talsanor.zhankebao.ui

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.TestBackend
import com.selnotro.zhankebao.latestToast
import com.selnotro.zhankebao.launch
import com.selnotro.zhankebao.scrollAndPress
import com.selnotro.zhankebao.startedFrom
import com.selnotro.zhankebao.visibleTexts
import com.selnotro.zhankebao.waitForAnswers
import com.selnotro.zhankebao.waitUntil
import io.rong.imkit.RongIM
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PostDetailsTest {

    @Before
    fun setUp() {
        TestBackend.reset()
        TestBackend.signIn("13800000001")
    }

    /**
     * True when a collections row links u1 to targetId with the given type. The tests use type 3
     * for goods, 1 for life posts and 5 for help posts.
     */
    private fun collected(type: String, id: String) = TestBackend.server.rows("collections")
        .any { it.get("userId").asString == "u1" && it.get("type").asString == type && it.get("targetId").asString == id }

    @Test
    fun successPageShowsTheNewItemAndOpensIt() {
        // Name, price and goods id are passed straight to start. The card adds a yen sign to the
        // price, so 68.00 shows as ￥68.00.
        val ui = launch(ReleaseSuccessUi::class.java) { ReleaseSuccessUi.start(it, "夏季水果礼盒", "68.00", "g3") }
        waitUntil { ui.findViewById<View>(R.id.cardView).visibility == View.VISIBLE }
        assertEquals(listOf("夏季水果礼盒", "￥68.00"), listOf(R.id.tv1, R.id.tv2).map { ui.findViewById<TextView>(it).text.toString() })
        scrollAndPress(ui.findViewById(R.id.btn1))
        assertEquals(ReleaseCommodityDetailsUI::class.java.name, startedFrom(ui))
    }

    @Test
    fun visitorSeesAnotherUsersGoodsCollectsChatsAndBuys() {
        val ui = launch(ReleaseCommodityDetailsUI::class.java) { ReleaseCommodityDetailsUI.startUI(it, "g1") }
        val content = ui.findViewById<View>(R.id.contentView)
        // Both conditions are needed: the content view must be visible and must already hold the
        // loaded title.
        waitUntil { content.visibility == View.VISIBLE && "九成新自行车" in visibleTexts(content) }
        assertEquals(View.VISIBLE, ui.findViewById<View>(R.id.bottomLayout).visibility)
        assertEquals(View.GONE, ui.findViewById<View>(R.id.authorBottomLayout).visibility)

        scrollAndPress(ui.findViewById(R.id.btnCollect))
        // Collecting is not finished when the press returns, so the test polls the collections
        // rows instead of asserting at once.
        waitUntil { collected("3", "g1") }
        ui.findViewById<View>(R.id.btnCall).performClick()
        // Chatting opens a conversation with the seller u2, which is recorded last in
        // RongIM.chats.
        assertEquals("u2", RongIM.chats.last())
        ui.findViewById<View>(R.id.cardView1).performClick()
        // In the test environment no app answers the navigation request, so tapping cardView1 ends
        // in this toast.
        assertEquals("没有可导航软件", latestToast())
        scrollAndPress(ui.findViewById(R.id.tvBuyProfit))
        assertEquals(CommunityOrderConfirmUI::class.java.name, startedFrom(ui))
    }

    @Test
    fun sharingBeforeTheDetailsArriveAsksForNothing() {
        // "x" names no goods or post, so the details never arrive.
        val goods = launch(ReleaseCommodityDetailsUI::class.java) { ReleaseCommodityDetailsUI.startUI(it, "x") }
        // waitForAnswers holds until the first goods/details answer is back, so rightClick runs
        // after the failed lookup, not before it.
        waitForAnswers("goods/details", 1)
        goods.rightClick(View(goods))
        val life = launch(DynamicDetailsUi::class.java) { DynamicDetailsUi.startUI(it, "x") }
        waitForAnswers("article/details", 1)
        life.rightClick(View(life))
        val help = launch(HelpDetailsUi::class.java) { HelpDetailsUi.startUI(it, "x") }
        // The count is 2 because the life page already used one article/details answer, and both
        // pages share that endpoint.
        waitForAnswers("article/details", 2)
        help.rightClick(View(help))
        // The elvis falls back to share/article only when share/goods is absent, so the result is
        // null only if neither share endpoint was requested.
        assertEquals(null, TestBackend.server.requests["share/goods"] ?: TestBackend.server.requests["share/article"])
    }

    @Test
    fun ownerGetsEditAndDeleteInsteadOfBuying() {
        val ui = launch(ReleaseCommodityDetailsUI::class.java) { ReleaseCommodityDetailsUI.startUI(it, "g3") }
        val author = ui.findViewById<View>(R.id.authorBottomLayout)
        waitUntil { author.visibility == View.VISIBLE }
        assertEquals(View.GONE, ui.findViewById<View>(R.id.bottomLayout).visibility)
        // The owner's delete button removes g3 from the goods rows and closes the page.
        scrollAndPress(ui.findViewById(R.id.btnDelect))
        waitUntil { ui.isFinishing }
        assertFalse(TestBackend.server.rows("goods").any { it.get("id").asString == "g3" })
    }

    @Test
    fun lifePostRefusesAnEmptyCommentThenPostsOne() {
        val ui = launch(DynamicDetailsUi::class.java) { DynamicDetailsUi.startUI(it, "p1") }
        val content = ui.findViewById<View>(R.id.contentView)
        waitUntil { "周末去爬山" in visibleTexts(content) }
        waitForAnswers("article/comments", 1)
        // Chats is cleared after the comments answer, so the next assertion sees only the chat
        // btnService opens, with the author u2.
        RongIM.chats.clear()
        scrollAndPress(ui.findViewById(R.id.btnService))
        assertEquals(listOf("u2"), RongIM.chats)
        // The row count taken before the empty reply lets the test show that nothing was posted.
        val before = TestBackend.server.rows("comments").size
        scrollAndPress(ui.findViewById(R.id.btnReply))
        assertEquals("亲，是不是忘记写点啥了，内容是空的哟！", latestToast())
        assertEquals(before, TestBackend.server.rows("comments").size)

        ui.findViewById<EditText>(R.id.etReply).setText("风景真好")
        scrollAndPress(ui.findViewById(R.id.btnReply))
        waitUntil { "风景真好" in visibleTexts(content) }
        // The newest comments row must belong to p1.
        assertEquals("p1", TestBackend.server.rows("comments").last().get("postId").asString)
        scrollAndPress(ui.findViewById(R.id.btnCollect))
        waitUntil { collected("1", "p1") }
    }

    @Test
    fun helpPostTakesACommentAndIsCollected() {
        val ui = launch(HelpDetailsUi::class.java) { HelpDetailsUi.startUI(it, "h1") }
        val content = ui.findViewById<View>(R.id.contentView)
        waitUntil { "附近哪里修电脑？" in visibleTexts(content) }
        waitForAnswers("article/comments", 1)
        RongIM.chats.clear()
        scrollAndPress(ui.findViewById(R.id.btnService))
        assertEquals(listOf("u2"), RongIM.chats)
        ui.findViewById<EditText>(R.id.etReply).setText("华强北")
        scrollAndPress(ui.findViewById(R.id.btnReply))
        waitUntil { "华强北" in visibleTexts(content) }
        scrollAndPress(ui.findViewById(R.id.btnCollect))
        waitUntil { collected("5", "h1") }
    }

    @Test
    fun myReleaseListsOwnGoodsOnSaleAndDeletesFromTheCardMenu() {
        val ui = launch(MyReleaseUi::class.java) { MyReleaseUi.start(it) }
        val list = ui.findViewById<View>(R.id.pullView)
        waitUntil { "夏季水果礼盒" in visibleTexts(list) }
        assertFalse("旧款台灯" in visibleTexts(list))
        // ivShop on the card opens a popup menu. Its tv_del entry is reached through the latest
        // popup window recorded by the application's shadow.
        list.findViewById<View>(R.id.ivShop).performClick()
        shadowOf(ui.application).latestPopupWindow.contentView.findViewById<View>(R.id.tv_del).performClick()
        // After the delete the list shows its empty text, and g3 is also gone from the server's
        // goods rows.
        waitUntil { "暂无发布宝贝" in visibleTexts(list) }
        assertFalse(TestBackend.server.rows("goods").any { it.get("id").asString == "g3" })

        ui.findViewById<View>(R.id.btnDown).performClick()
        assertEquals(MyDownUi::class.java.name, startedFrom(ui))
    }

    @Test
    fun takenDownGoodsAreListed() {
        val ui = launch(MyDownUi::class.java) { MyDownUi.start(it) }
        val list = ui.findViewById<View>(R.id.pullView)
        // The taken-down list holds the item the on-sale list left out, and not the one it showed.
        waitUntil { "旧款台灯" in visibleTexts(list) }
        assertTrue("夏季水果礼盒" !in visibleTexts(list))
    }
}
