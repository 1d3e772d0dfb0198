// Replacement for Firebase Realtime Database, which no registry here serves: one in-memory tree
// of values per database URL, no network. A value listener gets the node's value on the main
// looper at once and again after every setValue on that node until it is removed; a node never
// set does not exist.
// setValue stands for an edit made in the database's console.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper

class FirebaseDatabase private constructor() {

    internal val values = mutableMapOf<String, Any?>()
    internal val listeners = mutableMapOf<String, MutableList<ValueEventListener>>()

    fun getReference(path: String) = DatabaseReference(this, path.trim('/'))

    companion object {
        private val instances = mutableMapOf<String, FirebaseDatabase>()

        fun getInstance(url: String) = instances.getOrPut(url) { FirebaseDatabase() }
    }
}

class DatabaseReference internal constructor(private val database: FirebaseDatabase, private val path: String) {

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        database.listeners.getOrPut(path) { mutableListOf() }.add(listener)
        deliver(listener)
        return listener
    }

    fun removeEventListener(listener: ValueEventListener) {
        database.listeners[path]?.remove(listener)
    }

    /**
     * Returns nothing here, while the real setValue returns a Task.
     */
    fun setValue(value: Any?) {
        database.values[path] = value
        // Only listeners on this exact path string are told; in real Firebase, listeners on
        // ancestor paths also fire.
        database.listeners[path]?.forEach { deliver(it) }
    }

    private fun deliver(listener: ValueEventListener) {
        val snapshot = DataSnapshot(database.values[path])
        Handler(Looper.getMainLooper()).post { listener.onDataChange(snapshot) }
    }

    override fun toString() = path
}

class DataSnapshot internal constructor(val value: Any?) {
    fun exists() = value != null
}

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
    fun onCancelled(error: DatabaseError)
}

class DatabaseError(val message: String) {
    fun toException() = RuntimeException(message)
}
