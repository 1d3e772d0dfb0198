/*
 * Shows the splash layout for eight seconds, then opens MainActivity and finishes itself; the
 * one-second ticks do nothing, so only onFinish has an effect.
 */
package com.lorlenor.amanda.activities

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import androidx.appcompat.app.AppCompatActivity
import com.lorlenor.amanda.R

class SplashActivity : AppCompatActivity() {
    private var timer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        timer = object : CountDownTimer(8000, 1000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                val intent = Intent(baseContext, MainActivity::class.java)
                startActivity(intent)

                finish()
            }
        }.start()
    }

    override fun onDestroy() {
        // Cancelling here keeps a splash destroyed before the eight seconds end from opening
        // MainActivity later.
        timer?.cancel()
        super.onDestroy()
    }
}
