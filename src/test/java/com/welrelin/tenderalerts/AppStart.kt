/*
 * Needs the property set before the app builds any client, since RequestService reads it on every
 * call. The splash's start of the next screen is only recorded, so that screen is built here from
 * the same intent.
 */
package com.welrelin.tenderalerts

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.welrelin.tenderalerts.view.SplashActivity
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.server.TenderAlertsServer

/**
 * The start: runs the stub API server and points the app at it, launches SplashActivity as the launcher
 * would, lets the splash pass, opens the screen it routes to and writes target/screens/start.png.
 * Run with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    @Test
    fun start() {
        System.setProperty("tenderalerts.api", TenderAlertsServer().start())
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Advances the main looper's clock three seconds, so delayed splash work runs without
        // waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // A splash that started nothing leaves this null, and the test then fails at the component
        // lookup.
        val next = shadowOf(splash).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        screenshot(screen, File("target/screens/start.png"))
        println("Screen: ${screen.javaClass.simpleName}, screenshot target/screens/start.png")
    }

    private fun screenshot(activity: Activity, file: File) {
        val view = activity.window.decorView
        // Sized from the laid-out decor view; setup() must have measured it, or a width of 0 makes
        // createBitmap fail.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile.mkdirs()
        // PNG ignores the quality argument.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
