package com.miriria.great

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: the host's part only. Starts the backend stand-in, launches the app
 * from its manifest, lets the screen settle, prints the texts shown and writes a screenshot.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        println("backend stand-in: " + useBackend().baseUrl())
        val activity = launchApp().get()
        // The wait is by wall clock. For 3 s waitUntil keeps running the main looper, so delayed
        // posts and network answers land before the texts are read.
        val settle = System.currentTimeMillis() + 3000
        waitUntil("the screen to settle") { System.currentTimeMillis() > settle }
        val decor = activity.window.decorView
        println("shown: " + shownTexts(decor).filter { it.isNotBlank() })
        // setup() has laid out the decor, so its size is non-zero. createBitmap refuses a zero
        // width or height.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        // A relative path, resolved against the working directory the tests run from.
        val out = File("target/start-screen.png")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: " + out.absolutePath)
    }
}
