/*
 * Launches the app under Robolectric with native graphics in two runs. In the first, the launcher
 * intent opens the splash screen, which leads on to the song list. In the second, the splash is
 * destroyed at once to check that its later start is dropped. Each screen is built from the intent
 * that reached it, so the activity class comes from that intent's component rather than being
 * named in the test.
 */
package com.lorlenor.amanda

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.lorlenor.amanda.activities.MainActivity
import com.lorlenor.amanda.activities.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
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
 * The start: runs the app as a launcher does, in Robolectric, and writes a PNG of each screen it
 * reaches to target/screens/. It is also the launch job's test.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchTest {

    @Test
    fun launcherOpensSplashThenSongList() {
        val app = RuntimeEnvironment.getApplication()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single() fails unless exactly one activity in the package answers the launcher intent.
        val launcher = app.packageManager.queryIntentActivities(launch, 0).single().activityInfo.name
        val splash = start(launch.setClassName(app, launcher), "splash")

        // Eight seconds on the main looper cover the splash's delay. The splash's next start is
        // then read from the application's started intents.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8))
        val shown = start(shadowOf(app).nextStartedActivity, "songs")

        assertTrue(splash.isFinishing)
        assertEquals(MainActivity::class.java, shown.javaClass)
    }

    @Test
    fun splashLeftEarlyOpensNothing() {
        Robolectric.buildActivity(SplashActivity::class.java).setup().pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8))
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent, screen: String): Activity {
        // The class comes from the intent's component, so an intent without an explicit component
        // fails at the !!.
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        println("shown: ${activity.javaClass.simpleName}")
        val view = activity.window.decorView
        // createBitmap throws for a zero width or height, so the window must already be laid out
        // at this point.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the test's working directory, and outputStream overwrites any
        // earlier PNG with the same screen name.
        File("target/screens").mkdirs()
        File("target/screens/$screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return activity
    }
}
