/*
 * Stores the user's drink settings in the HBMMKV key-value store. Each setting is a property whose
 * getter returns the stored value or a fixed default, and whose setter writes the value back. Some
 * setters also call notifyChange so that observers of that key are told. The drink-type list is
 * kept as JSON in a separate customized store. getUserDrinkTypeList loads it into an in-memory
 * cache on first use, and setUserDrinkTypeList replaces and persists it.
 * getSelectableDrinkTypeList and getUserDrinkType read that cache, so the list should be loaded
 * before either is relied on.
 */
package com.ixvorix.waterduo.data

import android.content.ContentResolver
import android.content.Context
import androidx.annotation.IntDef
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.prinotec.cnframework.HBApplication
import com.prinotec.cnframework.analytics.reportException
import com.prinotec.cnframework.mmkv.HBMMKV
import com.ixvorix.waterduo.data.bean.DrinkType

object DrinkSettingData {
    /**
     * Key for the format number saved next to the drink-type JSON. On load it is compared with 230
     * to decide whether the built-in list must be merged in.
     */
    private const val MMKV_KEY_SAVE_DRINK_TYPE_LIST_APP_VERSION = "MMKV_KEY_DRINK_TYPE_LIST_VERSION"

    private const val DEFAULT_DRINK_VOLUME = 200f
    const val MMKV_DRINK_VOLUME = "MMKV_DRINK_VOLUME"
    /**
     * Returns 200 when nothing is stored. The setter writes the value and then notifies observers
     * under MMKV_DRINK_VOLUME.
     */
    var userCupVolume: Float
        get() = HBMMKV.getFloat(MMKV_DRINK_VOLUME, DEFAULT_DRINK_VOLUME)
        set(cupVolume) {
            HBMMKV.putFloat(MMKV_DRINK_VOLUME, cupVolume)
            HBMMKV.notifyChange(HBApplication.context, MMKV_DRINK_VOLUME)
        }

    const val MMKV_DRINK_TARGET = "MMKV_DRINK_TARGET"
    /**
     * Falls back to getRecommendedUserDrinkTarget() (1800) while unset. The setter stores and
     * notifies before calling DrinkDataManager.userDrinkTargetChanged, so a read of this property
     * inside that call already gets the new target.
     */
    var userDrinkTarget: Float
        get() = HBMMKV.getFloat(MMKV_DRINK_TARGET, getRecommendedUserDrinkTarget())
        set(drinkTarget) {
            HBMMKV.putFloat(MMKV_DRINK_TARGET, drinkTarget)
            HBMMKV.notifyChange(HBApplication.context, MMKV_DRINK_TARGET)

            DrinkDataManager.userDrinkTargetChanged()
        }

    /**
     * The annotation has source retention, so it only guides lint on drinkMode. At runtime any Int
     * can still be stored.
     */
    @Retention(AnnotationRetention.SOURCE)
    @IntDef(DRINK_MODE_ADVANCE, DRINK_MODE_FAST)
    annotation class DrinkMode

    const val MMKV_DRINK_SOUND_ENABLED = "MMKV_DRINK_SOUND_ENABLED"
    var drinkSoundEnable: Boolean
        get() = HBMMKV.getBoolean(MMKV_DRINK_SOUND_ENABLED, true)
        set(value) {
            HBMMKV.putBoolean(MMKV_DRINK_SOUND_ENABLED, value)
            HBMMKV.notifyChange(HBApplication.context, MMKV_DRINK_SOUND_ENABLED)
        }

    const val MMKV_DRINK_SOUND_URI = "MMKV_DRINK_SOUND_URI"
    /**
     * The default is an android.resource URI built from the package name and a fixed resource
     * number. Unlike drinkSoundEnable, the setter does not call notifyChange.
     */
    var drinkSoundUriString: String
        get() = HBMMKV.getString(
            MMKV_DRINK_SOUND_URI,
            "${ContentResolver.SCHEME_ANDROID_RESOURCE}://${HBApplication.context.packageName}/2131755012"
        )
        set(value) {
            HBMMKV.putString(MMKV_DRINK_SOUND_URI, value)
        }

    const val MMKV_DRINK_SOUND_USE_CUSTOM_AUDIO = "MMKV_DRINK_SOUND_USE_CUSTOM_AUDIO"
    var drinkSoundUseCustomAudio: Boolean
        get() = HBMMKV.getBoolean(MMKV_DRINK_SOUND_USE_CUSTOM_AUDIO, false)
        set(value) {
            HBMMKV.putBoolean(MMKV_DRINK_SOUND_USE_CUSTOM_AUDIO, value)
        }

    /**
     * A constant, not computed from any user data. It is used as the userDrinkTarget default.
     */
    fun getRecommendedUserDrinkTarget(): Float = 1800f

    const val MMKV_DRINK_MODE = "MMKV_DRINK_MODE"
    /**
     * Defaults to DRINK_MODE_ADVANCE (700) when unset.
     */
    @DrinkMode
    var drinkMode: Int
        get() = HBMMKV.getInt(MMKV_DRINK_MODE, DRINK_MODE_ADVANCE)
        set(@DrinkMode value) {
            HBMMKV.putInt(MMKV_DRINK_MODE, value)
            HBMMKV.notifyChange(HBApplication.context, MMKV_DRINK_MODE)
        }

