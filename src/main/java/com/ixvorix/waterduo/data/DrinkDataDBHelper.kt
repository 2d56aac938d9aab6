/*
 * Keeps the app's drink history in a SQLite database with two tables: DrinkRecords holds one row
 * per drink, and DrinkDailySubRecords holds one row per day, whose DateId each drink row also
 * stores. SQLiteOpenHelper drives the lifecycle. onConfigure and onOpen switch write-ahead logging
 * off, onCreate builds both tables, and onUpgrade rebuilds DrinkRecords from version 1, writing 0
 * into DrinkType for the copied rows. In debug builds the public database getters throw, so
 * callers go through rawQuery, insert, update and delete. Those open the database through super
 * and return null or 0 when it is locked.
 */
package com.ixvorix.waterduo.data

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteDatabaseLockedException
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import com.ixvorix.waterduo.BuildConfig

/**
 * @Description 饮水数据
 */
class DrinkDataDBHelper(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    companion object {

        private const val TAG = "DrinkDataDBHelper"

        // 数据库名称
        private const val DB_NAME = "WaterReminder.db"

        // 数据库版本
        private const val DB_VERSION = 2

        // 饮水子记录
        const val TABLE_DRINK_DAILY_SUB_RECORDS = "DrinkDailySubRecords"

        // 每一次饮水记录
        const val TABLE_DRINK_RECORDS = "DrinkRecords"

        /**
         * Column names shared by both tables. DateId is the autoincrement key of the daily table
         * and is also stored in every drink record.
         */
        const val COLUMN_ID = "Id"
        const val COLUMN_DRINK_TYPE = "DrinkType"
        const val COLUMN_DRINK_TIME = "DrinkTime"
        const val COLUMN_DRINK_VOLUME = "DrinkVolume"
        const val COLUMN_DRINK_VOLUME_SUM = "DrinkVolumeSum"
        const val COLUMN_DRINK_COUNT = "DrinkCount"
        const val COLUMN_DRINK_DAYS = "DrinkDays"
        const val COLUMN_DRINK_TARGET = "DrinkTarget"
        const val COLUMN_DATE = "Date"
        const val COLUMN_DATE_ID = "DateId"
        const val COLUMN_WAKE_UP_TIME = "WakeUpTime"

        // 创建记录表
        private const val SQL_CREATE_DRINK_RECORDS =
                ("create table if not exists " + TABLE_DRINK_RECORDS + " ("
                        + COLUMN_ID + " integer primary key autoincrement, "
                        + COLUMN_DRINK_TIME + " integer, "
                        + COLUMN_DRINK_VOLUME + " real, "
                        + COLUMN_DRINK_TYPE + " integer, "
                        + COLUMN_DATE_ID + " integer)")

        //创建某天饮水总记录表
        private const val SQL_CREATE_DAILY_RECORDS = ("create table if not exists "
                + TABLE_DRINK_DAILY_SUB_RECORDS + " ("
                + COLUMN_DATE_ID + " integer primary key autoincrement, "
                + COLUMN_DATE + " integer, "
                + COLUMN_DRINK_TARGET + " real, "
                + COLUMN_WAKE_UP_TIME + " integer)")

    /* --------------------------------- 数据库升级时的临时常量 BEGIN --------------------------------- */
        // 临时记录表
        private const val TABLE_TEMP_DRINK_RECORDS = "TempDrinkRecords"
        //创建临时表
        private const val SQL_CREATE_TEMP_DRINK_RECORDS = "alter table $TABLE_DRINK_RECORDS rename to $TABLE_TEMP_DRINK_RECORDS"
        // 迁移旧数据表数据
        private const val SQL_MIGRATE_DRINK_RECORDS = "insert into $TABLE_DRINK_RECORDS select $COLUMN_ID , $COLUMN_DRINK_TIME, $COLUMN_DRINK_VOLUME, 0, $COLUMN_DATE_ID from $TABLE_TEMP_DRINK_RECORDS"
        // 最后删除临时表
        private const val SQL_DROP_TEMP_DRINK_RECORDS = "drop table $TABLE_TEMP_DRINK_RECORDS"

    /* --------------------------------- 数据库升级时的临时常量 END --------------------------------- */

    }

    /**
     * 默认关闭了wal: this runs before onCreate and onUpgrade open their transaction, where WAL can
     * no longer be switched.
     */
    override fun onConfigure(db: SQLiteDatabase) {
        db.disableWriteAheadLogging()
    }

    override fun onCreate(db: SQLiteDatabase) {
        Log.d(TAG, "DrinkDataDBHelper onCreate() DB_NAME: $DB_NAME, DB_VERSION: $DB_VERSION")
        Log.d(TAG, "SQL_CREATE_DRINK_RECORDS: $SQL_CREATE_DRINK_RECORDS")
        // Both statements use "if not exists", so running them on a file that already has these
        // tables leaves the existing rows alone.
        db.execSQL(SQL_CREATE_DRINK_RECORDS)
        Log.d(TAG, "SQL_CREATE_DAILY_RECORDS: $SQL_CREATE_DAILY_RECORDS")
        db.execSQL(SQL_CREATE_DAILY_RECORDS)
        Log.d(TAG, "DrinkDataDBHelper onCreate() End")
    }

    override fun onOpen(db: SQLiteDatabase) {
        super.onOpen(db)
        // Runs on every open after super.onOpen, so the connection leaves this method in
        // rollback-journal mode rather than WAL.
        db.disableWriteAheadLogging()
    }

    /**
     * 获取数据库的路径
     * @return 返回数据库路径
     */
    fun getDBPath(): String {
        // Goes through super because the overridden getReadableDatabase throws in debug builds.
        val db = super.getReadableDatabase()
        db.disableWriteAheadLogging()
        return db.path
    }

    /**
     * 数据库升级
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // The helper calls this only when the stored version is below DB_VERSION, so newVersion is
        // 2 here.
        Log.d(TAG, "DrinkDataDBHelper onUpgrade() DB_NAME: $DB_NAME, oldVersion: $oldVersion, newVersion: $newVersion")

        // 1.将旧表重命名为临时表：存放老数据
        // 2.创建需要的表
        // 3.查询临时数据和新数据的共有字段：insert into 新表名 select '经过默认字段、类型修改的所有旧字段' from 临时表;
        // 4.删除临时表

        // 以上步骤在同一事务中执行，出错时回滚
        if (oldVersion == 1) {
            // Only an upgrade from version 1 does any work; any other oldVersion just logs. The
            // order matters: the rename frees the name DrinkRecords, the create makes a fresh
            // table under that name, the insert copies each old row with 0 as DrinkType, and only
            // then is the temporary table dropped.
            try {
                db.beginTransaction()
                db.execSQL(SQL_CREATE_TEMP_DRINK_RECORDS)
                db.execSQL(SQL_CREATE_DRINK_RECORDS)
                db.execSQL(SQL_MIGRATE_DRINK_RECORDS)
                db.execSQL(SQL_DROP_TEMP_DRINK_RECORDS)
                // Without this mark, endTransaction rolls back all four statements. An exception
                // from any execSQL skips the mark, and the catch blocks only print the trace.
                db.setTransactionSuccessful()
            } catch (e: SQLException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                db.endTransaction()
            }
        }
        Log.d(TAG, "DrinkDataDBHelper onUpgrade() End")
    }

/* --------------------------------------------- 数据库读写 BEGIN --------------------------------------------- */

    /**
     * 以写入数据的方式打开数据库
     * 为了防止SQLiteDatabaseLockedException异常，请直接使用DrinkDataDBHelper提供的CRUD操作方法
     */
    override fun getWritableDatabase(): SQLiteDatabase {
        // In debug builds any direct call throws SQLException, so code that bypasses the wrappers
        // below fails during development. Release builds get the normal writable database.
        if (BuildConfig.DEBUG) {
            throw SQLException("为了防止SQLiteDatabaseLockedException，请直接使用DrinkDataDBHelper提供的方法操作DB")
        } else {
            return super.getWritableDatabase()
        }
    }

    /**
     * 以只读的方式打开数据库
     * 为了防止SQLiteDatabaseLockedException异常，请直接使用DrinkDataDBHelper提供的CRUD操作方法
     */
    override fun getReadableDatabase(): SQLiteDatabase {
        if (BuildConfig.DEBUG) {
            throw SQLException("为了防止SQLiteDatabaseLockedException，请直接使用DrinkDataDBHelper提供的方法操作DB")
        } else {
            return super.getReadableDatabase()
        }
    }

    /**
     * Opens through super so the debug check is skipped. Returns null if the database is locked,
     * and the caller must close any cursor it gets.
     */
    fun rawQuery(sql: String?, selectionArgs: Array<String>?): Cursor? {
        var cursor: Cursor? = null
        try {
            cursor = super.getReadableDatabase().rawQuery(sql, selectionArgs)
        } catch (e: SQLiteDatabaseLockedException) {
        }
        return cursor
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails. A locked database gives 0
     * instead, which autoincrement ids starting at 1 never produce.
     */
    fun insert(table: String?, nullColumnHack: String?, values: ContentValues?): Long {
        var row: Long = 0
        try {
            row = super.getWritableDatabase().insert(table, nullColumnHack, values)
        } catch (e: SQLiteDatabaseLockedException) {
        }
        return row
    }

    /**
     * Returns the number of rows changed, or 0 when the database is locked, the same value as a
     * where clause that matched nothing.
     */
    fun update(table: String?, values: ContentValues?, whereClause: String?, whereArgs: Array<String>?): Int {
        var row = 0
        try {
            row = super.getWritableDatabase().update(table, values, whereClause, whereArgs)
        } catch (e: SQLiteDatabaseLockedException) {
        }
        return row
    }

    /**
     * Follows the same pattern as update: the count of deleted rows, or 0 on a lock.
     */
    fun delete(table: String?, whereClause: String?, whereArgs: Array<String>?): Int {
        var row = 0
        try {
            row = super.getWritableDatabase().delete(table, whereClause, whereArgs)
        } catch (e: SQLiteDatabaseLockedException) {
        }
        return row
    }
/* ---------------------------------------------- 数据库读写 END ---------------------------------------------- */

    // 非单元测试模式下不要使用该方法
    fun deleteAllData() {
        // Empties both tables but keeps their schema. The two deletes run outside a transaction,
        // so if the second one throws, the first stays applied and the exception is dropped.
        try {
            super.getWritableDatabase().execSQL("delete from " + TABLE_DRINK_DAILY_SUB_RECORDS)
            super.getWritableDatabase().execSQL("delete from " + TABLE_DRINK_RECORDS)
        } catch (e: Exception) {
        }
    }
}
