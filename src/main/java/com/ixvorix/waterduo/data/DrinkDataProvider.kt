/*
 * Declares a content provider for drink data whose data callbacks do nothing. onCreate reports
 * success, query, insert and getType return null, and delete and update report 0 rows. The
 * companion builds the content URIs that other code can use: a base URI whose authority is the
 * application id followed by ".drink_data", and three child paths for normal, history and external
 * changes.
 */
package com.ixvorix.waterduo.data

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import com.ixvorix.waterduo.BuildConfig

/**
 * @Description ContentProvider实现数据同步
 *
 * 什么情况下要使用ContentProvider呢？
 *
 * 第一，跨进程数据共享的时候需要使用到ContentProvider，以供其他应用拉取某些数据。
 *
 * 第二，需要为其他应用提供数据的增删改查接口时，就需要使用ContentProvider，使得无法接触源码的其他应用也能满足数据CRUD
 */
class DrinkDataProvider : ContentProvider() {

    /**
     * 只有第一次创建ContentProvider的时候会调用。仅返回成功或者失败，失败时，无法接收数据
     */
    override fun onCreate(): Boolean {
        // Returning true lets the system publish the provider; no database is opened here.
        return true
    }

    /**
     * 查询数据，未实现，返回null
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        return null
    }

    /**
     * 这个方法没有用不要改，默认返回null即可
     */
    override fun getType(uri: Uri): String? {
        return null
    }

    /**
     * 插入数据，未实现，返回null
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    /**
     * 删除数据，未实现，返回0
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        // Every delete request gets zero rows affected, whatever the URI or selection.
        return 0
    }

    /**
     * 更新数据，未实现，返回0
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    /**
     * The URIs are built once, when the companion is first used. Each child URI is the base URI
     * string with a path segment appended.
     */
    companion object {

        //authority后缀，与应用包名一起组成ContentProvider的唯一标识
        private const val AUTHORITY_NAME = ".drink_data"

        /**
         * uri由content://主机名/路径组成，主机名为应用包名加AUTHORITY_NAME
         */
        val URI_BASE: Uri = Uri.parse("content://" + BuildConfig.APPLICATION_ID + AUTHORITY_NAME)
        //normal模式时，ContentProvider的uri
        val URI_NORMAL: Uri = Uri.parse("$URI_BASE/normal_change")
        //history模式时，ContentProvider的uri
        val URI_HISTORY: Uri = Uri.parse("$URI_BASE/history_change")
        //external模式时，ContentProvider的uri
        val URI_EXTERNAL: Uri = Uri.parse("$URI_BASE/external_change")
    }
}
