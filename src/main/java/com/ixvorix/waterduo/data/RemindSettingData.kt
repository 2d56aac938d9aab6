/*
 * Stores reminder settings as properties over HBMMKV. Each getter returns the stored value or a
 * fixed default, and each setter writes it back. Some setters also call notifyChange with the
 * application context so that listeners on that key can react. The allowed interval and mode
 * values are listed in source-retention LongDef and IntDef annotations. Those annotations are
 * checked by lint only, not at runtime.
 */
package com.ixvorix.waterduo.data

import android.content.ContentResolver
import androidx.annotation.IntDef
import androidx.annotation.LongDef
import com.prinotec.cnframework.HBApplication
import com.prinotec.cnframework.mmkv.HBMMKV

object RemindSettingData {
    private const val MMKV_REMINDER_INTERVAL = "MMKV_REMINDER_INTERVAL"

    /**
     * The values are milliseconds, for example 30 * 60 * 1000 = 1,800,000.
     */
    const val REMINDER_INTERVAL_30_MIN = 30 * 60 * 1000L
    const val REMINDER_INTERVAL_45_MIN = 45 * 60 * 1000L
    const val REMINDER_INTERVAL_60_MIN = 60 * 60 * 1000L
    const val REMINDER_INTERVAL_90_MIN = 90 * 60 * 1000L
    const val REMINDER_INTERVAL_120_MIN = 120 * 60 * 1000L

    const val DEFAULT_REMINDER_INTERVAL = REMINDER_INTERVAL_120_MIN

    /**
     * Returns REMINDER_INTERVAL_60_MIN (3,600,000 ms) when nothing is stored. The setter does not
     * notify observers.
     */
    @ReminderInterval
    var reminderInterval: Long
        @ReminderInterval get() = HBMMKV.getLong(MMKV_REMINDER_INTERVAL, REMINDER_INTERVAL_60_MIN)
        set(@ReminderInterval reminderInterval) {
            HBMMKV.putLong(MMKV_REMINDER_INTERVAL, reminderInterval)
        }

    /**
     * Lint-only constraint; the setter writes whatever Long it receives.
     */
    @LongDef(
        REMINDER_INTERVAL_30_MIN,
        REMINDER_INTERVAL_45_MIN,
        REMINDER_INTERVAL_60_MIN,
        REMINDER_INTERVAL_90_MIN,
        REMINDER_INTERVAL_120_MIN
    )
    @Retention(AnnotationRetention.SOURCE)
    annotation class ReminderInterval

    private const val MMKV_REMINDER_MODE = "MMKV_REMINDER_MODE"

    /**
     * Mode codes 300–302, separate from DrinkSettingData's 700/701 drink modes.
     */
    const val REMINDER_MODE_TURN_OFF: Int = 300
    const val REMINDER_MODE_MUTE: Int = 301
    const val REMINDER_MODE_AUTO: Int = 302

    @ReminderMode
    var reminderMode: Int
        /**
         * Defaults to REMINDER_MODE_AUTO (302) when unset.
         */
        @ReminderMode get() = HBMMKV.getInt(MMKV_REMINDER_MODE, REMINDER_MODE_AUTO)
        set(@ReminderMode reminderMode) {
            HBMMKV.putInt(MMKV_REMINDER_MODE, reminderMode)
        }

    @IntDef(REMINDER_MODE_TURN_OFF, REMINDER_MODE_MUTE, REMINDER_MODE_AUTO)
    @Retention(AnnotationRetention.SOURCE)
    annotation class ReminderMode

    const val MMKV_NOTIFICATION_TOGGLE_ENABLE = "MMKV_NOTIFICATION_TOGGLE_ENABLE"
    /**
     * Defaults to true. Changes are broadcast through notifyChange.
     */
    var isNotificationToggleEnable: Boolean
        get() = HBMMKV.getBoolean(MMKV_NOTIFICATION_TOGGLE_ENABLE, true)
        set(enable) {
            HBMMKV.putBoolean(MMKV_NOTIFICATION_TOGGLE_ENABLE, enable)
            HBMMKV.notifyChange(HBApplication.context, MMKV_NOTIFICATION_TOGGLE_ENABLE)
        }

    private const val MMKV_REMINDER_SOUND_URI = "MMKV_REMINDER_SOUND_URI"
    /**
     * Uses the same default URI form as the drink sound, but under its own key, so the two sounds
     * can be set independently.
     */
    var remindSoundUriString: String
        get() = HBMMKV.getString(MMKV_REMINDER_SOUND_URI, "${ContentResolver.SCHEME_ANDROID_RESOURCE}://${HBApplication.context.packageName}/2131755012")
        set(reminderSoundUriString) {
            HBMMKV.putString(MMKV_REMINDER_SOUND_URI, reminderSoundUriString)
        }

