/*
 * Opens the app as the launcher would, lets 1.5 seconds of main-looper time pass, then opens the
 * activity that the first one started and records it. The launch intent goes through open(), then
 * the next started activity goes through open() again, and that activity's tab titles and a PNG of
 * its decor view are the output.
 */
package com.seltalio.mastergolradio

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.google.android.material.tabs.TabLayout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start: `mvn -B test -Dtest=AppStart` opens the app in Robolectric as Android's launcher
 * would and stays on the screen that it reaches, printing it and its tabs and saving it as
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    /**
     * Robolectric does not start an activity from an intent by itself, so the class named by the
     * intent's component is loaded by reflection and taken through setup(). An intent with no
     * component fails at the !!.
     */
    private fun open(intent: Intent): Activity {
        val activity = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(activity, intent).setup().get()
            .also { println("Shows ${it.javaClass.simpleName}") }
    }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        // Runs what the first screen posted within 1.5 seconds of simulated time. If it started
        // nothing by then, nextStartedActivity is null and the next line fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        val activity = open(shadowOf(app).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<TabLayout>(R.id.tabs)?.let { tabs ->
            println("Tabs: " + (0 until tabs.tabCount).joinToString { tabs.getTabAt(it)!!.text.toString() })
        }
        val screen = activity.window.decorView
        // The bitmap takes the decor view's laid-out size, so the saved image matches the screen
        // as drawn.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved the screen as target/screen.png")
    }
}
