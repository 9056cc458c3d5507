/*
 * Drives AddressUI for user "u1": listing with the default address first, adding, validating,
 * editing, deleting, setting the default, and handing a picked address back in select mode. The
 * list and the edit form share one screen, and a successful save hides the form's editLayout. The
 * helpers find a row by the start of its first text, which is name, two spaces and phone. stored()
 * reads this user's backend rows to check what was saved.
 */
package com.talsanor.zhankebao.ui

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.TestBackend
import com.selnotro.zhankebao.latestToast
import com.selnotro.zhankebao.launch
import com.selnotro.zhankebao.scrollAndPress
import com.selnotro.zhankebao.visibleTexts
import com.selnotro.zhankebao.waitUntil
import com.talsanor.zhankebao.bean.Address
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AddressUITest {

    @Before
    fun setUp() {
        TestBackend.reset()
        TestBackend.signIn("13800000001")
    }

    private fun open(select: Boolean = false) = launch(AddressUI::class.java) { AddressUI.start(it, select) }

    private fun rows(ui: AddressUI) = ui.findViewById<RecyclerView>(R.id.rvAddress)

    private fun row(ui: AddressUI, name: String): View {
        // Waiting first lets the row load; then the first attached row whose first text starts
        // with name is returned, and first throws if none does.
        waitUntil { visibleTexts(rows(ui)).any { it.startsWith(name) } }
        val list = rows(ui)
        return (0 until list.childCount).map { list.getChildAt(it) }.first { visibleTexts(it)[0].startsWith(name) }
    }

    /**
     * Only rows with userId "u1" count, so other users' fixture addresses do not affect the sizes
     * checked.
     */
    private fun stored() = TestBackend.server.rows("addresses").filter { it.get("userId").asString == "u1" }

    private fun fill(ui: AddressUI, vararg values: String) {
        // zip stops at the shorter list, so fewer than six values fill only the leading fields.
        listOf(R.id.etName, R.id.etPhone, R.id.etProvince, R.id.etCity, R.id.etDistrict, R.id.etAddress)
            .zip(values).forEach { (id, value) -> ui.findViewById<EditText>(id).setText(value) }
    }

    /** Presses save once the form is laid out. */
    private fun save(ui: AddressUI) {
        val button = ui.findViewById<View>(R.id.btnSave)
        // Waiting for a height above zero ensures the form has been laid out before it is scrolled
        // to and pressed.
        waitUntil { button.height > 0 }
        scrollAndPress(button)
    }

    @Test
    fun listsWithDefaultFirstAndAddsAnAddress() {
        val ui = open()
        row(ui, "李四")
        // The default address comes first; its first text is name, two spaces and phone.
        assertEquals("张三  13800000001", visibleTexts(rows(ui).getChildAt(0))[0])

        ui.findViewById<View>(R.id.btnAdd).performClick()
        fill(ui, "王五", "13700000003", "广东省", "深圳市", "南山区", "科技园1号")
        save(ui)
        waitUntil { latestToast() == "保存成功" }
        assertEquals(View.GONE, ui.findViewById<View>(R.id.editLayout).visibility)
        // The second text joins province, city, district and street with no separator.
        assertEquals(listOf("王五  13700000003", "广东省深圳市南山区科技园1号"), visibleTexts(row(ui, "王五")).take(2))
        assertEquals(3, stored().size)
    }

    @Test
    fun anEmptyRequiredFieldIsNamedAndNothingIsSaved() {
        val ui = open()
        row(ui, "张三")
        ui.findViewById<View>(R.id.btnAdd).performClick()
        fill(ui, "王五", "13700000003", "广东省", "深圳市", "", "科技园1号")
        save(ui)
        // Idling the main looper runs the pending work, so the toast check sees the result of the
        // save press.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("请输入区县", latestToast())
        assertEquals(View.VISIBLE, ui.findViewById<View>(R.id.editLayout).visibility)
        assertEquals(2, stored().size)
    }

    @Test
    fun editsAnAddress() {
        val ui = open()
        row(ui, "李四").findViewById<View>(R.id.btnEdit).performClick()
        assertEquals("世纪大道200号", ui.findViewById<EditText>(R.id.etAddress).text.toString())
        ui.findViewById<EditText>(R.id.etAddress).setText("世纪大道300号")
        save(ui)
        waitUntil { visibleTexts(rows(ui)).contains("上海市上海市浦东新区世纪大道300号") }
        // The edit changes the existing row instead of adding one.
        assertEquals(2, stored().size)
    }

    @Test
    fun deletesAfterConfirmingAndTheNextBecomesDefault() {
        val ui = open()
        row(ui, "张三").findViewById<View>(R.id.btnDelete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { !visibleTexts(rows(ui)).any { it.startsWith("张三") } }
        // Deleting the default leaves only "a2", which must now be marked default.
        assertEquals(listOf("a2"), stored().map { it.get("id").asString })
        assertTrue(stored()[0].get("isDefault").asBoolean)
    }

    @Test
    fun setsTheDefault() {
        val ui = open()
        row(ui, "李四").findViewById<View>(R.id.cbDefault).performClick()
        waitUntil { latestToast() == "已设为默认地址" }
        waitUntil { visibleTexts(rows(ui).getChildAt(0))[0].startsWith("李四") }
        // stored() keeps the backend's row order, not the list's, so the old default comes first
        // with false.
        assertEquals(listOf(false, true), stored().map { it.get("isDefault").asBoolean })
    }

    @Test
    fun selectModeHandsThePickedAddressBack() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        AddressUI.start(host, true)
        val request = shadowOf(host).nextStartedActivityForResult
        // AddressUI is built from the intent the host started for a result, so it carries the
        // select flag.
        val ui = Robolectric.buildActivity(AddressUI::class.java, request.intent).setup().get()
        assertEquals("选择收货地址", ui.findViewById<TextView>(R.id.tvTitle).text.toString())
        row(ui, "李四").performClick()
        assertTrue(ui.isFinishing)
        val result = shadowOf(ui).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(ui).resultCode)
        // The pick comes back as an Address parcelable under the "Event" extra, with isDefault
        // false for this non-default row.
        val picked = result.getParcelableExtra<Address>("Event")!!
        assertEquals(listOf("李四", "13900000002", "浦东新区", "世纪大道200号"), listOf(picked.userName, picked.phone, picked.district, picked.address))
        assertFalse(picked.isDefault)
    }
}
