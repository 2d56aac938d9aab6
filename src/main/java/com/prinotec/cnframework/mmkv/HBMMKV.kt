/*
 * Wraps MMKV key-value storage. `init` must run with a context before any other call. Typed
 * get/put calls all go to one fixed multi-process file, while `customized` opens any named file
 * for direct use. Writes do not announce themselves: after a put, callers call a notify method.
 * Observers registered on the same file/key URI, built from HBMMKVProvider's content URI, are then
 * told through the ContentResolver.
 */
package com.prinotec.cnframework.mmkv

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import com.tencent.mmkv.MMKV

object HBMMKV {

    /**
     * Also used as the file segment of the change URIs, so `notifyChange` and `registerObserver`
     * match only through this same value.
     */
    private const val HBMMKV_FILE_DEFAULT = "hbmmkv_file_default"


    fun init(context: Context) {
        MMKV.initialize(context)
    }

    /**
     * The instance is looked up on every call rather than cached. Multi-process mode lets
     * processes sharing the file see each other's writes.
     */
    private fun defaultFile(): MMKV = MMKV.mmkvWithID(HBMMKV_FILE_DEFAULT, MMKV.MULTI_PROCESS_MODE)

    fun customized(fileName: String): MMKV = MMKV.mmkvWithID(fileName, MMKV.MULTI_PROCESS_MODE)

    /**
     * A null from MMKV becomes "" rather than `defValue`.
     */
    fun getString(key: String, defValue: String): String = defaultFile().getString(key, defValue) ?: ""

    fun putString(key: String, value: String) {
        defaultFile().putString(key, value)
    }

    /**
     * A null result becomes an empty mutable set, not `defValues`.
     */
    fun getStringSet(key: String, defValues: Set<String>): Set<String> = defaultFile().getStringSet(key, defValues)
            ?: mutableSetOf()

    fun putStringSet(key: String, values: Set<String>) {
        defaultFile().putStringSet(key, values)
    }

    /**
     * A null result becomes an empty array, not `defValue`.
     */
    fun getBytes(key: String, defValue: ByteArray): ByteArray = defaultFile().getBytes(key, defValue) ?: byteArrayOf()

    fun putBytes(key: String, bytes: ByteArray) {
        defaultFile().putBytes(key, bytes)
    }

    fun getInt(key: String, defValue: Int): Int = defaultFile().getInt(key, defValue)

    fun putInt(key: String, value: Int) {
        defaultFile().putInt(key, value)
    }

    fun getLong(key: String, defValue: Long): Long = defaultFile().getLong(key, defValue)

    fun putLong(key: String, value: Long) {
        defaultFile().putLong(key, value)
    }

    fun getFloat(key: String, defValue: Float): Float = defaultFile().getFloat(key, defValue)

    fun putFloat(key: String, value: Float) {
        defaultFile().putFloat(key, value)
    }

    fun getBoolean(key: String, defValue: Boolean): Boolean = defaultFile().getBoolean(key, defValue)

    fun putBoolean(key: String, value: Boolean) {
        defaultFile().putBoolean(key, value)
    }

    fun remove(key: String) {
        defaultFile().removeValueForKey(key)
    }

    fun clear() {
        defaultFile().clear()
    }

    /**
     * The URI is the provider base plus "/hbmmkv_file_default/<key>". For example, key "token"
     * ends in "/hbmmkv_file_default/token".
     */
    fun notifyChange(context: Context, key: String) {
        context.contentResolver.notifyChange(Uri.parse(HBMMKVProvider.getContentUri(context) + "/${HBMMKV_FILE_DEFAULT}/${key}"), null)
    }

    /**
     * Passing false for descendants means the observer fires only for this exact key URI.
     */
    fun registerObserver(context: Context, contentObserver: ContentObserver, key: String) {
        context.contentResolver.registerContentObserver(Uri.parse(HBMMKVProvider.getContentUri(context) + "/${HBMMKV_FILE_DEFAULT}/${key}"), false, contentObserver)
    }

    fun notifyCustomizedChange(context: Context, fileName: String, key: String) {
        context.contentResolver.notifyChange(Uri.parse(HBMMKVProvider.getContentUri(context) + "/${fileName}/${key}"), null)
    }

    /**
     * `fileName` and `key` must match those later passed to `notifyCustomizedChange` for this
     * observer to fire.
     */
    fun registerCustomizedObserver(context: Context, contentObserver: ContentObserver, fileName: String, key: String) {
        context.contentResolver.registerContentObserver(Uri.parse(HBMMKVProvider.getContentUri(context) + "/${fileName}/${key}"), false, contentObserver)
    }

    /**
     * ContentResolver removes the observer from every URI it was registered on.
     */
    fun unregisterObserver(context: Context, contentObserver: ContentObserver) {
        context.contentResolver.unregisterContentObserver(contentObserver)
    }
}
