/*
 * Robolectric tests of the review details screen, run against the shared test backend. setUp
 * resets the backend and signs a buyer in before each test. The first test stores two picture
 * files and attaches them to review e3. It opens that review's details, taps a thumbnail and
 * follows it into the preview and back out. The second test opens an order line with no review and
 * expects only a toast while the content stays hidden.
 */
package com.talsanor.zhankebao.ui

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.TestBackend
import com.selnotro.zhankebao.latestToast
import com.selnotro.zhankebao.launch
import com.selnotro.zhankebao.waitUntil
import com.talsanor.zhankebao.view.RatingView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EvaluationTest {

    @Before
    fun setUp() {
        TestBackend.reset()
        TestBackend.signIn("13800000002")
    }

    /** The screen that [from] started last, opened. */
    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        // nextStartedActivity takes the intent off Robolectric's queue of started intents, so a
        // second call would see the next one. The class check reports a tap that opened the wrong
        // screen here, rather than later as a missing view.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component?.className)
        // The screen is built from that same intent so its extras reach onCreate, and setup()
        // drives it through create, start and resume.
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    @Test
    fun detailsShowTheReviewAndItsPicturesOpenThePreviewAtTheTappedOne() {
        TestBackend.server.files["Goods/a.png"] = byteArrayOf(1)
        TestBackend.server.files["Goods/b.png"] = byteArrayOf(2)
        // The photos field holds paths joined by commas, and this order makes b.png the second
        // picture, which the preview checks below.
        TestBackend.server.rows("evaluations").single { it.get("id").asString == "e3" }.addProperty("photos", "Goods/a.png,Goods/b.png")
        val details = launch(EvaluateDetailsUi::class.java) { EvaluateDetailsUi.start(it, "o1", "y2", "") }
        val images = details.findViewById<RecyclerView>(R.id.imageRecycler)
        // Both thumbnails must be bound before getChildAt(1) below can return the second one.
        waitUntil { images.childCount == 2 }
        assertEquals("坚果很新鲜，包装也好", details.findViewById<TextView>(R.id.tvUserEvaluate).text.toString())
        assertEquals(4, details.findViewById<RatingView>(R.id.workRating).checkProgress)
        assertEquals(false, details.findViewById<RatingView>(R.id.workRating).clickble)
        // Tapping index 1 should open the preview at position 1, which the index label shows as
        // "2/2".
        images.getChildAt(1).performClick()

        val preview = next(details, PreviewUI::class.java)
        val urls = preview.intent.getStringArrayListExtra("Urls")!!
        // The whole list is the failure message, so a mismatch shows what was passed. The stored
        // path comes back under a /files/ prefix.
        assertTrue(urls.toString(), urls.size == 2 && urls[1].endsWith("/files/Goods/b.png"))
        assertEquals(1, preview.findViewById<ViewPager>(R.id.viewPager).currentItem)
        assertEquals("2/2", preview.findViewById<TextView>(R.id.tvIndex).text.toString())
        // Turning the pager without animation updates the label at once, so position 0 reads
        // "1/2".
        preview.findViewById<ViewPager>(R.id.viewPager).setCurrentItem(0, false)
        assertEquals("1/2", preview.findViewById<TextView>(R.id.tvIndex).text.toString())
        // The pager adds its page views only after layout, so child 0 exists only once this wait
        // passes.
        waitUntil { preview.findViewById<ViewPager>(R.id.viewPager).childCount > 0 }
        preview.findViewById<ViewPager>(R.id.viewPager).getChildAt(0).performClick()
        assertTrue(preview.isFinishing)
    }

    @Test
    fun detailsOfALineNotYetReviewedStayHidden() {
        val details = launch(EvaluateDetailsUi::class.java) { EvaluateDetailsUi.start(it, "o1", "y1", "") }
        // Waiting on the toast makes sure the answer has been handled before visibility is
        // checked.
        waitUntil { latestToast() == "还没有评价" }
        assertEquals(View.GONE, details.findViewById<View>(R.id.contentView).visibility)
    }
}
