/*
 * Robolectric tests that launch several app screens against TestBackend and check what each one
 * shows or starts. They cover the face-to-face page's name and code image, partner rows opening
 * WebUI, settings navigation and log-out, and the service, public-account and materials pages.
 * setUp calls TestBackend.reset() before each test. A test acts as a user only after it calls
 * TestBackend.signIn, so SettingUi shows its logged-out state until that call.
 */
package com.talsanor.zhankebao.ui

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.base.library.ui.WebUI
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.TestBackend
import com.selnotro.zhankebao.YouMiApplication
import com.selnotro.zhankebao.launch
import com.selnotro.zhankebao.scrollAndPress
import com.selnotro.zhankebao.startedFrom
import com.selnotro.zhankebao.ui.activity.LoginUI
import com.selnotro.zhankebao.visibleTexts
import com.selnotro.zhankebao.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PagesTest {

    @Before
    fun setUp() {
        TestBackend.reset()
    }

    @Test
    fun faceToFaceShowsOwnNameAndPaymentCode() {
        TestBackend.signIn("13800000001")
        // Without a context nothing starts.
        FaceToFaceUi.start(null)
        val ui = launch(FaceToFaceUi::class.java) { FaceToFaceUi.start(it) }
        assertEquals("柚子小铺", ui.findViewById<TextView>(R.id.tvName).text.toString())
        // The code image is set after the screen is up, so the test polls with a limit of 10_000
        // for a drawable, then checks that the server's files hold a payCode entry for u1.
        waitUntil(10_000) { ui.findViewById<ImageView>(R.id.ivCode).drawable != null }
        assertTrue(TestBackend.server.files.containsKey("payCode/u1.png"))
    }

    @Test
    fun partnerRowsOpenTitledWebPages() {
        val ui = launch(PartnerUi::class.java) { PartnerUi.start(it) }
        ui.findViewById<View>(R.id.tv2).performClick()
        // nextStartedActivity returns the intent the tv2 click started. A real WebUI is built from
        // that same intent, and its loaded URL must equal the intent's Url extra, so the extra
        // reaches the WebView unchanged.
        val intent = shadowOf(ui).nextStartedActivity
        assertEquals(WebUI::class.java.name, intent.component?.className)
        val web = org.robolectric.Robolectric.buildActivity(WebUI::class.java, intent).setup().get()
        assertEquals("运营商合作", web.findViewById<TextView>(R.id.webTitle).text.toString())
        assertEquals(intent.getStringExtra("Url"), shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun settingsOpenPasswordAndFeedbackAndLogOut() {
        val loggedOut = launch(SettingUi::class.java) { SettingUi.start(it) }
        // signIn has not been called yet in this test, so the screen hides btnLogout and sends the
        // pay-password row to LoginUI instead of PassWordEditUI.
        assertEquals(View.GONE, loggedOut.findViewById<View>(R.id.btnLogout).visibility)
        loggedOut.findViewById<View>(R.id.tvPayPassword).performClick()
        assertEquals(LoginUI::class.java.name, startedFrom(loggedOut))

        TestBackend.signIn("13800000001")
        val ui = launch(SettingUi::class.java) { SettingUi.start(it) }
        ui.findViewById<View>(R.id.tvPayPassword).performClick()
        assertEquals(PassWordEditUI::class.java.name, startedFrom(ui))
        ui.findViewById<View>(R.id.tvFeedback).performClick()
        assertEquals(FeedBackUi::class.java.name, startedFrom(ui))
        // Log-out is pressed last because it must both clear YouMiApplication.loginData and finish
        // the screen.
        ui.findViewById<View>(R.id.btnLogout).performClick()
        assertNull(YouMiApplication.loginData)
        assertTrue(ui.isFinishing)
    }

    @Test
    fun serviceAndInfoPages() {
        val kefu = launch(KeFukUi::class.java) { KeFukUi.start(it) }
        scrollAndPress(kefu.findViewById(R.id.btnFeedback))
        assertEquals(FeedBackUi::class.java.name, startedFrom(kefu))

        val weixin = launch(WeiXinPublicNumberUI::class.java) { WeiXinPublicNumberUI.start(it) }
        weixin.findViewById<View>(R.id.btnCopy).performClick()
        val clipboard = weixin.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copy button must place exactly this text as item 0 of the clipboard's primary clip.
        assertEquals("展客宝", clipboard.primaryClip!!.getItemAt(0).text.toString())

        val materials = launch(MaterialsUI::class.java) { MaterialsUI.start(it) }
        // visibleTexts walks the whole decor view, so the check passes if any shown text contains
        // the expected label.
        assertTrue(visibleTexts(materials.window.decorView).any { it.contains("推广海报") })
    }
}
