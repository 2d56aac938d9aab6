/*
 * Date and time helpers in a stateless singleton that answer calendar questions about
 * epoch-millisecond values or Dates: day boundaries, same day/week/month/year tests, day and week
 * intervals, month lengths, and time-of-day text. Every call builds a fresh Calendar or
 * SimpleDateFormat, so results follow the default time zone and locale at call time, and only the
 * label arrays are held. Week logic is layered: getWeeksInterval snaps both dates with
 * getThisWeekMonday before counting days with getDaysInterval, and isSameWeek pairs week numbers
 * with that same day count. The time formatters read the system 12/24-hour setting through
 * HBApplication.context.
 */
package com.prinotec.cnframework.utils

import android.provider.Settings
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan

import com.prinotec.cnframework.HBApplication

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

@Suppress("unused")
object HBDateUtil {
    /**
     * Compares the yyyy-MM-dd text of the given time and of now, so any two instants on the same
     * local calendar date match, whatever their time of day.
     */
    fun isToday(time: Long): Boolean {
        val date = Date(time)
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return format.format(date) == format.format(Date())
    }

    fun getTodayFormatString(): String {
        return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
    }

    /**
     * Formats midnight of the day `days` before today with the default-locale medium date style; a
     * negative value moves into the future.
     */
    fun getSystemDateStringSomeDaysAgo(days: Int): String {
        return DateFormat.getDateInstance().format(getDaysAgoBeginDate(days))
    }

    /**
     * Counts whole 24-hour spans from beforeTimeMills up to the last millisecond of today,
     * truncated; e.g. yesterday 00:00 gives 47:59:59.999 elapsed, so 1, while any time earlier
     * today gives 0.
     */
    fun getHowManyDaysAfter(beforeTimeMills: Long): Int {
        val currentDate = Date()
        val endTimeOfDate = getEndTimeOfDate(currentDate).time
        //计算间隔天数
        return ((endTimeOfDate - beforeTimeMills) / (1000 * 60 * 60 * 24)).toInt()
    }

    /**
     * Steps back `amount` days from now via dateChange, then drops the time of day, so 0 yields
     * today at 00:00:00.000.
     */
    fun getDaysAgoBeginDate(amount: Int): Date {
        val date = Date()
        val amountDayAgo = dateChange(Calendar.DAY_OF_YEAR, -amount, date)
        return getStartTimeOfDate(amountDayAgo)
    }

    /**
     * 使用指定的日期字段和加减值改变日期
     * @param dateKind Calendar类中day、month、year所对应的int场量,例如:Calendar.YEAR
     * @param amount 要改变的值,例如: -1、+3 等
     * @param date 要改变的源日期
     * @return Date 一个新的改变过的日期
     */
    fun dateChange(dateKind: Int, amount: Int, date: Date): Date {
        // Calendar.add carries into larger fields, so adding -1 to DAY_OF_YEAR on 1 January
        // returns 31 December of the previous year.
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.add(dateKind, amount)
        return calendar.time
    }

    /**
     * Works on a separate Calendar, so the passed Date is left as it was and a new Date is
     * returned.
     */
    fun getStartTimeOfDate(date: Date): Date {
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        return calendar.time
    }

    /**
     * Last representable millisecond of the same local day, 23:59:59.999, which
     * getHowManyDaysAfter counts up to.
     */
    fun getEndTimeOfDate(date: Date): Date {
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar[Calendar.HOUR_OF_DAY] = 23
        calendar[Calendar.MINUTE] = 59
        calendar[Calendar.SECOND] = 59
        calendar[Calendar.MILLISECOND] = 999
        return calendar.time
    }

    /**
     * getActualMaximum picks the month's real last day, e.g. any date in February 2024 gives 29
     * February 2024 at 23:59:59.
     */
    fun getEndTimeOfMonth(date: Date): Date {
        val cal = Calendar.getInstance()
        val ret = Calendar.getInstance()
        cal.time = date
        ret.set(
            cal[Calendar.YEAR],
            cal[Calendar.MONTH],
            cal.getActualMaximum(Calendar.DAY_OF_MONTH),
            23,
            59,
            59
        )
        return ret.time
    }

    fun isSameDay(lastDate: Long): Boolean {
        return isSameDay(lastDate, System.currentTimeMillis())
    }

    /**
     * DateFormat.format(Object) accepts a Long as epoch milliseconds, so both values are turned
     * into yyyy-MM-dd text and compared as strings.
     */
    fun isSameDay(firstDate: Long, secondDate: Long): Boolean {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        val firstDateStr = simpleDateFormat.format(firstDate)
        val secondDateStr = simpleDateFormat.format(secondDate)
        return firstDateStr == secondDateStr
    }

