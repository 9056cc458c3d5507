/*
 * Signs in through LoginUI's form and checks both outcomes. A right password stores the user in
 * YouMiApplication.loginData, posts one UserInfoEvent and closes the screen. A wrong password or
 * an empty phone shows a toast and posts nothing. The test instance subscribes itself on the
 * default EventBus to collect those events.
 */
package com.selnotro.zhankebao.ui.activity

import android.widget.EditText
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.TestBackend
import com.selnotro.zhankebao.YouMiApplication
import com.selnotro.zhankebao.event.UserInfoEvent
import com.selnotro.zhankebao.latestToast
import com.selnotro.zhankebao.launch
import com.selnotro.zhankebao.waitUntil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginUITest {

    private val events = mutableListOf<UserInfoEvent>()

    @Subscribe
    fun onUserInfo(event: UserInfoEvent) {
        events.add(event)
    }

    @Before
    fun setUp() {
        TestBackend.reset()
        // Registering per test and unregistering in tearDown keeps each instance from receiving
        // events posted during later tests.
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
    }

    /**
     * Opens a fresh login screen, fills in phone and password and presses login; the result is not
     * awaited here.
     */
    private fun login(phone: String, password: String): LoginUI {
        val ui = launch(LoginUI::class.java) { LoginUI.startUI(it) }
        ui.findViewById<EditText>(R.id.etPhone).setText(phone)
        ui.findViewById<EditText>(R.id.etPassword).setText(password)
        ui.findViewById<android.view.View>(R.id.btnLogin).performClick()
        return ui
    }

    @Test
    fun signsInKeepsTheUserAndCloses() {
        val ui = login("13800000001", "123456")
        waitUntil { ui.isFinishing }
        assertEquals("柚子小铺", YouMiApplication.loginData?.nickname)
        assertEquals("柚子小铺", events.single().info?.nickname)
    }

    @Test
    fun refusesWrongAndEmptyEntries() {
        val ui = login("13800000001", "wrong")
        waitUntil { latestToast() == "账号或密码错误" }
        assertFalse(ui.isFinishing)
        assertNull(YouMiApplication.loginData)

        login("", "123456")
        // The empty phone is checked without waiting, so its toast is expected as soon as the
        // click returns; events.size of 0 covers both refused attempts.
        assertEquals("请输入手机号", latestToast())
        assertEquals(0, events.size)
    }
}
