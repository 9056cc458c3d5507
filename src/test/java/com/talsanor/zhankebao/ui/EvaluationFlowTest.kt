/*
 * Robolectric tests of reviewing bought goods: the list of order lines to review, the review form,
 * and the success page shown after a review. While a test runs, the test object is registered on
 * the default EventBus and collects each OrderChangeEvent, so a test can check which order role a
 * saved review announced. Screens reached by a tap are built with next(), from the intent the
 * previous screen recorded, after asserting the target class. list() opens order o1 and waits for
 * its two lines.
 */
package com.talsanor.zhankebao.ui

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.TestBackend
import com.selnotro.zhankebao.latestToast
import com.selnotro.zhankebao.launch
import com.selnotro.zhankebao.scrollAndPress
import com.selnotro.zhankebao.visibleTexts
import com.selnotro.zhankebao.waitUntil
import com.shihang.pulltorefresh.PullRecyclerView
import com.talsanor.zhankebao.bean.Evaluates
import com.talsanor.zhankebao.enum_.OrderRoleEnum
import com.talsanor.zhankebao.event.OrderChangeEvent
import com.talsanor.zhankebao.view.RatingView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

/** The review list, the review and its success page: they wait with the home cycle (DefaultCommodityAdapter). */
@RunWith(RobolectricTestRunner::class)
class EvaluationFlowTest {

    /**
     * onOrderChange fills this while the object is registered; JUnit makes a new test object for
     * each test, so each list starts empty.
     */
    private val events = mutableListOf<OrderChangeEvent>()

    @Subscribe
    fun onOrderChange(event: OrderChangeEvent) {
        events.add(event)
    }

    @Before
    fun setUp() {
        TestBackend.reset()
        TestBackend.signIn("13800000002")
        // Registering needs the @Subscribe method above; EventBus throws if a class has none.
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        // Unregistering stops this object from receiving events posted during later tests.
        EventBus.getDefault().unregister(this)
    }

