/*
 * Turns fixture good "g1" into a video item that points at a file under the backend base URL, then
 * opens LittleVideoUI for it. The test checks the title, the URI given to the VideoView, and that
 * pressing play starts playback.
 */
package com.selnotro.zhankebao.ui.activity

import android.widget.TextView
import android.widget.VideoView
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.TestBackend
import com.selnotro.zhankebao.launch
import com.selnotro.zhankebao.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVideoView

@RunWith(RobolectricTestRunner::class)
class LittleVideoUITest {

    @Before
    fun setUp() {
        TestBackend.reset()
    }

    @Test
    fun loadsTheVideoItemAndPlaysIt() {
        // The video URL sits under the base URL read from the zhankebao.base.url system property.
        val url = System.getProperty("zhankebao.base.url") + "files/Video/g1.mp4"
        TestBackend.server.rows("goods").single { it.get("id").asString == "g1" }.apply {
            addProperty("isVideo", true)
            addProperty("video", url)
        }
        val ui = launch(LittleVideoUI::class.java) { LittleVideoUI.startUI(it, "g1") }
        val play = ui.findViewById<TextView>(R.id.btnPlay)
        // The play button is expected to become enabled only once the item has loaded.
        waitUntil { play.isEnabled }
        assertEquals("九成新自行车", ui.findViewById<TextView>(R.id.tvVideoTitle).text.toString())
        val video = shadowOf(ui.findViewById<VideoView>(R.id.videoView))
        assertEquals(url, video.videoURIString)
        play.performClick()
        assertEquals(ShadowVideoView.START, video.currentVideoState)
    }
}