    const val MMKV_DRINK_TYPE_FILE_NAME = "drink_type"
    const val MMKV_KEY_DRINK_TYPE_LIST = "MMKV_KEY_DRINK_TYPE_LIST"
    /**
     * An empty cache counts as "not loaded". A saved list that parses to zero items is therefore
     * read from storage again on every call.
     */
    private val userDrinkTypeList = mutableListOf<DrinkType>()
    /**
     * A filled cache is returned as is. Otherwise the saved JSON is parsed and, if its stored
     * format number is below 230, upgraded. Nothing saved, or any exception, leads to the bundled
     * asset list.
     */
    fun getUserDrinkTypeList(context: Context): List<DrinkType> {
        if (userDrinkTypeList.isNotEmpty()) {
            return userDrinkTypeList
        }

        try {
            // A missing key yields the default, which fails the isNotEmpty check and drops to the
            // asset path below.
            val savedJsonText = HBMMKV.customized(MMKV_DRINK_TYPE_FILE_NAME)
                .getString(MMKV_KEY_DRINK_TYPE_LIST, "")
            if (savedJsonText != null && savedJsonText.isNotEmpty()) {
                val saveVersion = HBMMKV.customized(MMKV_DRINK_TYPE_FILE_NAME)
                    .getInt(MMKV_KEY_SAVE_DRINK_TYPE_LIST_APP_VERSION, 230)
                userDrinkTypeList.addAll(
                    Gson().fromJson(savedJsonText, object : TypeToken<List<DrinkType>>() {}.type)
                )

                // Saved list is older than the built-in one: merge in the built-in drink types
                if (230 > saveVersion) {
                    val jsonText = context.assets.open("drink/drink_type.json").bufferedReader().use {
                        it.readText()
                    }
                    val builtInDrinkTypeList = Gson().fromJson<List<DrinkType>>(
                        jsonText,
                        object : TypeToken<List<DrinkType>>() {}.type
                    )
                    // For example, with saved ids [1, 2] and built-in ids [2, 3], entry 2 is
                    // replaced in place by the built-in one carrying the saved selectable and
                    // selected flags. Entry 3 is appended and entry 1 is kept, giving [1, 2', 3].
                    builtInDrinkTypeList.forEach { drinkType ->
                        val existingDrinkType = userDrinkTypeList.firstOrNull { it.id == drinkType.id }
                        if (existingDrinkType != null) {
                            drinkType.setSelectable(existingDrinkType.isSelectable())
                            drinkType.setSelected(existingDrinkType.isSelected())
                            val index = userDrinkTypeList.indexOf(existingDrinkType)
                            userDrinkTypeList[index] = drinkType
                        } else {
                            userDrinkTypeList.add(drinkType)
                        }
                    }

                    HBMMKV.customized(MMKV_DRINK_TYPE_FILE_NAME)
                        .putInt(MMKV_KEY_SAVE_DRINK_TYPE_LIST_APP_VERSION, 230)
                    // Passes the cache itself, so setUserDrinkTypeList only persists it and
                    // notifies.
                    setUserDrinkTypeList(context, userDrinkTypeList)
                }

                return userDrinkTypeList
            }
        } catch (e: Exception) {
            e.reportException()
        }

        // This is reached when nothing is saved or the saved path threw. The asset list is cached
        // here but not persisted, in place of whatever the saved path had already loaded.
        try {
            val builtInJsonText = context.assets.open("drink/drink_type.json").bufferedReader().use {
                it.readText()
            }

            userDrinkTypeList.clear()
            userDrinkTypeList.addAll(
                Gson().fromJson(
                    builtInJsonText,
                    object : TypeToken<List<DrinkType>>() {}.type
                )
            )
        } catch (e: Exception) {
            e.reportException()
        }

        return userDrinkTypeList
    }

    /**
     * Filters the cached list, so it loads through getUserDrinkTypeList on first use just like
     * that method.
     */
    fun getSelectableDrinkTypeList(context: Context) = getUserDrinkTypeList(context).filter { it.isSelectable() }

    /**
     * Replaces the cache, then saves the list with format 230 so the next cold load skips the
     * merge. Finally it notifies observers of the customized drink_type store.
     */
    fun setUserDrinkTypeList(context: Context, list: List<DrinkType>) {
        // Skipped when the caller passes the cache itself. Clearing it first would empty the
        // source list before addAll copies from it, losing every entry.
        if (userDrinkTypeList !== list) {
            userDrinkTypeList.clear()
            userDrinkTypeList.addAll(list)
        }
        HBMMKV.customized(MMKV_DRINK_TYPE_FILE_NAME)
            .putInt(MMKV_KEY_SAVE_DRINK_TYPE_LIST_APP_VERSION, 230)
        HBMMKV.customized(MMKV_DRINK_TYPE_FILE_NAME)
            .putString(MMKV_KEY_DRINK_TYPE_LIST, Gson().toJson(list))
        HBMMKV.notifyCustomizedChange(context, MMKV_DRINK_TYPE_FILE_NAME, MMKV_KEY_DRINK_TYPE_LIST)
    }

    fun getUserDrinkType(): DrinkType {
        // This reads only the cache, so before getUserDrinkTypeList has filled it, this returns
        // DrinkType.default.
        return userDrinkTypeList.firstOrNull { it.isSelected() } ?: DrinkType.default
    }

    /**
     * Allowed values for DrinkMode.
     */
    const val DRINK_MODE_ADVANCE: Int = 700
    const val DRINK_MODE_FAST: Int = 701
}
