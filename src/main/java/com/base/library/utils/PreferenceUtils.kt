/*
 * Keeps strings in one private preferences file and turns Serializable objects into such strings
 * by Java-serializing them and Base64-encoding the bytes. saveObject and getObject both go through
 * the string setter and getter, so an object and a string under the same key share one slot.
 */
package com.base.library.utils

import android.content.Context
import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/** Values kept in the app's shared preferences; objects are kept serialized. */
object PreferenceUtils {

    private const val NAME = "preference"

    private fun prefs(context: Context) = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    fun getPrefString(context: Context, key: String): String? = prefs(context).getString(key, null)

    fun setPrefString(context: Context, key: String, value: String?) {
        prefs(context).edit().putString(key, value).apply()
    }

    /** Keeps [value], or removes the key when it is null. */
    fun saveObject(context: Context, key: String, value: Serializable?) {
        val text = value?.let {
            val bytes = ByteArrayOutputStream()
            ObjectOutputStream(bytes).use { out -> out.writeObject(it) }
            // NO_WRAP keeps the text free of line breaks, and getObject decodes with the same
            // flag.
            Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)
        }
        setPrefString(context, key, text)
    }

    fun getObject(context: Context, key: String): Any? {
        // A key that was never set, or was removed, gives null before any decoding.
        val text = getPrefString(context, key) ?: return null
        return try {
            ObjectInputStream(ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP))).use { it.readObject() }
        } catch (e: Exception) {
            // Any exception while decoding or reading the object also yields null, the same as a
            // missing key.
            null
        }
    }
}
