/*
 * Trims the input, splits it on single spaces and rebuilds it with the first character of each
 * non-empty word upper-cased; for example, "  hello   world" becomes "Hello World".
 */
package com.lorlenor.amanda.support

object Utils {
    fun wordFirstCap(str: String) : String {
        val words = str.trim { it <= ' ' }.split(" ").toTypedArray()
        return StringBuilder().apply {
            words.indices.forEach {
                // Runs of spaces leave empty words after the split, and those are skipped.
                if (words[it].trim { c -> c <= ' ' }.isNotEmpty()) {
                    append(words[it].trim { c -> c <= ' ' }[0].uppercaseChar())
                    append(words[it].trim { c -> c <= ' ' }.substring(1))
                    if (it < words.size - 1) append(' ')
                }
            }
        }.toString()
    }
}
