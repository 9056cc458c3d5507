package com.selnotro.zhankebao

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.aliyun.mvp.presenter.StsTokenManager
import com.google.gson.Gson
import com.selnotro.zhankebao.bean.UserInfo
import com.selnotro.zhankebao.http.HttpClient
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stub.server.StubServer
import java.time.Duration
import java.util.concurrent.ThreadPoolExecutor

/** The stub server, started once on a free port with the app's base URL pointed at it. */
object TestBackend {

    val server: StubServer by lazy {
        StubServer().also {
            val port = it.start()
            System.setProperty("zhankebao.base.url", "http://localhost:$port/")
        }
    }

    /** Puts the backend back to its seed and logs the app out; the upload credential the app keeps stays valid. */
    fun reset() {
        server.reset()
        StsTokenManager.token?.let { server.table("ossTokens").add(Gson().toJsonTree(it)) }
        YouMiApplication.saveLoginCache(null, false)
    }

    /** Signs the seeded account with [phone] in, as a finished login leaves the app. */
    fun signIn(phone: String): UserInfo {
        val user = Gson().fromJson(server.signIn(phone), UserInfo::class.java)
        YouMiApplication.saveLoginCache(user, false)
        return user
    }
}

/** Runs the main looper (and its frames) until [condition] holds, while requests finish on other threads. */
fun waitUntil(timeoutMs: Long = 5000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
        Thread.sleep(20)
    }
}

/** Runs the main looper until the stub server has had [times] requests on [path] since the reset and the app has taken in every answer. */
fun waitForAnswers(path: String, times: Int) {
    val executor = HttpClient::class.java.getDeclaredField("executor").apply { isAccessible = true }.get(HttpClient) as ThreadPoolExecutor
    waitUntil { synchronized(TestBackend.server) { TestBackend.server.requests[path] ?: 0 } >= times && executor.activeCount == 0 }
    shadowOf(Looper.getMainLooper()).idle()
}

/** Opens the screen that [start] asks for from a host activity, as the app's own callers do. */
fun <T : Activity> launch(cls: Class<T>, start: (Activity) -> Unit): T {
    val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    start(host)
    val intent: Intent = shadowOf(host).nextStartedActivity
    check(intent.component?.className == cls.name) { "started ${intent.component}" }
    return Robolectric.buildActivity(cls, intent).setup().get()
}

/** The screen that [activity] started last, by class name. */
fun startedFrom(activity: Activity): String? = shadowOf(activity).nextStartedActivity?.component?.className

/** The text of the latest toast. */
fun latestToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

/** The texts of the visible text views under [view], in order. */
fun visibleTexts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
    else -> emptyList()
}

/** Scrolls [view] wholly into the window, as a user's swipe would, and presses it. */
fun scrollAndPress(view: View) {
    view.requestRectangleOnScreen(Rect(0, 0, view.width, view.height), true)
    waitUntil { Rect().let { view.getGlobalVisibleRect(it) && it.height() == view.height && it.bottom <= view.rootView.height } }
    view.performClick()
}