    private const val MMKV_REMINDER_SOUND_USE_CUSTOM_AUDIO = "MMKV_REMINDER_SOUND_USE_CUSTOM_AUDIO"
    var remindSoundUseCustomAudio: Boolean
        get() = HBMMKV.getBoolean(MMKV_REMINDER_SOUND_USE_CUSTOM_AUDIO, false)
        set(value) {
            HBMMKV.putBoolean(MMKV_REMINDER_SOUND_USE_CUSTOM_AUDIO, value)
        }

    private const val MMKV_REMINDER_SOUND_VOLUME = "MMKV_REMINDER_SOUND_VOLUME"
    /**
     * Defaults to 100. The setter applies no range check, so any Int is stored.
     */
    var remindSoundVolume: Int
        get() = HBMMKV.getInt(MMKV_REMINDER_SOUND_VOLUME, 100)
        set(remindSoundVolume) {
            HBMMKV.putInt(MMKV_REMINDER_SOUND_VOLUME, remindSoundVolume)
        }

    private const val MMKV_REMINDER_VIBRATION_ENABLE = "MMKV_REMINDER_VIBRATION_ENABLE"
    var isReminderVibrationEnable: Boolean
        get() = HBMMKV.getBoolean(MMKV_REMINDER_VIBRATION_ENABLE, true)
        set(enable) {
            HBMMKV.putBoolean(MMKV_REMINDER_VIBRATION_ENABLE, enable)
        }

    private const val MMKV_HAS_CALENDAR_AID_REMINDER_ONCE_ENABLED = "MMKV_HAS_CALENDAR_AID_REMINDER_ONCE_ENABLED"
    /**
     * Defaults to false. The setter stores the value and then notifies observers of this key.
     */
    var hasCalendarAidReminderOnceEnable: Boolean
        get() = HBMMKV.getBoolean(MMKV_HAS_CALENDAR_AID_REMINDER_ONCE_ENABLED, false)
        set(enable) {
            HBMMKV.putBoolean(MMKV_HAS_CALENDAR_AID_REMINDER_ONCE_ENABLED, enable)
            HBMMKV.notifyChange(HBApplication.context, MMKV_HAS_CALENDAR_AID_REMINDER_ONCE_ENABLED)
        }

    // 日历日程提醒的开关
    const val MMKV_CALENDAR_AID_REMINDER_ENABLE = "MMKV_CALENDAR_AID_REMINDER_ENABLE"

    const val MMKV_FURTHER_REMINDER_ENABLE = "MMKV_FURTHER_REMINDER_ENABLE"
    /**
     * Defaults to true and notifies on change.
     */
    var furtherReminderEnable: Boolean
        get() = HBMMKV.getBoolean(MMKV_FURTHER_REMINDER_ENABLE, true)
        set(enable) {
            HBMMKV.putBoolean(MMKV_FURTHER_REMINDER_ENABLE, enable)
            HBMMKV.notifyChange(HBApplication.context, MMKV_FURTHER_REMINDER_ENABLE)
        }

    private const val MMKV_HAS_CHECKED_FURTHER_REMIND = "MMKV_HAS_CHECKED_FURTHER_REMIND"
    /**
     * Defaults to false. It is stored without notifyChange.
     */
    var hasCheckedFurtherRemind: Boolean
        get() = HBMMKV.getBoolean(MMKV_HAS_CHECKED_FURTHER_REMIND, false)
        set(checked) {
            HBMMKV.putBoolean(MMKV_HAS_CHECKED_FURTHER_REMIND, checked)
        }

    private const val MMKV_DRINK_REPORT_ENABLE = "MMKV_DRINK_REPORT_ENABLE"
    /**
     * Defaults to false. Setting it notifies observers of MMKV_DRINK_REPORT_ENABLE.
     */
    var drinkReportEnable: Boolean
        get() = HBMMKV.getBoolean(MMKV_DRINK_REPORT_ENABLE, false)
        set(enable) {
            HBMMKV.putBoolean(MMKV_DRINK_REPORT_ENABLE, enable)
            HBMMKV.notifyChange(HBApplication.context, MMKV_DRINK_REPORT_ENABLE)
        }

    private const val MMKV_UNLOCK_ALERT_REMINDER_ENABLE = "MMKV_UNLOCK_ALERT_REMINDER_ENABLE"
    /**
     * Defaults to true. The setter writes without notifyChange, so observers of this key are not
     * told about updates.
     */
    var unlockAlertReminderEnable: Boolean
        get() = HBMMKV.getBoolean(MMKV_UNLOCK_ALERT_REMINDER_ENABLE, true)
        set(enable) {
            HBMMKV.putBoolean(MMKV_UNLOCK_ALERT_REMINDER_ENABLE, enable)
        }
}
