/*
 * Drives ExitActivity's three buttons in a single Robolectric run. id_cancel must start an
 * ACTION_SEND whose text is the shareit string directly followed by the store link. id_rate must
 * start an intent whose data is that link, and id_exit must finish the activity.
 */
package com.lorlenor.amanda

import android.content.Intent
import android.view.View
import com.lorlenor.amanda.activities.ExitActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExitActivityTest {

    @Test
    fun exitScreenSharesRatesAndCloses() {
        val activity = Robolectric.buildActivity(ExitActivity::class.java).setup().get()
        val store = "https://play.google.com/store/apps/details?id=com.example.keyboardapp"

        activity.findViewById<View>(R.id.id_cancel).performClick()
        // nextStartedActivity takes the oldest started intent not yet read, so each check sees
        // only the intent from the click just before it.
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals(activity.getString(R.string.shareit) + store, share.getStringExtra(Intent.EXTRA_TEXT))

        activity.findViewById<View>(R.id.id_rate).performClick()
        assertEquals(store, shadowOf(activity).nextStartedActivity.dataString)

        activity.findViewById<View>(R.id.id_exit).performClick()
        assertTrue(activity.isFinishing)
    }
}
