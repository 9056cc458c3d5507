/*
 * Robolectric tests of community management: the manager page opened by different signed-in users,
 * its confirm dialogs, and ConcernedManageUi as a member list and as the follow and fan lists.
 * Each test resets TestBackend and signs in by phone number. What a user may do is checked through
 * view visibility, enabled state, the screen started next and the rows the server keeps.
 * openManager signs in and waits for contentView before returning, so callers can read the loaded
 * details at once. confirmDialog asserts a dialog's message before pressing its confirm button.
 */
package com.talsanor.zhankebao.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.google.gson.JsonObject
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.TestBackend
import com.selnotro.zhankebao.YouMiApplication
import com.selnotro.zhankebao.latestToast
import com.selnotro.zhankebao.launch
import com.selnotro.zhankebao.startedFrom
import com.selnotro.zhankebao.ui.activity.CreateCommunityUI
import com.selnotro.zhankebao.visibleTexts
import com.selnotro.zhankebao.waitUntil
import com.shihang.pulltorefresh.PullRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CommunityManagerTest {

    @Before
    fun setUp() {
        TestBackend.reset()
    }

    /**
     * firstOrNull, not single, because the quit test expects the c2 row to be gone and checks for
     * null.
     */
    private fun community(id: String) = TestBackend.server.rows("communities").firstOrNull { it.get("id").asString == id }

    /** Opened as the VIP page opens it, once the details have loaded. */
    private fun openManager(phone: String): CommunityManagerUI {
        TestBackend.signIn(phone)
        val ui = launch(CommunityManagerUI::class.java) { CommunityManagerUI.start(it) }
        // The details load asynchronously, and contentView only becomes visible once they are in.
        waitUntil { ui.findViewById<View>(R.id.contentView).visibility == View.VISIBLE }
        return ui
    }

    private fun confirmDialog(msg: String) {
        // Reads the most recent dialog, so it must run right after the click that shows it;
        // asserting the message first makes a wrong dialog fail the test.
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(msg, dialog.findViewById<TextView>(R.id.tvMsg).text.toString())
        dialog.findViewById<View>(R.id.btnConfirm).performClick()
    }

    private fun text(ui: Activity, id: Int) = ui.findViewById<TextView>(id).text.toString()

    /**
     * The rows live in the swipeRecyclerView inside the PullRecyclerView.
     */
    private fun listOn(ui: Activity) = ui.findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView

    /**
     * Returns only the bound children, not every adapter item, so callers wait for childCount
     * first.
     */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }

    @Test
    fun creatorSeesTheCommunityAndEditsItsNameIntroAndPlace() {
        val ui = openManager("13800000001")
        // As creator of c1, the user sees three members, and neither tv4 nor the quit button is
        // shown.
        assertEquals("3人加入", text(ui, R.id.tvNum))
        assertEquals("阳光花园社区", text(ui, R.id.tvName))
        assertEquals("阳光花园的邻居们，一起分享好物、互帮互助。", text(ui, R.id.tvInfo))
        assertEquals(View.GONE, ui.findViewById<View>(R.id.tv4).visibility)
        assertEquals(View.GONE, ui.findViewById<View>(R.id.btnQuit).visibility)
        ui.findViewById<View>(R.id.iv6).performClick()
        assertEquals(UserDetailsUi::class.java.name, startedFrom(ui))

        ui.findViewById<View>(R.id.tvName).performClick()
        assertEquals(EditCommunityNameUi::class.java.name, startedFrom(ui))
        ui.findViewById<View>(R.id.tvInfo).performClick()
        assertEquals(EditCommunityInfoUi::class.java.name, startedFrom(ui))

        ui.findViewById<View>(R.id.tvAddress).performClick()
        val pick = shadowOf(ui).nextStartedActivityForResult
        assertEquals(AddressSelectUi::class.java.name, pick.intent.component?.className)
        // The picked place comes back as a PoiItem under the ADDRESS extra; its point supplies the
        // lat saved on c1.
        val place = PoiItem("pl2", LatLonPoint(22.517, 113.936), "海岸城", "深圳市南山区文心五路33号")
        shadowOf(ui).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra("ADDRESS", place))
        // The server row is updated first and the on-screen text after it, so both are awaited.
        waitUntil { community("c1")?.get("address")?.asString == "深圳市南山区文心五路33号" }
        assertEquals("22.517", community("c1")!!.get("lat").asString)
        waitUntil { text(ui, R.id.tvAddress) == "深圳市南山区文心五路33号" }
    }

    @Test
    fun aMemberCreatesANewCommunityOnlyAfterConfirmingAndOnlyWithAnIdentity() {
        val ui = openManager("13800000005")
        // For this member, the name and address are disabled.
        assertFalse(ui.findViewById<View>(R.id.tvName).isEnabled)
        assertFalse(ui.findViewById<View>(R.id.tvAddress).isEnabled)
        ui.findViewById<View>(R.id.tv4).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // Tapping tv4 only shows the dialog, and nothing is started until it is confirmed.
        assertNull(startedFrom(ui))
        confirmDialog("创建新社区会退出当前社区哦")
        assertEquals(CreateCommunityUI::class.java.name, startedFrom(ui))

        val plain = openManager("13800000003")
        // A second user, opened in the same test, sees no tv4 at all.
        assertEquals(View.GONE, plain.findViewById<View>(R.id.tv4).visibility)
    }

    @Test
    fun aCreatorAloneQuits() {
        // This user created c2 alone and is offered the quit button.
        val ui = openManager("13800000006")
        assertEquals(View.VISIBLE, ui.findViewById<View>(R.id.btnQuit).visibility)
        ui.findViewById<View>(R.id.btnQuit).performClick()
        confirmDialog("请问是否确认退出社区")
        waitUntil { ui.isFinishing }
        assertEquals("已退出社区", latestToast())
        // Confirming clears cmtyId in loginData and removes the c2 row, and the screen closes with
        // a toast.
        assertNull(YouMiApplication.loginData?.cmtyId)
        assertNull(community("c2"))
    }

    @Test
    fun theCreatorRemovesAMemberWhomOthersCannotRemove() {
        val manager = openManager("13800000001")
        manager.findViewById<View>(R.id.btnMore).performClick()
        val intent = shadowOf(manager).nextStartedActivity
        // btnMore starts the member list with a plain startActivity, and the recorded intent
        // builds it.
        val ui = Robolectric.buildActivity(ConcernedManageUi::class.java, intent).setup().get()
        val list = listOn(ui)
        waitUntil { list.childCount == 3 }
        // The first visible text of each row is the member's name, with the creator first; the
        // third row shows three counts of 0 and then the remove action.
        assertEquals(listOf("柚子小铺", "小芳", "陈姐"), rows(list).map { visibleTexts(it).first() })
        assertEquals(listOf("陈姐", "好物0", "动态0", "求助0", "移出"), visibleTexts(list.getChildAt(2)))
        val fang = rows(list).single { "小芳" in visibleTexts(it) }
        // Signed in as the creator, every row shows its btnMore.
        assertTrue(rows(list).all { it.findViewById<View>(R.id.btnMore).visibility == View.VISIBLE })
        fang.findViewById<View>(R.id.btnMore).performClick()
        confirmDialog("确定将该成员移出社区吗？")
        waitUntil { list.childCount == 2 }
        assertEquals("移出成功", latestToast())
        assertFalse(rows(list).any { "小芳" in visibleTexts(it) })
        // The removed member's cmtyId is left as JSON null, not dropped from the row.
        assertTrue(TestBackend.server.user("u3")!!.get("cmtyId").isJsonNull)

        TestBackend.signIn("13800000005")
        // Opened with identity 0 and createUid u1 by a user who is not that creator, the list
        // shows two rows and hides every btnMore.
        val other = launch(ConcernedManageUi::class.java) { ConcernedManageUi.start(it, identity = 0, createUid = "u1") }
        val otherList = listOn(other)
        waitUntil { otherList.childCount == 2 }
        assertTrue(rows(otherList).all { it.findViewById<View>(R.id.btnMore).visibility == View.GONE })
    }

    @Test
    fun followsAndFansListTheirUsers() {
        // Adds a collections row of type "2" from userId to targetId, which the follow and fan
        // lists below read.
        fun follow(userId: String, targetId: String) = TestBackend.server.table("collections").add(JsonObject().apply {
            addProperty("userId", userId); addProperty("type", "2"); addProperty("targetId", targetId); addProperty("createTime", "1")
        })
        // u1 follows u2 and u3 follows u1, so for u1 identity 1 lists one followed user and
        // identity 2 lists one fan.
        follow("u1", "u2")
        follow("u3", "u1")
        TestBackend.signIn("13800000001")
        for ((identity, name) in listOf(1 to "阿杰", 2 to "小芳")) {
            val ui = launch(ConcernedManageUi::class.java) { ConcernedManageUi.start(it, identity) }
            val list = listOn(ui)
            // Waits for the single row before reading its name and tapping it.
            waitUntil { list.childCount == 1 }
            assertEquals(name, visibleTexts(list).first())
            list.getChildAt(0).performClick()
            assertEquals(UserDetailsUi::class.java.name, startedFrom(ui))
        }
    }
}
