/*
 * Gives every activity built on it a shareApp action that starts an ACTION_SEND intent carrying
 * the shareit string plus a store link as plain text.
 */
package com.lorlenor.amanda.activities

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.lorlenor.amanda.R

open class BaseActivity : AppCompatActivity() {

    /**
     * Shares the same plain-text message as ExitActivity's id_cancel button.
     */
    fun shareApp() {
        val sendIntent = Intent(Intent.ACTION_SEND)
        // The string and the link are joined with no separator, so any space before the link has
        // to be part of the shareit string.
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shareit) +
                "https://play.google.com/store/apps/details?id=com.example.keyboardapp")
        sendIntent.type = "text/plain"
        startActivity(sendIntent)
    }
}
