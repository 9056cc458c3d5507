/*
 * Tests for the pay-password screens, run as user u1, who is signed in by setUp. They cover the
 * menu that opens the change and recovery screens, a change that needs the old password, and a
 * reset through the login password. fill types into fields and presses btnSubmit, and payPassword
 * reads the value the server stored, so each test checks both the toast and what TestBackend kept.
 */
package com.talsanor.zhankebao.ui

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.TestBackend
import com.selnotro.zhankebao.latestToast
import com.selnotro.zhankebao.launch
import com.selnotro.zhankebao.startedFrom
import com.selnotro.zhankebao.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PayPasswordTest {

    @Before
    fun setUp() {
        TestBackend.reset()
        TestBackend.signIn("13800000001")
    }

    /**
     * Sets the EditText for each id, then clicks btnSubmit once. Fields left out keep the text
     * from an earlier fill, and later steps rely on that.
     */
    private fun Activity.fill(vararg entries: Pair<Int, String>) {
        entries.forEach { (id, text) -> findViewById<EditText>(id).setText(text) }
        findViewById<View>(R.id.btnSubmit).performClick()
    }

    private fun payPassword() = TestBackend.server.user("u1")!!.get("payPassword").asString

    @Test
    fun passwordMenuOpensChangeAndRecovery() {
        val ui = launch(PassWordEditUI::class.java) { PassWordEditUI.start(it) }
        ui.findViewById<View>(R.id.btnAlter).performClick()
        assertEquals(AlterPassWordUI::class.java.name, startedFrom(ui))
        ui.findViewById<View>(R.id.btnRetrieve).performClick()
        assertEquals(FindPayCodeUi::class.java.name, startedFrom(ui))
    }

    @Test
    fun changeNeedsTheOldPasswordAndMatchingEntries() {
        val ui = launch(AlterPassWordUI::class.java) { AlterPassWordUI.start(it) }
        // The new and confirm entries differ, so the rejection toast is asserted straight away
        // without a waitUntil.
        ui.fill(R.id.etOldPassword to "111111", R.id.etNewPassword to "123456", R.id.etConfirmPassword to "123457")
        assertEquals("两次输入的密码不一致", latestToast())

        // Only the old and confirm fields change here. The new field keeps 123456 from the first
        // fill, so the entries now match, and the wrong old password gets an answer the test has
        // to wait for.
        ui.fill(R.id.etOldPassword to "999999", R.id.etConfirmPassword to "123456")
        waitUntil { latestToast() == "原支付密码错误" }
        assertFalse(ui.isFinishing)

        // With old password 111111 the change succeeds, the screen finishes, and u1's stored pay
        // password becomes 123456.
        ui.fill(R.id.etOldPassword to "111111")
        waitUntil { ui.isFinishing }
        assertEquals("123456", payPassword())
    }

    @Test
    fun recoveryNeedsTheLoginPassword() {
        val ui = launch(FindPayCodeUi::class.java) { FindPayCodeUi.start(it) }
        // An empty login password gets its toast at once, with no wait.
        ui.fill(R.id.etLoginPassword to "", R.id.etNewPassword to "654321", R.id.etConfirmPassword to "654321")
        assertEquals("请输入登录密码", latestToast())

        ui.fill(R.id.etLoginPassword to "000000")
        waitUntil { latestToast() == "登录密码错误" }

        // 000000 was refused as u1's login password and 123456 is accepted. Success finishes the
        // screen, shows the reset toast and stores 654321.
        ui.fill(R.id.etLoginPassword to "123456")
        waitUntil { ui.isFinishing }
        assertEquals("支付密码已重设", latestToast())
        assertEquals("654321", payPassword())
    }
}
