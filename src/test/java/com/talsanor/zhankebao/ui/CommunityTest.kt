/*
 * Robolectric tests of creating a community and of editing its name and introduction through
 * TestBackend. The create test passes the form's checks one by one, picks a place by searching in
 * AddressSelectUi, hands the picker's result back by hand, and then checks the stored row and the
 * user's new cmtyId. The other tests cover locating through the shadowed LocationManager and the
 * two edit screens, each of which shows a validation toast before a successful save.
 */
package com.talsanor.zhankebao.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.TestBackend
import com.selnotro.zhankebao.YouMiApplication
import com.selnotro.zhankebao.latestToast
import com.selnotro.zhankebao.launch
import com.selnotro.zhankebao.ui.activity.CreateCommunityUI
import com.selnotro.zhankebao.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CommunityTest {

    @Before
    fun setUp() {
        TestBackend.reset()
    }

    /**
     * single throws if the community is missing or appears twice.
     */
    private fun community(id: String) = TestBackend.server.rows("communities").single { it.get("id").asString == id }

    /** Opened as the community screens open it, with openUI. */
    private fun openCreate() = launch(CreateCommunityUI::class.java) { it.startActivity(Intent(it, CreateCommunityUI::class.java)) }

    @Test
    fun createsACommunityAtAPickedPlace() {
        TestBackend.signIn("13800000002")
        val ui = openCreate()
        val post = ui.findViewById<View>(R.id.btnPost)
        // The same button is pressed three times; the name check stops the first press and the
        // address check stops the second.
        post.performClick()
        assertEquals("请输入社区名称", latestToast())
        ui.findViewById<EditText>(R.id.etName).setText("海岸邻里")
        post.performClick()
        assertEquals("请选择社区地址", latestToast())

        // The place comes from the picker's search.
        ui.findViewById<View>(R.id.tvAddress).performClick()
        val pick = shadowOf(ui).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(AddressSelectUi::class.java, pick.intent).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.rvPlace)
        // Waits for the 5 places of the first load, so the search below runs after that load has
        // finished.
        waitUntil { list.adapter?.itemCount == 5 }
        picker.findViewById<EditText>(R.id.etSearch).setText("文心五路")
        picker.findViewById<View>(R.id.btnSearch).performClick()
        // The search leaves one match, which is tapped to finish the picker.
        waitUntil { list.childCount == 1 }
        list.getChildAt(0).performClick()
        assertTrue(picker.isFinishing)
        // The picker's result code and intent are passed to the form by hand, since Robolectric
        // does not deliver results between activities.
        shadowOf(ui).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // The form shows the place's title, while the saved address below holds the same value.
        assertEquals("海岸城", ui.findViewById<TextView>(R.id.tvAddress).text.toString())

        post.performClick()
        waitUntil { ui.isFinishing }
        assertEquals("创建成功", latestToast())
        // The new community is expected as c3, and the signed-in user u2 becomes its creator and
        // member.
        val saved = community("c3")
        assertEquals("海岸邻里", saved.get("name").asString)
        assertEquals("海岸城", saved.get("address").asString)
        assertEquals("22.517", saved.get("lat").asString)
        assertEquals("u2", saved.get("createUid").asString)
        assertEquals("c3", YouMiApplication.loginData?.cmtyId)
    }

    @Test
    fun locatingFillsTheNearestAddress() {
        TestBackend.signIn("13800000002")
        val ui = openCreate()
        val tvAddress = ui.findViewById<TextView>(R.id.tvAddress)
        val btnLocation = ui.findViewById<View>(R.id.btnLocation)
        btnLocation.performClick()
        // With no known location, locating ends with the prompt text and tvAddress not selected.
        waitUntil { tvAddress.text.isNotEmpty() }
        assertEquals("请选择配送地区", tvAddress.text.toString())
        assertFalse(tvAddress.isSelected)

        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // A GPS fix set on the shadow LocationManager lets the second press resolve the nearest
        // address.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 22.546
            longitude = 113.943
        })
        btnLocation.performClick()
        // isSelected is only set once a real address fills the field, so the test waits for it.
        waitUntil { tvAddress.isSelected }
        assertEquals("深圳市南山区科苑路15号", tvAddress.text.toString())
    }

    @Test
    fun renamesTheCommunity() {
        TestBackend.signIn("13800000001")
        val ui = launch(EditCommunityNameUi::class.java) { EditCommunityNameUi.start(it, "阳光花园社区", "c1", "深圳市南山区科技园南路阳光花园") }
        val etName = ui.findViewById<EditText>(R.id.etName)
        assertEquals("阳光花园社区", etName.text.toString())
        etName.setText("")
        ui.findViewById<View>(R.id.btnSave).performClick()
        // The empty-name toast is awaited, and the screen must stay open.
        waitUntil { latestToast() == "请输入社区名称" }
        assertFalse(ui.isFinishing)

        etName.setText("阳光新社区")
        ui.findViewById<View>(R.id.btnSave).performClick()
        waitUntil { ui.isFinishing }
        assertEquals("修改成功", latestToast())
        // The new name is saved on c1 and the screen closes.
        assertEquals("阳光新社区", community("c1").get("name").asString)
    }

    @Test
    fun describesTheCommunity() {
        TestBackend.signIn("13800000001")
        val ui = launch(EditCommunityInfoUi::class.java) {
            EditCommunityInfoUi.start(it, "旧简介", "c1", "深圳市南山区科技园南路阳光花园", "阳光花园社区")
        }
        val etName = ui.findViewById<EditText>(R.id.etName)
        etName.setText("")
        ui.findViewById<View>(R.id.btnSave).performClick()
        // An empty introduction is refused with a toast.
        assertEquals("请输入社区简介", latestToast())

        etName.setText("每周六早上一起跑步。")
        ui.findViewById<View>(R.id.btnSave).performClick()
        waitUntil { ui.isFinishing }
        assertEquals("修改成功", latestToast())
        assertEquals("每周六早上一起跑步。", community("c1").get("introduce").asString)
        // Saving the introduction leaves the name as passed to start.
        assertEquals("阳光花园社区", community("c1").get("name").asString)
    }
}
