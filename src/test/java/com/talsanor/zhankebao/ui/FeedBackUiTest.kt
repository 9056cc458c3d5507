/*
 * Tests the feedback screen's submission path, from its refusals through to a stored row. With
 * nothing typed, submit is refused with a description toast; once text is filled in, it is refused
 * with a type toast instead. After that, the type dialog, the picker's result and the upload
 * together make one submission. The test then reads the stored feedback row and the uploaded file
 * back from the test backend. This proves the text, the type and the picture bytes all arrived.
 */
package com.talsanor.zhankebao.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.imagepicker.ImagePickerUI
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.TestBackend
import com.selnotro.zhankebao.latestToast
import com.selnotro.zhankebao.launch
import com.selnotro.zhankebao.scrollAndPress
import com.selnotro.zhankebao.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FeedBackUiTest {

    @Before
    fun setUp() {
        TestBackend.reset()
        TestBackend.signIn("13800000001")
    }

    @Test
    fun sendsTextTypeAndUploadedPictures() {
        // Without a context nothing starts.
        FeedBackUi.start(null)
        val ui = launch(FeedBackUi::class.java) { FeedBackUi.start(it) }
        val submit = ui.findViewById<View>(R.id.btnSubmit)
        // The description check is the one reported first. The type check is reached only after
        // the text is filled in.
        submit.performClick()
        assertEquals("请描述您遇到的问题或建议", latestToast())
        ui.findViewById<EditText>(R.id.etUserEvaluate).setText("订单页面打不开")
        submit.performClick()
        assertEquals("请选择反馈类型", latestToast())

        // The type list loads on the first tap, then the dialog opens.
        ui.findViewById<View>(R.id.tv2).performClick()
        // The dialog shows only after the type list has loaded, so this wait also covers that
        // request.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The dialog's content is a single container of TextViews, one per type. The wanted row is
        // picked by its label rather than by its position.
        val list = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        (0 until list.childCount).map { list.getChildAt(it) as TextView }.first { it.text == "功能异常" }.performClick()

        // The "add" cell opens the picker; its result fills the gallery.
        val gallery = ui.findViewById<RecyclerView>(R.id.imageRecycler)
        // Before any picture is chosen, the gallery holds only the add cell. One child therefore
        // means the gallery is ready to tap.
        waitUntil { gallery.childCount == 1 }
        gallery.getChildAt(0).performClick()
        // The picker is started for a result, so it is found among the for-result intents. It is
        // answered through receiveResult with the chosen path under selectItems.
        val pick = shadowOf(ui).nextStartedActivityForResult
        assertEquals(ImagePickerUI::class.java.name, pick.intent.component?.className)
        // A real temp file with known bytes lets the upload be compared byte for byte on the
        // server.
        val picture = File.createTempFile("feedback", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        shadowOf(ui).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("selectItems", arrayListOf(picture.path)))

        scrollAndPress(submit)
        // Finishing the screen marks the end of the upload and the save, so the server's state can
        // be read after this.
        waitUntil { ui.isFinishing }
        assertEquals("提交成功，感谢您的反馈", latestToast())
        val saved = TestBackend.server.rows("feedbacks").single()
        assertEquals("功能异常", saved.get("type").asString)
        assertEquals("订单页面打不开", saved.get("content").asString)
        val photo = saved.get("photos").asString
        // The stored path has a Goods/ prefix and keeps the .png extension; the file name between
        // them is not checked.
        assertTrue(photo, photo.startsWith("Goods/") && photo.endsWith(".png"))
        // Looking up the file by the row's path proves the row points at the uploaded bytes.
        assertTrue(TestBackend.server.files[photo]!!.contentEquals(byteArrayOf(1, 2, 3)))
    }
}
