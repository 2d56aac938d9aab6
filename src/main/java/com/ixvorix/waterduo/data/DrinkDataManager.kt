/*
 * Stores and reads drink records and per-day summary rows in a local SQLite database through
 * DrinkDataDBHelper. Writes and list queries are posted to one background HandlerThread, so they
 * run one at a time in the order they were posted, and list results come back through listener
 * interfaces on a caller-supplied Handler or on the main thread. Each record carries a DateId
 * pointing at a DrinkDailySubRecords row that holds that day's target and wake-up time, and
 * inserting a record creates that daily row first when it is missing. Writes announce themselves
 * to content observers through the URI of the chosen ChangeType, while the count, time and volume
 * queries run synchronously on the calling thread.
 */
package com.ixvorix.waterduo.data

import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.Log

import com.prinotec.cnframework.HBApplication
import com.prinotec.cnframework.utils.HBDateUtil
import com.ixvorix.waterduo.data.bean.DrinkHistory
import com.ixvorix.waterduo.data.bean.DrinkRecord

object DrinkDataManager {
    
    const val TAG = "DrinkDataManager"

    /**
     * Picks which DrinkDataProvider URI a write passes to notifyChange, so observers registered on
     * one URI only hear the writes tagged with it.
     */
    enum class ChangeType(val uri: Uri) {
        NORMAL(DrinkDataProvider.URI_NORMAL),
        HISTORY(DrinkDataProvider.URI_HISTORY),
        EXTERNAL(DrinkDataProvider.URI_EXTERNAL)
    }

    /**
     * A var so that updateDBHelper can swap it; every query and posted task reads the current
     * value when it runs.
     */
    private var dbHelper = DrinkDataDBHelper(HBApplication.context)

    /**
     * Started at construction, so workHandler has a live looper; all posted work shares this one
     * thread and is therefore serialized.
     */
    private val workerHandlerThread = HandlerThread("drink_data_manager_work_thread").apply {
        start()
    }

    private val workHandler = Handler(workerHandlerThread.looper)

    /**
     * Default delivery target for list results when the caller passes no handler, and the only
     * target for insert callbacks.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * query all drink records of today
     * @param listener callback when drink records are prepared
     * @param handler where your callback will be executed
     */
    fun queryTodayDrinkRecords(listener: DrinkRecordsListener, handler: Handler? = null) {
        // Delegates to the range query with today's bounds, so the same half-open rule applies.
        val begin = HBDateUtil.currentDayStart
        val end = HBDateUtil.currentDayEnd
        queryDrinkRecords(begin, end, listener, handler)
    }

    /**
     * query drink records between startTime and endTime
     * @param startTime drink time
     * @param endTime drink time
     * @param listener callback when drink records are prepared
     * @param handler where your callback will be executed
     */
    fun queryDrinkRecords(startTime: Long, endTime: Long, listener: DrinkRecordsListener, handler: Handler? = null) {
        // The work runs on the worker thread; the listener is invoked later through a second post,
        // never inside this call.
        workHandler.post {
            val drinkRecordList = mutableListOf<DrinkRecord>()

            var cursor: Cursor? = null
            try {
                // The range is half-open: with startTime 1000 and endTime 2000, a record at 1000
                // is included and one at 2000 is not, so adjacent day ranges never share a record.
                // Rows come newest-inserted first by Id, not by drink time.
                val sql = "select * from DrinkRecords where DrinkTime >= ${startTime} and DrinkTime < ${endTime} order by Id desc"
                cursor = dbHelper.rawQuery(sql, null)
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        val id = cursor.getLong(cursor.getColumnIndex("Id"))
                        val drinkTime = cursor.getLong(cursor.getColumnIndex("DrinkTime"))
                        val drinkVolume = cursor.getFloat(cursor.getColumnIndex("DrinkVolume"))
                        val drinkTypeId = cursor.getInt(cursor.getColumnIndex("DrinkType"))
                        drinkRecordList.add(DrinkRecord(id, drinkTime, drinkVolume, drinkTypeId))
                    }
                }
            } finally {
                // Closed in finally so an exception while reading rows still releases the cursor
                // before it propagates on the worker thread.
                cursor?.close()
            }
            
