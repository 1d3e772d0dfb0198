/*
 * Shows an exit screen with three buttons: one shares a message about the app, one opens the app's
 * store listing and one closes this screen.
 */
package com.lorlenor.amanda.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.lorlenor.amanda.R

class ExitActivity : AppCompatActivity() {

    private var cancel : Button? = null
    private var exit : Button? = null
    private var rate : Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exit)
        cancel = findViewById(R.id.id_cancel)
        exit = findViewById(R.id.id_exit)
        rate = findViewById(R.id.id_rate)

        // Despite its field name, this button shares the shareit string followed by the store
        // listing address as plain text through ACTION_SEND.
        cancel!!.setOnClickListener{
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.shareit) +
                    "https://play.google.com/store/apps/details?id=com.example.keyboardapp")
            sendIntent.type = "text/plain"
            startActivity(sendIntent)
        }

        exit!!.setOnClickListener {
            // Closes only this activity; whatever lies beneath it in the back stack comes back.
            finish()
        }

        rate!!.setOnClickListener {
            gotoUrl("https://play.google.com/store/apps/details?id=com.example.keyboardapp")
        }
    }

    /**
     * Passes the parsed URI to whichever installed app handles ACTION_VIEW for it, such as a
     * browser or store app.
     */
    fun gotoUrl(url: String?) {
        val urlRate = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(urlRate)
    }

}
