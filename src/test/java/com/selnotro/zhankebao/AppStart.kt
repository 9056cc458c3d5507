package com.selnotro.zhankebao

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start under Robolectric, its host here (the README's start command, not a test): the
 * stub server, then the launcher HomeUI (or the screen named by -Dstart.screen), optionally signed in as -Dstart.login;
 * prints the texts on screen and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        TestBackend.reset()
        System.getProperty("start.login")?.takeIf { it.isNotBlank() }?.let { TestBackend.signIn(it) }
        val screen = System.getProperty("start.screen")?.takeIf { it.isNotBlank() }
            ?: "com.selnotro.zhankebao.ui.activity.HomeUI"
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(screen) as Class<Activity>
        // As the launcher starts the app.
        val activity = Robolectric.buildActivity(cls, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()
        val root = activity.window.decorView
        // Lets the screen's first requests come back and its views lay out.
        val settled = System.currentTimeMillis() + 2000
        while (System.currentTimeMillis() < settled) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        println("== ${cls.simpleName}")
        visibleTexts(root).forEach { println(it) }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screenshot.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: ${file.absolutePath}")
    }
}