    /**
     * Weeks start on Monday here, so a Monday and the following Sunday share a week number and lie
     * 6 days apart, giving true.
     */
    fun isSameWeek(lastDate: Long): Boolean {
        val lastDateCalendar = Calendar.getInstance()
        lastDateCalendar.firstDayOfWeek = Calendar.MONDAY
        lastDateCalendar.timeInMillis = lastDate
        val currentDateCalendar = Calendar.getInstance()
        currentDateCalendar.firstDayOfWeek = Calendar.MONDAY
        currentDateCalendar.timeInMillis = System.currentTimeMillis()
        // The same week number recurs every year, so the dates must also lie within 7 days.
        return currentDateCalendar[Calendar.WEEK_OF_YEAR] == lastDateCalendar[Calendar.WEEK_OF_YEAR] && getDaysInterval(lastDate, currentDateCalendar.timeInMillis) < 7
    }

    /**
     * Argument order does not matter, because getDaysInterval swaps its inputs so that its count
     * is never negative.
     */
    fun isSameWeek(lastDate: Long, secondDate: Long): Boolean {
        val lastDateCalendar = Calendar.getInstance()
        lastDateCalendar.firstDayOfWeek = Calendar.MONDAY
        lastDateCalendar.timeInMillis = lastDate
        val currentDateCalendar = Calendar.getInstance()
        currentDateCalendar.firstDayOfWeek = Calendar.MONDAY
        currentDateCalendar.timeInMillis = secondDate
        return currentDateCalendar[Calendar.WEEK_OF_YEAR] == lastDateCalendar[Calendar.WEEK_OF_YEAR] && getDaysInterval(lastDate, secondDate) < 7
    }

    fun isSameMonth(lastDate: Long): Boolean {
        return isSameMonth(lastDate, System.currentTimeMillis())
    }

    /**
     * The year is part of the compared text, so March 2023 and March 2024 do not match.
     */
    fun isSameMonth(firstDate: Long, secondDate: Long): Boolean {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM", Locale.getDefault())
        val firstDateStr = simpleDateFormat.format(firstDate)
        val secondDateStr = simpleDateFormat.format(secondDate)
        return firstDateStr == secondDateStr
    }

    fun isSameYear(lastDate: Long): Boolean {
        return isSameYear(lastDate, System.currentTimeMillis())
    }

    fun isSameYear(firstDate: Long, secondDate: Long): Boolean {
        val simpleDateFormat = SimpleDateFormat("yyyy", Locale.getDefault())
        val firstDateStr = simpleDateFormat.format(firstDate)
        val secondDateStr = simpleDateFormat.format(secondDate)
        return firstDateStr == secondDateStr
    }

    /**
     * 返回时间的当日开始时间
     */
    fun calculateDateStartInMillis(time: Long): Long {
        // Same start-of-day truncation as getStartTimeOfDate, done on milliseconds without
        // building a Date.
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = time
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        return calendar.timeInMillis
    }

