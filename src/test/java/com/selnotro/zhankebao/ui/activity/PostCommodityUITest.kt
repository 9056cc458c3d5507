/*
 * Posts and edits goods through PostCommodityUI against TestBackend and checks what the backend
 * stores; it also checks that the LifePostTypeUI rows open each post form. A new post is refused
 * until it has a name. It then gets one picked photo, after which the saved row, the uploaded file
 * and the extras handed to ReleaseSuccessUi are checked. Editing "g3" loads its fields first and
 * saves without starting another screen.
 */
package com.selnotro.zhankebao.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.TestBackend
import com.selnotro.zhankebao.latestToast
import com.selnotro.zhankebao.launch
import com.selnotro.zhankebao.scrollAndPress
import com.selnotro.zhankebao.startedFrom
import com.selnotro.zhankebao.waitUntil
import com.talsanor.zhankebao.ui.AskHelpUI
import com.talsanor.zhankebao.ui.ReleaseSuccessUi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PostCommodityUITest {

    @Before
    fun setUp() {
        TestBackend.reset()
        TestBackend.signIn("13800000001")
    }

    @Test
    fun postsGoodsAfterRefusingEmptyNameThenShowsSuccess() {
        val ui = launch(PostCommodityUI::class.java) { PostCommodityUI.start(it, null) }
        val before = TestBackend.server.rows("goods").size
        val post = ui.findViewById<View>(R.id.btnPost)
        ui.findViewById<EditText>(R.id.etPrice).setText("12.5")
        ui.findViewById<EditText>(R.id.etPriceMarket).setText("20")
        ui.findViewById<EditText>(R.id.etStock).setText("3")
        scrollAndPress(post)
        assertEquals("请输入宝贝名称", latestToast())
        // The refused post added no goods row.
        assertEquals(before, TestBackend.server.rows("goods").size)

        ui.findViewById<EditText>(R.id.etName).setText("手作陶杯")
        val gallery = ui.findViewById<RecyclerView>(R.id.imageRecycler)
        // The gallery starts with a single cell; tapping it opens the picker for a result.
        waitUntil { gallery.childCount == 1 }
        gallery.getChildAt(0).performClick()
        val pick = shadowOf(ui).nextStartedActivityForResult
        val picture = File.createTempFile("goods", ".jpg").apply { writeBytes(byteArrayOf(5)) }
        // The picker's answer is faked by returning the temp file's path under "selectItems".
        shadowOf(ui).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("selectItems", arrayListOf(picture.path)))
        scrollAndPress(post)
        waitUntil { ui.isFinishing }

        val saved = TestBackend.server.rows("goods").last()
        // Prices are stored with two decimals: "12.5" becomes "12.50" and "20" becomes "20.00";
        // the owner is "u1", the signed-in user.
        assertEquals(listOf("u1", "手作陶杯", "12.50", "20.00", "3"), listOf("userId", "name", "price", "priceMarket", "stock").map { saved.get(it).asString })
        // The photo field holds a URL whose part after "/files/" must be a key of the backend's
        // uploaded files.
        assertTrue(saved.get("photos").asString.substringAfter("/files/") in TestBackend.server.files)
        val success = shadowOf(ui).nextStartedActivity
        assertEquals(ReleaseSuccessUi::class.java.name, success.component?.className)
        // The success screen receives the price as typed ("12.5", not the stored "12.50") together
        // with the new row's id.
        assertEquals(listOf("手作陶杯", "12.5", saved.get("id").asString),
            listOf("NAME", "PRICE", "ID").map { success.getStringExtra(it) })
    }

    @Test
    fun editsOwnGoodsLoadedFirst() {
        val ui = launch(PostCommodityUI::class.java) { PostCommodityUI.start(it, "g3") }
        val price = ui.findViewById<EditText>(R.id.etPrice)
        // "68.00" in the price field shows that the goods loaded before editing starts.
        waitUntil { price.text.toString() == "68.00" }
        assertEquals("夏季水果礼盒", ui.findViewById<EditText>(R.id.etName).text.toString())
        price.setText("60")
        scrollAndPress(ui.findViewById(R.id.btnPost))
        waitUntil { ui.isFinishing }
        assertEquals("60.00", TestBackend.server.rows("goods").single { it.get("id").asString == "g3" }.get("price").asString)
        // An edit finishes without opening the success screen.
        assertNull(startedFrom(ui))
    }

    @Test
    fun postTypeRowsOpenTheirForms() {
        val ui = Robolectric.buildActivity(LifePostTypeUI::class.java).setup().get()
        val rows = listOf(R.id.btnLife to PostLifeUI::class.java, R.id.btnCommodity to PostCommodityUI::class.java,
            R.id.btnHelp to AskHelpUI::class.java)
        // Each row's click must start the form class it is paired with.
        for ((id, cls) in rows) {
            ui.findViewById<View>(id).performClick()
            assertEquals(cls.name, startedFrom(ui))
        }
    }
}
