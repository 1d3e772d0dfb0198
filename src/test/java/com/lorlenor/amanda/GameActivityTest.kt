/*
 * Plays GameActivity under Robolectric with native graphics, launching it each time with the one
 * Music built from low_note. The tests cover hearts, scoring, the song ending, pausing, the result
 * dialog and ads. They read PianoPreference and App's stored values directly to see what the game
 * wrote. Time moves only when a test moves it: idle runs the main looper's posted work over a
 * span, and ShadowSystemClock.advanceBy moves the clock between taps. Tiles are found by drawing a
 * real frame and reading its pixels, so taps land on whatever the board actually shows.
 */
package com.lorlenor.amanda

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.lorlenor.amanda.activities.GameActivity
import com.lorlenor.amanda.activities.MainActivity
import com.lorlenor.amanda.model.Music
import com.lorlenor.amanda.support.Ads
import com.lorlenor.amanda.support.PianoPreference
import com.lorlenor.amanda.support.TileView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowVibrator
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GameActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val pref = PianoPreference(app)
    /**
     * Every game() passes this Music as the "music" extra. Its id is also the suffix of the stored
     * keys best<id> and stars<id> that the result tests read.
     */
    private val song = Music(R.raw.low_note, "Low Note", 5f)

    @Before
    fun registerTracks() {
        // Robolectric's MediaPlayer plays a track only once its length is known: 10 s each.
        for (id in listOf(R.raw.low_note, R.raw.high_note)) {
            // Media info is keyed by data source, so the 10 000 ms length applies only if the
            // player is opened with this same android.resource URI. MediaInfo(10000, 0) also gives
            // no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://${app.packageName}/$id"),
                ShadowMediaPlayer.MediaInfo(10000, 0))
        }
    }

    /**
     * setup() runs create, start, postCreate, resume and visible, so each call is a full game
     * launch and, as the hearts test shows, costs a heart.
     */
    private fun game() = Robolectric.buildActivity(GameActivity::class.java,
        Intent(app, GameActivity::class.java).putExtra("music", song)).setup()

    /**
     * idleFor moves the main looper's clock forward by that many seconds and runs every task that
     * falls due on the way.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun text(activity: GameActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Draws one frame of the board and taps the black (or a white) tile of the block at row 1..3 from the top. */
    private fun tap(board: TileView, row: Int, black: Boolean = true) {
        val frame = Bitmap.createBitmap(board.width, board.height, Bitmap.Config.ARGB_8888)
        board.draw(Canvas(frame))
        // Row r's centre sits at (2r+1)/8 of the height, which assumes four equal rows and four
        // equal columns. On an 800 px board, row 2 gives y = 100 × 5 = 500.
        val y = board.height / 8f * (2 * row + 1)
        val columns = (0 until 4).map { board.width / 8f * (2 * it + 1) }
        // A column counts as black when its pixel's alpha is above 100. first throws
        // NoSuchElementException if no column in that row matches.
        val x = columns.first { (Color.alpha(frame.getPixel(it.toInt(), y.toInt())) > 100) == black }
        // Only an ACTION_DOWN is sent, straight to onTouchEvent, with no matching up event.
        board.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
    }

    private fun board(activity: GameActivity) = activity.findViewById<TileView>(R.id.tileView)

    @Test
    fun eachGameTakesAHeartAndWithoutHeartsTheDialogAsksForARefill() {
        game()
        assertEquals(200, pref.coin)
        game()
        game()
        assertEquals(0, pref.coin)

        val left = game().get()
        val dialog = ShadowDialog.getLatestDialog()
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.findViewById<View>(R.id.img_negativ_btn).performClick()
        assertTrue(left.isFinishing)
        assertEquals(0, pref.coin)

        val refilled = game().get()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.img_positive_btn).performClick()
        assertEquals(300, pref.coin)
        assertFalse(refilled.isFinishing)
    }

    @Test
    fun startTileStartsTheSongAndBlackTilesScoreUntilAWhiteTileLoses() {
        val activity = game().get()
        val board = board(activity)
        tap(board, 2)
        assertEquals("1", text(activity, R.id.scoreView))

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        tap(board, 1)
        assertEquals("2", text(activity, R.id.scoreView))
        assertEquals(10, activity.findViewById<ProgressBar>(R.id.progress).progress)

        tap(board, 0, black = false)
        assertTrue(Shadow.extract<ShadowVibrator>(app.getSystemService(android.os.Vibrator::class.java)).isVibrating)
        idle(3)
        assertEquals("GAME OVER!", text(activity, R.id.endView))
    }

    @Test
    fun theSongEndingEndsTheGameOnceAndStopsTheBoard() {
        val activity = game().get()
        val board = board(activity)
        tap(board, 2)
        idle(13)
        assertEquals("GAME OVER!", text(activity, R.id.endView))
        tap(board, 1)
        assertEquals("1", text(activity, R.id.scoreView))
    }

    @Test
    fun leavingJustAfterTheSongEndsShowsNoResultLater() {
        var player: ShadowMediaPlayer? = null
        ShadowMediaPlayer.setCreateListener { _, created -> player = created }
        val controller = game()
        // As on a device, a released player throws when asked whether it plays.
        player!!.invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.EMULATE
        tap(board(controller.get()), 2)
        idle(11)
        controller.get().onBackPressed()
        controller.pause().stop().destroy()
        idle(5)
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())
    }

    /**
     * createdFromResId tells which drawable resource an ImageView shows, so stars are compared by
     * resource id rather than by pixels.
     */
    private fun star(dialog: android.app.Dialog, id: Int) = shadowOf(dialog.findViewById<ImageView>(id).drawable).createdFromResId

    @Test
    fun gameOverShowsTheResultStoresItAndOffersReplayQuitAndShare() {
        val activity = game().get()
        activity.onGameOver(12, 60, false)
        idle(3)
        assertEquals("GOOD JOB!", text(activity, R.id.endView))
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("12", dialog.findViewById<TextView>(R.id.score).text)
        assertEquals("Best Score: 12", dialog.findViewById<TextView>(R.id.best).text)
        assertEquals(listOf(R.drawable.star512, R.drawable.star512, R.drawable.ic_star_border),
            listOf(R.id.star1, R.id.star2, R.id.star3).map { star(dialog, it) })
        assertEquals(12, App.getInt("best${song.id}", 0))
        assertEquals(2, App.getInt("stars${song.id}", 0))
        assertEquals(12, pref.score)

        dialog.findViewById<View>(R.id.share).performClick()
        assertEquals(Intent.ACTION_SEND, shadowOf(activity).nextStartedActivity.action)
        dialog.findViewById<View>(R.id.replay).performClick()
        idle(1)
        assertFalse(dialog.isShowing)
        assertEquals("Best Score: 12", text(activity, R.id.best))

        activity.onGameOver(3, 10, true)
        idle(3)
        dialog.findViewById<View>(R.id.quit).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun cancellingTheResultOrBackReturnsToTheList() {
        val activity = game().get()
        activity.onGameOver(1, 1, true)
        idle(3)
        ShadowDialog.getLatestDialog().cancel()
        idle(0)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun starsCapAtTwoWhenLostAndStoredResultsOnlyRise() {
        val activity = game().get()
        // Ends a round, waits out the result delay, replays, and returns the end text, stored best
        // and stored stars joined by spaces.
        fun over(score: Int, percent: Int, lost: Boolean): String {
            activity.onGameOver(score, percent, lost)
            idle(3)
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.replay).performClick()
            idle(1)
            return text(activity, R.id.endView) + " " + App.getInt("best${song.id}", 0) + " " + App.getInt("stars${song.id}", 0)
        }
        assertEquals("SO CLOSE! 9 2", over(9, 90, true))
        assertEquals("GAME OVER! 9 2", over(4, 70, true))
        assertEquals("GOOD JOB! 9 2", over(2, 5, false))
        assertEquals("GOOD JOB! 9 3", over(3, 86, false))
    }

    @Test
    fun leavingTheGamePausesTheSongAndResumePlaysOn() {
        val controller = game()
        val activity = controller.get()
        tap(board(activity), 2)
        controller.pause()
        val resumeView = activity.findViewById<View>(R.id.resumeView)
        assertEquals(View.VISIBLE, resumeView.visibility)

        val progress = activity.findViewById<ProgressBar>(R.id.progress)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3))
        tap(board(activity), 1)
        assertEquals(0, progress.progress)

        activity.findViewById<View>(R.id.resume).performClick()
        assertEquals(View.GONE, resumeView.visibility)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        tap(board(activity), 0)
        assertEquals(10, progress.progress)
    }

    @Test
    fun adCodeOneShowsTheLoadedInterstitialAndLoadsTheNext() {
        val activity = game().get()
        val ads = Ads()
        ads.admobIsActivated(activity, "unit")
        // InterstitialAd.load posts the loaded ad to the main looper, so mInterstitialAd is set
        // only after this idle.
        idle(0)
        val loaded = ads.mInterstitialAd
        assertNotNull(loaded)
        ads.InterstFullScreenCallback(activity, "unit")

        ads.showChoiceAds(activity, "2")
        ads.showChoiceAds(activity, "0")
        assertSame(loaded, ads.mInterstitialAd)
        ads.showChoiceAds(activity, "1")
        assertNull(ads.mInterstitialAd)
        idle(0)
        assertNotNull(ads.mInterstitialAd)
    }
}
