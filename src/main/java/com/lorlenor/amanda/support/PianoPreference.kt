/*
 * Reads and writes three values in one private SharedPreferences file: a coin count, a score and
 * an ad code. Each getter returns the stored value or a default, and each setter commits
 * asynchronously with apply.
 */
package com.lorlenor.amanda.support

import android.content.Context

class PianoPreference(context: Context) {
    private val preference = context.getSharedPreferences(PREFS_PIANO, Context.MODE_PRIVATE)

    companion object {
        private const val COIN_KEY     = "cont_key"
        private const val SCORE_KEY    = "score_key"
        private const val FIREBASE_KEY = "firebase_key"
        private const val PREFS_PIANO  = "piano_key"
    }

    /**
     * Starts at 300 when no coin value has been saved yet.
     */
    var coin: Int
        get() = preference.getInt(COIN_KEY, 300)
        set(coin) {
            val editor = preference.edit()
            editor.putInt(COIN_KEY, coin)
            editor.apply()
        }

    var score: Int
        get() = preference.getInt(SCORE_KEY, 0)
        set(value) {
            val editor = preference.edit()
            editor.putInt(SCORE_KEY, value)
            editor.apply()
        }

    /**
     * Setting null is treated by SharedPreferences like removing the key, so the getter falls back
     * to its default.
     */
    var firebaseAdCode: String?
        get() = preference.getString(FIREBASE_KEY, "")
        set(value) {
            val editor = preference.edit()
            editor.putString(FIREBASE_KEY, value)
            editor.apply()
        }
}
