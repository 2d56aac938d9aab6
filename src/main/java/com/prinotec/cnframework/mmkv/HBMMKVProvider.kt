/*
 * A provider whose every query answers null and every change answers zero rows, so nothing is read
 * or written through it. getContentUri builds its URI string from the package name.
 */
package com.prinotec.cnframework.mmkv

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri

/**
 * Holds no data: its authority names the URIs on which HBMMKV changes are notified and observed.
 */
class HBMMKVProvider : ContentProvider() {

    /**
     * Returning true marks the provider as loaded; it has nothing to set up.
     */
    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0

    companion object {
        fun getContentUri(context: Context): String = "content://${context.packageName}.hbmmkv"
    }
}