    /** The screen that [from] started last, opened. */
    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        // Pops the last recorded start, so each call uses up one intent.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component?.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun list(): RecyclerView {
        // Order o1 opens in the Jx role with two lines: one still to review and one already
        // reviewed.
        val ui = launch(EvaluationListUi::class.java) { EvaluationListUi.start(it, "o1", "Jx") }
        val rows = ui.findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView
        waitUntil { rows.childCount == 2 }
        return rows
    }

    private fun RecyclerView.button(row: Int) = getChildAt(row).findViewById<TextView>(R.id.btnRead)

    /**
     * Writes a temp file of the given size whose bytes count up from 0; its path is what the
     * picker result carries.
     */
    private fun picture(bytes: Int) = File.createTempFile("review", ".png").apply { writeBytes(ByteArray(bytes) { it.toByte() }) }.path

    @Test
    fun listOpensReviewOrSavedReviewPerLine() {
        val rows = list()
        assertTrue(visibleTexts(rows.getChildAt(0)).containsAll(listOf("赣南脐橙 5斤装", "5斤装", "评价")))
        assertTrue(visibleTexts(rows.getChildAt(1)).containsAll(listOf("坚果礼盒 1kg", "数量:1", "查看评价")))
        val ui = rows.context as Activity

        rows.button(1).performClick()
        val details = next(ui, EvaluateDetailsUi::class.java)
        waitUntil { details.findViewById<View>(R.id.contentView).visibility == View.VISIBLE }
        assertEquals("坚果很新鲜，包装也好", details.findViewById<TextView>(R.id.tvUserEvaluate).text.toString())
        // The saved rating of 4 is shown, and the rating view cannot be changed on this screen.
        assertEquals(4, details.findViewById<RatingView>(R.id.workRating).checkProgress)
        assertEquals(false, details.findViewById<RatingView>(R.id.workRating).clickble)

        rows.button(0).performClick()
        val review = next(ui, UserEvaluateUi::class.java)
        // The review form gets the line's Evaluates under "Bean", and goodsSkuId s1 ties it to the
        // first line.
        assertEquals("s1", (review.intent.getSerializableExtra("Bean") as Evaluates).goodsSkuId)
    }

    @Test
    fun reviewIsRefusedWithoutTextThenSavedWithStarsAndPictures() {
        val rows = list()
        rows.button(0).performClick()
        val ui = next(rows.context as Activity, UserEvaluateUi::class.java)
        val submit = ui.findViewById<View>(R.id.btnSubmit)
        submit.performClick()
        assertEquals("宝贝满足你的期待吗？说说它的优点和美中不足的地方吧", latestToast())
        // The refused submit saved no review for line l1.
        assertTrue(TestBackend.server.rows("evaluations").none { it.get("orderLineId")?.asString == "l1" })

        // Tapping the third star gives the rating of 3 that the saved row shows below.
        ui.findViewById<RatingView>(R.id.workRating).getChildAt(2).performClick()
        ui.findViewById<EditText>(R.id.etUserEvaluate).setText("姜味正，甜度刚好")
        val gallery = ui.findViewById<RecyclerView>(R.id.imageRecycler)
        // The gallery starts with one cell, and tapping it starts the picker for result.
        waitUntil { gallery.childCount == 1 }
        gallery.getChildAt(0).performClick()
        val pick = shadowOf(ui).nextStartedActivityForResult
        // Two files, of 3 and 4 bytes, are handed back under selectItems.
        shadowOf(ui).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("selectItems", arrayListOf(picture(3), picture(4))))
        scrollAndPress(submit)
        waitUntil { ui.isFinishing }

        val saved = TestBackend.server.rows("evaluations").last()
        assertEquals("l1", saved.get("orderLineId").asString)
        assertEquals(3, saved.get("star").asInt)
        assertEquals("姜味正，甜度刚好", saved.get("content").asString)
        // photos holds the paths joined by commas, and both must be among the files the server
        // received.
        assertEquals(2, saved.get("photos").asString.split(',').count { it in TestBackend.server.files })
        // Exactly one event is posted, carrying the Jx role the list was opened with.
        assertEquals(listOf(OrderRoleEnum.Jx), events.map { it.orderRoleEnum })
        val success = next(ui, EvaluationSuccessUI::class.java)
        // The success page opens with m1 as its ID.
        assertEquals("m1", success.intent.getStringExtra("ID"))

        // The next load of the order shows the line as reviewed.
        assertEquals("查看评价", list().button(0).text.toString())
    }

    @Test
    fun successPageListsRecommendedGoodsSharesAndOpensTheReview() {
        val ui = launch(EvaluationSuccessUI::class.java) { EvaluationSuccessUI.startUI(it, "m1", "o1", "y2", "") }
        val rows = ui.findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView
        // The header, then the merchant's two recommended goods.
        waitUntil { rows.childCount == 3 }
        // Children 1 and 2 are the goods rows below the header.
        val names = (1..2).map { rows.getChildAt(it).findViewById<TextView>(R.id.tvName).text.toString() }
        assertEquals(listOf("赣南脐橙 5斤装", "坚果礼盒 1kg"), names)

        rows.getChildAt(2).findViewById<View>(R.id.btnShare).performClick()
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val share = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("坚果礼盒 1kg", share.title.toString())
        // The third share item copies a link that ends with goods id y2 and the signed-in user u2
        // as inviter.
        share.clickOnItem(2)
        val copied = ui.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()
        assertTrue(copied, copied.endsWith("/share/goods?id=y2&inviter=u2"))

        ui.findViewById<View>(R.id.btnNext).performClick()
        // btnNext opens the saved review of the order.
        val details = next(ui, EvaluateDetailsUi::class.java)
        waitUntil { details.findViewById<View>(R.id.contentView).visibility == View.VISIBLE }
        assertEquals("坚果很新鲜，包装也好", details.findViewById<TextView>(R.id.tvUserEvaluate).text.toString())
    }
}
