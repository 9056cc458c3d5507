/*
 * Covers PostLifeUI and AskHelpUI: a text post with an uploaded photo, an edit of post "p3", and a
 * help post. Each is checked against the rows TestBackend stores in "posts". An empty post is
 * refused with a toast and adds no row. The picker result is faked with a temp file whose two
 * bytes must arrive unchanged in the backend's files.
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
import com.selnotro.zhankebao.waitUntil
import com.talsanor.zhankebao.ui.AskHelpUI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PostLifeUITest {

    @Before
    fun setUp() {
        TestBackend.reset()
        TestBackend.signIn("13800000001")
    }

    @Test
    fun postsTextAndUploadedPhotoAfterRefusingEmptyText() {
        val ui = launch(PostLifeUI::class.java) { PostLifeUI.start(it) }
        val before = TestBackend.server.rows("posts").size
        val post = ui.findViewById<View>(R.id.btnPost)
        post.performClick()
        assertEquals("分享点什么吧", latestToast())
        // The refused post left the row count as it was.
        assertEquals(before, TestBackend.server.rows("posts").size)

        ui.findViewById<EditText>(R.id.etTitle).setText("晚饭")
        ui.findViewById<EditText>(R.id.etContent).setText("今天做了红烧肉")
        val gallery = ui.findViewById<RecyclerView>(R.id.imageRecycler)
        waitUntil { gallery.childCount == 1 }
        // Tapping the only gallery cell starts the picker for a result, whose intent is answered
        // below.
        gallery.getChildAt(0).performClick()
        val pick = shadowOf(ui).nextStartedActivityForResult
        val picture = File.createTempFile("life", ".jpg").apply { writeBytes(byteArrayOf(7, 8)) }
        shadowOf(ui).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("selectItems", arrayListOf(picture.path)))

        scrollAndPress(post)
        waitUntil { ui.isFinishing }
        assertEquals("发布成功", latestToast())
        val saved = TestBackend.server.rows("posts").last()
        // A post from this screen is stored with kind "life" and the signed-in user "u1".
        assertEquals(listOf("u1", "life", "晚饭", "今天做了红烧肉"),
            listOf("userId", "kind", "title", "content").map { saved.get(it).asString })
        // The photos field is itself the key into the backend's files, and those bytes must be the
        // 7, 8 written to the temp file.
        assertTrue(TestBackend.server.files[saved.get("photos").asString]!!.contentEquals(byteArrayOf(7, 8)))
    }

    @Test
    fun editsOwnPostLoadedFirst() {
        val ui = launch(PostLifeUI::class.java) { PostLifeUI.start(it, "p3") }
        val content = ui.findViewById<EditText>(R.id.etContent)
        // This content text shows that post "p3" loaded before it is changed.
        waitUntil { content.text.toString() == "新到一批夏季水果，欢迎来看看。" }
        assertEquals("店里上新了", ui.findViewById<EditText>(R.id.etTitle).text.toString())
        content.setText("水果卖完了")
        scrollAndPress(ui.findViewById(R.id.btnPost))
        waitUntil { ui.isFinishing }
        // The edit updates the "p3" row in place; single would also fail if the edit had made a
        // copy.
        val row = TestBackend.server.rows("posts").single { it.get("id").asString == "p3" }
        assertEquals("水果卖完了", row.get("content").asString)
    }

    @Test
    fun askHelpPostsAHelpPost() {
        val ui = launch(AskHelpUI::class.java) { AskHelpUI.start(it, null) }
        ui.findViewById<EditText>(R.id.etContent).setText("附近哪里修电脑？")
        scrollAndPress(ui.findViewById(R.id.btnPost))
        waitUntil { ui.isFinishing }
        val row = TestBackend.server.rows("posts").last()
        // AskHelpUI stores the same kind of row, with kind "help" and no title checked.
        assertEquals(listOf("u1", "help", "附近哪里修电脑？"), listOf("userId", "kind", "content").map { row.get(it).asString })
    }
}
