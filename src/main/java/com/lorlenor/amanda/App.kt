/*
 * Keeps one app-wide handle to the default SharedPreferences and exposes typed read, write and
 * remove helpers on the companion object, so any class can use them without a Context. onCreate
 * stores the handle; until it has run, the field is null and every helper's !! throws. Every
 * helper catches any exception, prints it and carries on, so writes silently do nothing and reads
 * return the caller's default.
 */
package com.lorlenor.amanda

import android.app.Application
import android.content.SharedPreferences
import android.preference.PreferenceManager

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.ArrayList

class App : Application() {
    companion object {
        /**
         * Shared by all helpers below; it is set only in onCreate and is never reset.
         */
        private var sp: SharedPreferences? = null

        /**
         * The put overloads are chosen by the value's static type; apply() updates the in-memory
         * map at once and writes to disk in the background, so an immediate get sees the new
         * value.
         */
        fun put(key: String?, value: String?) {
            try {
                sp!!.edit().putString(key, value).apply()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun put(key: String?, value: Int) {
            try {
                sp!!.edit().putInt(key, value).apply()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun put(key: String?, value: Long) {
            try {
                sp!!.edit().putLong(key, value).apply()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun put(key: String?, value: Float) {
            try {
                sp!!.edit().putFloat(key, value).apply()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun put(key: String?, value: Boolean) {
            try {
                sp!!.edit().putBoolean(key, value).apply()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Returns the stored value, or defaultValue when the key is absent. A key holding another
         * type throws inside the try, so defaultValue comes back, e.g. put("k", 5) then
         * getString("k", "x") gives "x".
         */
        fun getString(key: String?, defaultValue: String?): String? {
            var defaultValue = defaultValue
            try {
                defaultValue = sp!!.getString(key, defaultValue)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return defaultValue
        }

        fun getInt(key: String?, defaultValue: Int): Int {
            var defaultValue = defaultValue
            try {
                defaultValue = sp!!.getInt(key, defaultValue)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return defaultValue
        }

        fun getLong(key: String?, defaultValue: Long): Long {
            var defaultValue = defaultValue
            try {
                defaultValue = sp!!.getLong(key, defaultValue)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return defaultValue
        }

        /**
         * Same fallback as the other getters: a missing key, a value of another type or a null sp
         * all yield defaultValue.
         */
        fun getFloat(key: String?, defaultValue: Float): Float {
            var defaultValue = defaultValue
            try {
                defaultValue = sp!!.getFloat(key, defaultValue)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return defaultValue
        }

        fun getBoolean(key: String?, defaultValue: Boolean): Boolean {
            var defaultValue = defaultValue
            try {
                defaultValue = sp!!.getBoolean(key, defaultValue)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return defaultValue
        }

        /**
         * Removes only this key; clearAll below empties the whole default preferences file,
         * including keys written by other code.
         */
        fun clear(key: String?) {
            try {
                sp!!.edit().remove(key).apply()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun clearAll() {
            try {
                sp!!.edit().clear().apply()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Application.onCreate runs before any activity is created, so helpers called from
        // activities find sp already set.
        sp = PreferenceManager.getDefaultSharedPreferences(this)
    }

    // Describes the parameterized type ArrayList<type>
    private class GenericType constructor(private val type: Type) : ParameterizedType {
        /**
         * Builds a new one-element array on each call, so a caller that changes it leaves this
         * instance unaffected.
         */
        override fun getActualTypeArguments(): Array<Type> {
            return arrayOf(type)
        }

        override fun getRawType(): Type {
            return ArrayList::class.java
        }

        /**
         * No owner type, since the raw type is a top-level class rather than a nested one.
         */
        override fun getOwnerType(): Type? {
            return null
        }
    }
}
