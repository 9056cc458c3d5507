package com.talsanor.zhankebao.ui

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.TestBackend
import com.selnotro.zhankebao.launch
import com.selnotro.zhankebao.startedFrom
import com.selnotro.zhankebao.ui.activity.HomeUI
import com.selnotro.zhankebao.visibleTexts
import com.selnotro.zhankebao.waitUntil
import com.shihang.pulltorefresh.PullRecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@Config(qualifiers = "h1500dp")
@RunWith(RobolectricTestRunner::class)
class MemberPagesTest {

    @Before
    fun setUp() {
        TestBackend.reset()
        TestBackend.signIn("13800000001")
    }

    /** Lets the home screen's last answers land in this test rather than in the next one. */
    @After
    fun settle() {
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The launcher, showing its fourth tab: for a president, the member home. */
    private fun memberHome(): Pair<HomeUI, View> {
        val ui = Robolectric.buildActivity(
            HomeUI::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        ).setup().get()
        ui.findViewById<View>(R.id.tab4).performClick()
        val pager = ui.findViewById<ViewPager>(R.id.viewPager)
        return ui to (pager.adapter as FragmentPagerAdapter).getItem(pager.currentItem).requireView()
    }

    @Test
    fun aPresidentsFourthTabIsTheMemberHomeWithFiguresArticlesAndTheStore() {
        val (ui, page) = memberHome()
        waitUntil { page.findViewById<TextView>(R.id.tvTeamNum).text == "2" }
        assertEquals("36.80", page.findViewById<TextView>(R.id.tvAccumulativeMoney).text)
        assertEquals("金牌VIP:0/10", page.findViewById<TextView>(R.id.tvProgressBar).text)
        waitUntil { visibleTexts(page).any { "如何晋升金牌VIP" in it } }
        page.findViewById<View>(R.id.tvMenu1).performClick()
        assertEquals(MySmallStoreUi::class.java.name, startedFrom(ui))
    }

    @Test
    @Config(qualifiers = "h500dp")
    fun theMemberHomeTitleFollowsTheScroll() {
        val page = memberHome().second
        waitUntil { page.findViewById<TextView>(R.id.tvTeamNum).text == "2" }
        // The title bar's background follows how far the list has scrolled, step by step.
        val title = page.findViewById<View>(R.id.titleParent).findViewById<View>(R.id.titleLayout)
        val list = page.findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView
        repeat(2) { list.scrollBy(0, title.height / 4) }
        // Half the title's height gives half the alpha, as near as the drawable keeps it.
        assertEquals(2 * (title.height / 4) * 255f / title.height, title.background.alpha.toFloat(), 2f)
    }

    @Test
    fun myPageShowsTheUserAndOpensTheFollows() {
        // The answers wait until the screen is laid out, as they do on a phone.
        val ui = synchronized(TestBackend.server) {
            launch(MyPersonal::class.java) { MyPersonal.start(it) }.also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        }
        waitUntil { ui.findViewById<View>(R.id.load_view).visibility == View.GONE }
        assertEquals("柚子小铺", ui.findViewById<TextView>(R.id.tvName).text)
        assertEquals("vip会员", ui.findViewById<TextView>(R.id.tvAuth).text)
        ui.findViewById<View>(R.id.tv_1).performClick()
        assertEquals(ConcernedManageUi::class.java.name, startedFrom(ui))
    }
}