    /**
     * Recomputed from the current clock on every read, so it moves to the next day after midnight.
     */
    val currentDayStart: Long
        get() {
            val calendar = Calendar.getInstance()
            calendar[Calendar.HOUR_OF_DAY] = 0
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MILLISECOND] = 0
            return calendar.timeInMillis
        }

    /**
     * Like currentDayEnd of the clock at read time: today at 23:59:59.999.
     */
    val currentDayEnd: Long
        get() {
            val calendar = Calendar.getInstance()
            calendar[Calendar.HOUR_OF_DAY] = 23
            calendar[Calendar.MINUTE] = 59
            calendar[Calendar.SECOND] = 59
            calendar[Calendar.MILLISECOND] = 999
            return calendar.timeInMillis
        }

    /**
     * 得到月有多少天
     * @param year 年
     * @param month 月
     * @return 天数
     */

    fun getMonthDays(year: Int, month: Int): Int {
        // clear() unsets every field, so the day falls back to 1 and only year and month count;
        // month is zero-based, so (2023, 1) is February and returns 28.
        val calendar = Calendar.getInstance()
        calendar.clear()
        calendar[Calendar.YEAR] = year
        calendar[Calendar.MONTH] = month
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
    }

    /**
     * 得到月第一周周日是第几天
     * @param year 年
     * @param month 月
     * @return 天数
     */
    fun getFirstSundayOfMonth(year: Int, month: Int): Int {
        // Derives the first Sunday's day-of-month from the weekday of day 1: if the 1st is a
        // Monday the first Sunday is the 7th, if it is a Saturday it is the 2nd.
        val calendar = Calendar.getInstance()
        calendar.clear()
        calendar[Calendar.YEAR] = year
        calendar[Calendar.MONTH] = month
        val minDay = calendar.getActualMinimum(Calendar.DAY_OF_MONTH)
        calendar[Calendar.DAY_OF_MONTH] = minDay
        return when (calendar[Calendar.DAY_OF_WEEK]) {
            Calendar.SUNDAY -> 1
            Calendar.MONDAY -> 7
            Calendar.TUESDAY -> 6
            Calendar.WEDNESDAY -> 5
            Calendar.THURSDAY -> 4
            Calendar.FRIDAY -> 3
            Calendar.SATURDAY -> 2
            else -> 1
        }
    }

    /**
     * 判断该天是否是周日
     * @param year 年
     * @param month 月
     * @param day 天
     * @return 该天是否是周日
     */
    fun isSunday(year: Int, month: Int, day: Int): Boolean {
        // Days past the month's length return false instead of rolling into the next month; month
        // is zero-based, as in getMonthDays.
        val calendar = Calendar.getInstance()
        val maxDay = getMonthDays(year, month)
        if (maxDay >= day) {
            calendar[year, month] = day
            if (calendar[Calendar.DAY_OF_WEEK] == Calendar.SUNDAY) {
                return true
            }
        }
        return false
    }

    /**
     * Counts calendar days between the two dates while ignoring time of day, so 23:59 and 00:01
     * the next day are 1 apart; after the swap the result is never negative.
     */
    fun getDaysInterval(dateStart: Long, dateEnd: Long): Int {
        /*Set the date for both of the calendar instance */
        var cal = Calendar.getInstance()
        var cal1 = Calendar.getInstance()

        cal.timeInMillis = dateStart
        cal1.timeInMillis = dateEnd

        /*Check which date is after another */
        if (cal.after(cal1)) {
            val swap = cal
            cal = cal1
            cal1 = swap
        }

        /*Calculate difference in day's*/
        var diff = (cal1[Calendar.DAY_OF_YEAR] - cal[Calendar.DAY_OF_YEAR]).toLong()

        /*Check if not in same year */if (cal[Calendar.YEAR] != cal1[Calendar.YEAR]) {
            // Across years the DAY_OF_YEAR difference is topped up by each earlier year's length;
            // e.g. 31 Dec 2023 (365) to 2 Jan 2024 (2) gives 2 - 365 + 365 = 2.
            val y1 = cal1[Calendar.YEAR]
            do {
                /*Get maximum day of year of the year in the cal inst */
                val maxYear = cal.getActualMaximum(Calendar.DAY_OF_YEAR)
                diff += maxYear.toLong()
                /*Move a year ahead in same calendar */
                cal.add(Calendar.YEAR, 1)
            } while (cal[Calendar.YEAR] != y1)
        }
        return diff.toInt()
    }

    /**
     * Both dates are first snapped to their Monday at 00:00, so the day count is a multiple of 7
     * and the quotient is exact; a Sunday and the next day's Monday are 1 week apart.
     */
    fun getWeeksInterval(startDate: Long, endDate: Long): Int {
        val dateStart = getThisWeekMonday(startDate)
        val dateEnd = getThisWeekMonday(endDate)
        val days = getDaysInterval(dateStart, dateEnd)
        return days / 7
    }

    /**
     * Zero-pads each part to two digits, so (9, 5) becomes "09:05" and (14, 30) stays "14:30".
     */
    fun formatTimeToString(hour: Int, minute: Int) =
        "${if (hour > 9) "$hour:" else "0$hour:"}${if (minute > 9) "$minute" else "0$minute"}"

    fun formatTimeToString(timeMillis: Long) = formatTimeToStringWithLocale(timeMillis, null)

    /**
     * Only the exact system value "24" selects HH:mm; null, empty or any other value falls back to
     * the 12-hour pattern with the AM/PM marker first, e.g. "PM 3:07"; a null locale uses the
     * default locale.
     */
    fun formatTimeToStringWithLocale(timeMillis: Long, locale: Locale?): String {
        val strTimeFormat = Settings.System.getString(
            HBApplication.context.contentResolver,
            "time_12_24"
        )
        return if (!TextUtils.isEmpty(strTimeFormat) && strTimeFormat == "24") {
            SimpleDateFormat("HH:mm", locale ?: Locale.getDefault()).format(Date(timeMillis))
        } else {
            SimpleDateFormat("a h:mm", locale ?: Locale.getDefault()).format(Date(timeMillis))
        }
    }

    /**
     * In 12-hour mode the AM/PM part is shown at the given sp size
     */
    fun formatTimeToStringWithLocale(
        timeMillis: Long, locale: Locale?,
        size: Float
    ): CharSequence {
        // Returns the plain String in 24-hour mode; otherwise a SpannableStringBuilder whose AM/PM
        // text is sized by converting `size` from sp to pixels with HBDisplayUtil.sp2Px.
        val strTimeFormat = Settings.System.getString(
            HBApplication.context.contentResolver,
            "time_12_24"
        )
        var is24HourSystem = false
        if (!TextUtils.isEmpty(strTimeFormat) && strTimeFormat == "24") {
            is24HourSystem = true
        }
        val time = formatTimeToStringWithLocale(timeMillis, locale)
        if (is24HourSystem) {
            return time
        }

        val timeStringBuilder = SpannableStringBuilder()
        // In the 12-hour pattern "a h:mm" the AM/PM marker comes first, so the text before the
        // first space is resized. The space stays in timePart. With no space, the text is appended
        // unstyled.
        val indexOfSpace = time.indexOf(" ", ignoreCase = false)
        if (indexOfSpace >= 0) {
            // For "PM 3:07" the marker part is "PM" and timePart is " 3:07".
            val timePart = time.substring(indexOfSpace, time.length)
            val amPM = SpannableString(time.substring(0, indexOfSpace))
            amPM.setSpan(
                AbsoluteSizeSpan(HBDisplayUtil.sp2Px(HBApplication.context, size).toInt()),
                0,
                amPM.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            timeStringBuilder.append(amPM).append(timePart)
        } else {
            timeStringBuilder.append(time)
        }
        return timeStringBuilder
    }

    /**
     * Milliseconds since midnight for the given hour and minute, e.g. (1, 30) gives 5,400,000.
     */
    fun calculateTime(hour: Int, minute: Int): Long {
        return (hour * 60 * 60 * 1000 + minute * 60 * 1000).toLong()
    }

    /**
     * 得到指定日期这周星期一的时间戳
     */
    fun getThisWeekMonday(timeMillis: Long): Long {
        val cal = Calendar.getInstance()
        cal.timeInMillis = timeMillis
        val dayWeek = cal[Calendar.DAY_OF_WEEK]
        // Stepping Sunday back to Saturday first makes Sunday belong to the week of the preceding
        // Monday; subtracting DAY_OF_WEEK from MONDAY then lands on that Monday, e.g. Wednesday
        // (4): 2 - 4 = -2 days.
        if (Calendar.SUNDAY == dayWeek) {
            cal.add(Calendar.DAY_OF_MONTH, -1)
        }
        // 设置一个星期的第一天，按中国的习惯一个星期的第一天是星期一
        cal.firstDayOfWeek = Calendar.MONDAY
        // 获得当前日期是一个星期的第几天
        val day = cal[Calendar.DAY_OF_WEEK]
        // 根据日历的规则，给当前日期减去星期几与一个星期第一天的差值

        cal.add(Calendar.DATE, cal.firstDayOfWeek - day)
        // Clearing the time of day returns Monday at 00:00, so any two dates in the same week give
        // identical values.
        cal[Calendar.HOUR_OF_DAY] = 0
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        cal[Calendar.MILLISECOND] = 0
        return cal.timeInMillis
    }

    /**
     * Ordered January to December, so Calendar.MONTH values 0 to 11 can be used as indexes
     * directly.
     */
    val MONTH_FULL_LABELS = arrayOf(
        "January",
        "February",
        "March",
        "April",
        "May",
        "June",
        "July",
        "August",
        "September",
        "October",
        "November",
        "December"
    )
    val MONTH_SHORT_LABELS = arrayOf(
        "Jan",
        "Feb",
        "Mar",
        "Apr",
        "May",
        "Jun",
        "Jul",
        "Aug",
        "Sep",
        "Oct",
        "Nov",
        "Dec"
    )
    /**
     * Starts at Sunday, so the matching index is Calendar.DAY_OF_WEEK minus 1.
     */
    val WEEK_SHORT_LABELS = arrayOf("Sun", "Mon", "Tue", "Wed", "Thr", "Fri", "Sat")


}
