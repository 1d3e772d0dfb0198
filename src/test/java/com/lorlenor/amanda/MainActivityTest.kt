/*
 * Runs MainActivity under Robolectric and checks the song list, the hearts and last score, the ads
 * consent dialog, the remote ad code, the back key and the launch of a game. Values are written to
 * and read from App and PianoPreference directly to set up and observe what the screen shows. Rows
 * are found among the RecyclerView's laid-out children by their title, so only rows on screen can
 * be reached.
 */
package com.lorlenor.amanda

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.FirebaseDatabase
import com.lorlenor.amanda.activities.GameActivity
import com.lorlenor.amanda.activities.MainActivity
import com.lorlenor.amanda.model.Music
import com.lorlenor.amanda.support.PianoPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val pref = PianoPreference(app)

    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup()

    private fun row(activity: MainActivity, title: String): View {
        val list = activity.findViewById<RecyclerView>(R.id.list)
        // first throws NoSuchElementException if no laid-out row has that title.
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.title).text == title }
    }

    private fun drawable(view: View, id: Int) = shadowOf(view.findViewById<ImageView>(id).drawable).createdFromResId

    @Test
    fun songListShowsEveryTrackWithItsStoredBestAndStars() {
        App.put("best${R.raw.low_note}", 12)
        App.put("stars${R.raw.low_note}", 2)
        val activity = main().get()

        assertEquals(R.raw::class.java.fields.size, activity.findViewById<RecyclerView>(R.id.list).adapter!!.itemCount)
        val row = row(activity, "Low Note")
        assertEquals("Best Score: 12", row.findViewById<TextView>(R.id.best).text)
        assertEquals(R.drawable.ic_star_fill, drawable(row, R.id.star2))
        assertEquals(R.drawable.ic_star_border, drawable(row, R.id.star3))
        assertEquals("Best Score: 0", row(activity, "High Note").findViewById<TextView>(R.id.best).text)
    }

    @Test
    fun heartsFollowTheCoinsAndTheLastScoreShows() {
        pref.score = 7
        val controller = main()
        val activity = controller.get()
        fun shown(id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE
        val full = listOf(R.id.imgLifeHeart, R.id.imgLifeHeart2, R.id.imgLifeHeart3)
        val empty = listOf(R.id.imgLifeHeartLess, R.id.imgLifeHeartLess2, R.id.imgLifeHeartLess3)
        assertTrue(full.all(::shown) && empty.none(::shown))

        pref.coin = 100
        controller.pause().resume()
        assertEquals(listOf(false, true, true), empty.map(::shown))
        assertEquals(listOf(true, false, false), full.map(::shown))

        assertEquals("7", activity.findViewById<TextView>(R.id.tvScore).text)
        activity.findViewById<View>(R.id.imgScore).performClick()
        assertEquals("LAST SCORE 7", ShadowToast.getTextOfLatestToast())
        assertNotNull(activity.findViewById<View>(R.id.imgIconMain).animation)
    }

    @Test
    fun consentAcceptedIsStoredAndNotAskedAgain() {
        main()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.accept).performClick()
        assertTrue(App.getBoolean("ads_consent", false))
        assertFalse(dialog.isShowing)

        main()
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun consentDeclinedLeavesTheApp() {
        val activity = main().get()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.decline).performClick()
        assertTrue(activity.isFinishing)
        assertFalse(App.getBoolean("ads_consent", false))
    }

    @Test
    fun remoteAdCodeFollowsTheDatabaseNode() {
        val node = FirebaseDatabase.getInstance("https://piano-db.example/").getReference("codeApp9")
        node.setValue(null)
        val controller = main()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("0", pref.firebaseAdCode)

        node.setValue("1")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("1", pref.firebaseAdCode)
        node.setValue(2)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("2", pref.firebaseAdCode)

        controller.pause().stop().destroy()
        node.setValue("1")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("2", pref.firebaseAdCode)
    }

    @Test
    fun backTwiceLeavesForHome() {
        val activity = main().get()
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertEquals("Press back again to exit!", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertTrue(activity.isFinishing)
        assertTrue(shadowOf(activity).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
    }

    @Test
    fun playOpensTheGameWithTheRowsSong() {
        val activity = main().get()
        row(activity, "High Note").findViewById<View>(R.id.play).performClick()

        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(GameActivity::class.java.name, intent.component!!.className)
        // getParcelableExtra(String) is deprecated from API 33 in favour of the overload that
        // takes the class.
        @Suppress("DEPRECATION")
        val music = intent.getParcelableExtra<Music>("music")!!
        assertEquals(Music(R.raw.high_note, "High Note", 5f), music)
    }
}