            (handler ?: mainHandler).post {
                // The list is handed over only after the cursor loop ends and is not touched again
                // on the worker, so the receiving thread reads a finished list.
                listener.onDrinkRecordsPrepared(drinkRecordList)
            }
        }
    }

    /**
     * query all drink records
     * @param listener callback when drink records are prepared
     * @param handler where your callback will be executed
     */
    fun queryDrinkRecords(listener: DrinkRecordsListener, handler: Handler? = null) {
        workHandler.post {
            val drinkRecordList = mutableListOf<DrinkRecord>()

            var cursor: Cursor? = null
            try {
                // Unlike the range query, this orders by drink time, so an older drink entered
                // later still appears in time order.
                val sql = "select * from DrinkRecords order by DrinkTime desc"
                cursor = dbHelper.rawQuery(sql, null)
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        val id = cursor.getLong(cursor.getColumnIndex("Id"))
                        val drinkTime = cursor.getLong(cursor.getColumnIndex("DrinkTime"))
                        val drinkVolume = cursor.getFloat(cursor.getColumnIndex("DrinkVolume"))
                        val drinkTypeId = cursor.getInt(cursor.getColumnIndex("DrinkType"))
                        drinkRecordList.add(DrinkRecord(id, drinkTime, drinkVolume, drinkTypeId))
                    }
                }
            } finally {
                cursor?.close()
            }

            (handler ?: mainHandler).post {
                listener.onDrinkRecordsPrepared(drinkRecordList)
            }
        }
    }

    /**
     * query all drink histories
     * @param listener callback when drink histories are prepared
     * @param handler where your callback will be executed
     */
    fun queryDrinkHistories(listener: DrinkHistoriesListener, handler: Handler?) {
        workHandler.post {
            val drinkHistories = mutableListOf<DrinkHistory>()

            var cursor: Cursor? = null
            try {
                // Builds a SQL CASE that weights each volume by the coefficient of its drink type;
                // for example, with a type whose id is 2 and coefficient 0.5, a 400 volume record
                // counts as 200 in the daily sum.
                val sqlBuilder = StringBuilder("(case DrinkType ")
                DrinkSettingData.getUserDrinkTypeList(HBApplication.context).forEach {
                    sqlBuilder.append("when ${it.id} then ${it.coefficient} ")
                }
                // Types not in the user's list fall back to weight 1.0, so their raw volume is
                // counted.
                sqlBuilder.append("else 1.0 end)")

                // Sums weighted volume and counts records per DateId; DrinkCount counts rows whose
                // DrinkVolume is not null.
                val sum = "select sum(DrinkVolume * $sqlBuilder) as DrinkVolumeSum, count(DrinkVolume) as DrinkCount, DateId from DrinkRecords group by DateId"
                // The inner join drops days that have a daily row but no records, and the join
                // supplies each day's stored target and wake-up time; results run from oldest to
                // newest date.
                val sql = "select * from ($sum) as SumTable inner join DrinkDailySubRecords on SumTable.DateId = DrinkDailySubRecords.DateId order by DrinkDailySubRecords.Date asc"

                Log.d(TAG, "drink history query sql: $sql")

                cursor = dbHelper.rawQuery(sql, null)
                while (cursor!!.moveToNext()) {
                    val historyTotalVolume = cursor.getFloat(cursor.getColumnIndex("DrinkVolumeSum"))
                    val historyVolumeTarget = cursor.getFloat(cursor.getColumnIndex("DrinkTarget"))
                    val drinkDate = cursor.getLong(cursor.getColumnIndex("Date"))
                    val wakeupTime = cursor.getLong(cursor.getColumnIndex("WakeUpTime"))
                    val drinkCount = cursor.getInt(cursor.getColumnIndex("DrinkCount"))
                    // DrinkHistory takes sum, target, date, wake-up time and count in that
                    // positional order.
                    drinkHistories.add(DrinkHistory(historyTotalVolume, historyVolumeTarget, drinkDate, wakeupTime, drinkCount))
                }
            } finally {
                cursor?.close()
            }

            (handler ?: mainHandler).post {
                listener.onDrinkHistoriesPrepared(drinkHistories)
            }
        }
    }

    /**
     * insert a drink record
     * @param drinkRecord insertion
     * @param drinkInsertSucceedListener called when insertion succeed
     * @param changeType which uri you want to notify content resolver observer
     */
    fun insertDrinkRecord(
        drinkRecord: DrinkRecord,
        drinkInsertSucceedListener: DrinkInsertSucceedListener,
        changeType: ChangeType = ChangeType.NORMAL,
    ) {
        // Values are copied into ContentValues on the calling thread, so they reflect the record
        // at call time even though the insert runs later.
        val contentValue = ContentValues().apply {
            put("DrinkTime", drinkRecord.drinkTime)
            put("DrinkVolume", drinkRecord.drinkVolume)
            put("DrinkType", drinkRecord.drinkTypeId)
        }
        workHandler.post {
            // Reduces the drink time to its day start, which is the key daily rows are stored and
            // looked up by.
            val dateStart = HBDateUtil.calculateDateStartInMillis(contentValue.getAsLong("DrinkTime"))
            var dailyDateId = queryDrinkDailyRecordDateId(dateStart)
            if (dailyDateId == -1L) {
                // wake-up time is stored as 8 hours after the day start
                dailyDateId = insertDrinkHistorySubRecord(dateStart, DrinkSettingData.userDrinkTarget, 28800000L)
            }
            // The daily row is resolved before the record is written, so every inserted record
            // already points at an existing day for the history join.
            contentValue.put("DateId", dailyDateId)

            val id = dbHelper.insert("DrinkRecords", null, contentValue)
            // Observers are notified after the write finishes on the worker, so a re-query they
            // post lands behind it in the same queue.
            HBApplication.context.contentResolver.notifyChange(changeType.uri, null)
            
            // The generated id is set on the caller's object on the main thread, right before the
            // callback sees it.
            mainHandler.post {
                drinkRecord.id = id
                drinkInsertSucceedListener.onDrinkInsertSucceedListener(drinkRecord)
            }
        }
    }

    /**
     * update a [drinkRecord]
     * according to id
     * @param drinkRecord update target
     * @param changeType which uri you want to notify content resolver observer
     */
    fun updateDrinkRecord(drinkRecord: DrinkRecord, changeType: ChangeType = ChangeType.NORMAL) {
        // Only these three columns are written; the row is chosen by the record's current id, and
        // no callback reports completion beyond the content notification.
        val contentValue = ContentValues().apply {
            put("DrinkTime", drinkRecord.drinkTime)
            put("DrinkVolume", drinkRecord.drinkVolume)
            put("DrinkType", drinkRecord.drinkTypeId)
        }

        workHandler.post {
            dbHelper.update("DrinkRecords", contentValue, "Id = ?", arrayOf("${drinkRecord.id}"))
            HBApplication.context.contentResolver.notifyChange(changeType.uri, null)
        }
    }

    /**
     * delete a [drinkRecord]
     * according to id
     * @param drinkRecord delete target
     * @param changeType which uri you want to notify content resolver observer
     */
    fun deleteDrinkRecord(drinkRecord: DrinkRecord, changeType: ChangeType = ChangeType.NORMAL) {
        // records are matched by id, so another record with the same drink time stays
        val id = drinkRecord.id

        workHandler.post {
            // Runs behind any earlier posted insert, so deleting a record just inserted through
            // this object still finds its row.
            dbHelper.delete("DrinkRecords", "Id = ?", arrayOf("$id"))
            HBApplication.context.contentResolver.notifyChange(changeType.uri, null)
        }
    }

    /**
     * called when user drink target changed
     */
    fun userDrinkTargetChanged() {
        workHandler.post {
            // Only today's daily row is changed; earlier days keep the target stored when they
            // were created, so history compares each day with its own target.
            val dateStart = HBDateUtil.calculateDateStartInMillis(System.currentTimeMillis())

            // When today has no row yet, nothing is written here; the next insert today creates
            // the row with the current target.
            if (existInDrinkDailyRecords(dateStart)) {
                val contentValue = ContentValues().apply {
                    put("DrinkTarget", DrinkSettingData.userDrinkTarget)
                }
                dbHelper.update("DrinkDailySubRecords", contentValue, "Date = ?", arrayOf("$dateStart"))
            }
        }
    }

    /**
     * called when user wakeup time changed
     */
    fun userWakeUpTimeChanged() {
        workHandler.post {
            val dateStart = HBDateUtil.calculateDateStartInMillis(System.currentTimeMillis())

            // Like the target change, this touches only an already existing row for today.
            if (existInDrinkDailyRecords(dateStart)) {
                val contentValue = ContentValues().apply {
                    put("WakeUpTime", 28800000L)
                }
                dbHelper.update("DrinkDailySubRecords", contentValue, "Date = ?", arrayOf("$dateStart"))
            }
        }
    }

    /**
     * delete all data
     */
    fun deleteAllData() {
        workHandler.post {
            // Queued on the worker, so it runs after every write posted before it.
            dbHelper.deleteAllData()
        }
    }

    /**
     * @return time of last drink
     */
    fun queryLastDrinkTime(): Long {
        // Runs on the caller's thread, not the worker, so it can interleave with queued writes.
        var lastDrinkTime: Long = 0
        var cursor: Cursor? = null
        try {
            // The result column is named after the expression text, which is why it is looked up
            // as max(DrinkTime).
            val sql = "select max(DrinkTime) from DrinkRecords"
            cursor = dbHelper.rawQuery(sql, null)
            while (cursor!!.moveToNext()) {
                lastDrinkTime = cursor.getLong(cursor.getColumnIndex("max(DrinkTime)"))
            }
        } finally {
            cursor?.close()
        }

        return lastDrinkTime
    }

    /**
     * @return time of first drink
     */
    fun queryFirstDrinkTime(): Long {
        var firstDrinkTime: Long = 0
        var cursor: Cursor? = null
        try {
            // Same pattern as queryLastDrinkTime, with the column named min(DrinkTime).
            val sql = "select min(DrinkTime) from DrinkRecords"
            cursor = dbHelper.rawQuery(sql, null)
            while (cursor!!.moveToNext()) {
                firstDrinkTime = cursor.getLong(cursor.getColumnIndex("min(DrinkTime)"))
            }
        } finally {
            cursor?.close()
        }

        return firstDrinkTime
    }

    /**
     * @return drink records count
     */
    fun queryTotalDrinkCount(): Int {
        var totalDrinkCount = 0
        var cursor: Cursor? = null
        try {
            // The aggregate always returns one row, so the loop reads exactly one value.
            val sql = "select count(*) as DrinkCount from DrinkRecords"
            cursor = dbHelper.rawQuery(sql, null)
            while (cursor!!.moveToNext()) {
                totalDrinkCount = cursor.getInt(cursor.getColumnIndex("DrinkCount"))
            }
        } finally {
            cursor?.close()
        }

        return totalDrinkCount
    }

    /**
     * @return today's drink count
     */
    fun queryTodayDrinkCount(): Int {
        var todayDrinkCount = 0
        var cursor: Cursor? = null
        try {
            // Uses a strict greater-than with no upper bound: a record stamped exactly at today's
            // start is not counted here although the range query includes it, and records later
            // than today are counted.
            val sql = "select count(*) as DrinkCount from DrinkRecords where DrinkTime > " + HBDateUtil.currentDayStart
            cursor = dbHelper.rawQuery(sql, null)
            while (cursor!!.moveToNext()) {
                todayDrinkCount = cursor.getInt(cursor.getColumnIndex("DrinkCount"))
            }
        } finally {
            cursor?.close()
        }

        return todayDrinkCount
    }

    /**
     * @return count of daily records
     */
    fun queryTotalDrinkDays(): Int {
        var totalDrinkDays = 0
        var cursor: Cursor? = null
        try {
            // Counts daily rows, which are created by inserts; deleting all of a day's records
            // leaves its row and so keeps it in this count.
            val sql = "select count(*) as DrinkDays from DrinkDailySubRecords"
            cursor = dbHelper.rawQuery(sql, null)
            while (cursor!!.moveToNext()) {
                totalDrinkDays = cursor.getInt(cursor.getColumnIndex("DrinkDays"))
            }
        } finally {
            cursor?.close()
        }

        return totalDrinkDays
    }

    /**
     * @return today's drink amount
     */
    fun queryTodayDrinkVolume(): Float {
        var todayDrinkVolume = 0f
        var cursor: Cursor? = null
        try {
            // Sums raw volumes with the same strict lower bound as the today count, without the
            // per-type coefficients that the history query applies.
            val sql = "select sum( DrinkVolume) as DrinkVolumeSum from DrinkRecords where DrinkTime > " + HBDateUtil.currentDayStart
            cursor = dbHelper.rawQuery(sql, null)
            while (cursor!!.moveToNext()) {
                todayDrinkVolume = cursor.getFloat(cursor.getColumnIndex("DrinkVolumeSum"))
            }
        } finally {
            cursor?.close()
        }
        return todayDrinkVolume
    }

    fun getDBPath(): String = dbHelper.getDBPath()

    /**
     * recreates the database helper
     */
    fun updateDBHelper() {
        // Tasks already queued but not yet run pick up the new helper, because they read the field
        // when they execute.
        dbHelper = DrinkDataDBHelper(HBApplication.context)
    }

    /**
     * True when a daily row exists for the exact day-start value given.
     */
    internal fun existInDrinkDailyRecords(date: Long): Boolean = queryDrinkDailyRecordDateId(date) != -1L

    /**
     * Returns the DateId of the first daily row whose Date equals the argument exactly, or -1 when
     * there is none; callers must pass a day-start value as stored.
     */
    internal fun queryDrinkDailyRecordDateId(date: Long): Long {
        var cursor: Cursor? = null
        try {
            val sql = "select DateId from DrinkDailySubRecords where Date = $date"
            cursor = dbHelper.rawQuery(sql, null)
            if (cursor!!.moveToNext()) {
                return cursor.getLong(cursor.getColumnIndex("DateId"))
            }
        } finally {
            cursor?.close()
        }

        return -1
    }

    /**
     * Returns whatever dbHelper.insert returns, which insertDrinkDailyRecord callers use directly
     * as the new DateId.
     */
    internal fun insertDrinkHistorySubRecord(date: Long, userDrinkTarget: Float, wakeUpTime: Long): Long {
        val contentValue = ContentValues().apply {
            put("Date", date)
            put("DrinkTarget", userDrinkTarget)
            put("WakeUpTime", wakeUpTime)
        }
        return dbHelper.insert("DrinkDailySubRecords", null, contentValue)
    }

    /**
     * Receives records already collected in full, on the handler chosen by the query call.
     */
    interface DrinkRecordsListener {
        fun onDrinkRecordsPrepared(drinkRecords: List<DrinkRecord>)
    }

    /**
     * Receives one entry per day that has records, ordered by date ascending.
     */
    interface DrinkHistoriesListener {
        fun onDrinkHistoriesPrepared(drinkHistories: List<DrinkHistory>)
    }

    /**
     * Called on the main thread with the same record object passed to insertDrinkRecord, its id
     * now set.
     */
    interface DrinkInsertSucceedListener {
        fun onDrinkInsertSucceedListener(drinkRecord: DrinkRecord)
    }

}
