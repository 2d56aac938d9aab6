// Stand-in for the Tencent MMKV SDK: a key-value store per id, saved to <filesDir>/mmkv/<id> on each change.
package com.tencent.mmkv

import android.content.Context
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class MMKV private constructor(private val file: File) {
    @Suppress("UNCHECKED_CAST")
    private val map: HashMap<String, Any> = try {
        ObjectInputStream(file.inputStream()).use { it.readObject() as HashMap<String, Any> }
    } catch (e: Exception) {
        HashMap()
    }

    @Synchronized
    private fun value(key: String): Any? = map[key]

    @Synchronized
    private fun set(key: String?, value: Any?) {
        if (key == null) map.clear() else if (value == null) map.remove(key) else map[key] = value
        file.parentFile?.mkdirs()
        // Every write rewrites the whole map with Java serialization, whereas real MMKV appends to
        // a memory-mapped file.
        ObjectOutputStream(file.outputStream()).use { it.writeObject(map) }
    }

    // Numbers and booleans read across types as MMKV's varint encoding does.
    fun getString(key: String, defValue: String?): String? = value(key) as? String ?: defValue
    fun putString(key: String, value: String?) = set(key, value)
    @Suppress("UNCHECKED_CAST")
    fun getStringSet(key: String, defValues: Set<String>?): Set<String>? = value(key) as? Set<String> ?: defValues
    fun putStringSet(key: String, values: Set<String>?) = set(key, values?.let { HashSet(it) })
    fun getBytes(key: String, defValue: ByteArray?): ByteArray? = value(key) as? ByteArray ?: defValue
    fun putBytes(key: String, value: ByteArray?) = set(key, value)
    fun getInt(key: String, defValue: Int): Int = getLong(key, defValue.toLong()).toInt()
    fun putInt(key: String, value: Int) = set(key, value)
    fun getLong(key: String, defValue: Long): Long = when (val v = value(key)) {
        is Number -> v.toLong()
        is Boolean -> if (v) 1L else 0L
        else -> defValue
    }
    fun putLong(key: String, value: Long) = set(key, value)
    fun getFloat(key: String, defValue: Float): Float = (value(key) as? Number)?.toFloat() ?: defValue
    fun putFloat(key: String, value: Float) = set(key, value)
    fun getBoolean(key: String, defValue: Boolean): Boolean = when (val v = value(key)) {
        is Boolean -> v
        is Number -> v.toLong() != 0L
        else -> defValue
    }
    fun putBoolean(key: String, value: Boolean) = set(key, value)
    fun removeValueForKey(key: String) = set(key, null)
    fun clear() = set(null, null)

    companion object {
        const val MULTI_PROCESS_MODE = 2
        private var rootDir: File? = null
        private val instances = HashMap<String, MMKV>()

        @JvmStatic
        @Synchronized
        fun initialize(context: Context): String {
            rootDir = File(context.filesDir, "mmkv")
            instances.clear()
            return rootDir!!.path
        }

        @JvmStatic
        @Synchronized
        fun mmkvWithID(mmapID: String, mode: Int): MMKV {
            val dir = rootDir ?: throw IllegalStateException("MMKV.initialize() not called")
            return instances.getOrPut(mmapID) { MMKV(File(dir, mmapID)) }
        }
    }
}
