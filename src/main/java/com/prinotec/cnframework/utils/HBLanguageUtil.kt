/*
 * Stores the user's chosen language and country codes in HBMMKV and turns them into a Locale for
 * the app's resources. A stored value always wins; an empty one falls back to the device default
 * Locale, except that setupLanguageLocale never falls back for the country. setupLanguageLocale
 * changes the application Resources configuration in place, while attachBaseContext returns a new
 * Context built from the configuration on API 24 and up. getLanguageString maps a language code to
 * a display name, using the current country to choose a Chinese variant.
 */
package com.prinotec.cnframework.utils

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList
import android.text.TextUtils
import com.prinotec.cnframework.HBApplication
import com.prinotec.cnframework.mmkv.HBMMKV
import java.util.Locale

object HBLanguageUtil {

    private const val TAG = "LanguageUtils"

    private const val MMKV_LANGUAGE = "MMKV_LANGUAGE_LOCALE"
    const val MMKV_COUNTRY = "MMKV_LANGUAGE_COUNTRY"

    /**
     * Both codes are saved before notifyChange is called. An empty countryStr stores "", which
     * makes later Locales fall back as described in the getters.
     */
    fun changeLanguageLocale(localeStr: String, countryStr: String = "") {
        HBMMKV.putString(MMKV_LANGUAGE, localeStr)
        HBMMKV.putString(MMKV_COUNTRY, countryStr)
        HBMMKV.notifyChange(HBApplication.context, MMKV_COUNTRY)
    }

    /**
     * 获取当前应用语言
     */
    fun getCurrentLanguage(): String {
        // An empty stored value falls back to the device default; for example, with nothing saved
        // on a device set to fr_FR, the result is "fr".
        var lang: String = HBMMKV.getString(MMKV_LANGUAGE, "")
        if (TextUtils.isEmpty(lang)) {
            val locale = Locale.getDefault()
            lang = locale.language
        }
        return lang
    }

    fun getCurrentCountry(): String {
        var country: String = HBMMKV.getString(MMKV_COUNTRY, "")
        if (TextUtils.isEmpty(country)) {
            val locale = Locale.getDefault()
            country = locale.country
        }
        return country
    }

    fun getLanguageString(localeStr: String?): String {
        // Null and any unlisted code give English. "in" is accepted beside "id" because older Java
        // Locale reports Indonesian as "in". For "zh", only a current country of exactly "CN"
        // gives simplified Chinese; "TW", "HK" or any other country gives traditional.
        return when (localeStr) {
            "en" -> LANGUAGE_ENGLISH
            "ja" -> LANGUAGE_JAPANESE
            "ko" -> LANGUAGE_KOREAN
            "de" -> LANGUAGE_GERMAN
            "fr" -> LANGUAGE_FRENCH
            "ar" -> LANGUAGE_ARABIC
            "id", "in" -> LANGUAGE_INDONESIAN
            "zh" -> if (TextUtils.equals("CN", getCurrentCountry())) LANGUAGE_CHINESE else LANGUAGE_TRADITIONAL_CHINESE
            "pt" -> LANGUAGE_PORTUGUESE
            "es" -> LANGUAGE_SPANISH
            "th" -> LANGUAGE_THAI
            "it" -> LANGUAGE_ITALIAN
            "nl" -> LANGUAGE_DUTCH
            "tr" -> LANGUAGE_TURKISH
            "ru" -> LANGUAGE_RUSSIAN
            "vi" -> LANGUAGE_VIETNAMESE
            "hi" -> LANGUAGE_HINDI
            else -> LANGUAGE_ENGLISH
        }
    }

    /**
     * 设置应用语言
     */
    fun setupLanguageLocale(): Locale {

        //获取应用上下文
        val appContext: Context = HBApplication.context.applicationContext
        //取出用户选择的应用语言
        var selectLanguage: String = HBMMKV.getString(MMKV_LANGUAGE, "")
        // Unlike getLocale, this country gets no fallback, so an empty stored country yields a
        // language-only Locale. For example, stored "zh" with no country gives Locale("zh").
        val selectCountry: String = HBMMKV.getString(MMKV_COUNTRY, "")
        if (TextUtils.isEmpty(selectLanguage)) {
            selectLanguage = Locale.getDefault().language
            val currentCountry = Locale.getDefault().country
            if (TextUtils.equals("zh", selectLanguage)) {
                if (!TextUtils.equals("CN", currentCountry) && !TextUtils.equals("HK", currentCountry)) {
                }
            }
        }

        val resources: Resources? = appContext.resources
        if (resources != null) {
            val config: Configuration = resources.configuration
            val locale = if (TextUtils.isEmpty(selectCountry)) Locale(selectLanguage) else Locale(selectLanguage, selectCountry)
            // From API 24 setLocale is used; older versions assign the deprecated locale field
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                config.setLocale(locale)
            } else {
                config.locale = locale
            }
            // This changes the shared application Resources, so strings loaded through it
            // afterwards use the new locale.
            resources.updateConfiguration(config, resources.displayMetrics)
            return locale
        }
        // Reached only when resources is null; nothing is changed and the device default is
        // returned.
        return Locale.getDefault()
    }

    fun attachBaseContext(context: Context): Context {
        // Below API 24 the context comes back unchanged, so on those versions only
        // setupLanguageLocale affects the locale.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return context
        }

        val locale = getLocale()

        val resources = context.resources
        val configuration = resources.configuration
        configuration.setLocale(locale)
        // A one-entry LocaleList is set so resource lookup uses this locale alone rather than the
        // device's list.
        configuration.setLocales(LocaleList(locale))
        // A new Context is returned and the passed one is left as it was, so callers must use the
        // return value.
        return context.createConfigurationContext(configuration)
    }

    /**
     * 获取用户选择的语言对应Locale
     */
    private fun getLocale(): Locale {
        val selectLanguage = getCurrentLanguage()
        val selectCountry = getCurrentCountry()
        // For example, with nothing stored on an en_US device this gives Locale("en", "US").
        return if (TextUtils.isEmpty(selectCountry)) Locale(selectLanguage) else Locale(selectLanguage, selectCountry)
    }

    const val LANGUAGE_ENGLISH = "English"
    const val LANGUAGE_JAPANESE = "日本語"
    const val LANGUAGE_KOREAN = "한국어"
    const val LANGUAGE_GERMAN = "Deutsch"
    const val LANGUAGE_FRENCH = "Français"
    const val LANGUAGE_ARABIC = "العربية"
    const val LANGUAGE_INDONESIAN = "Indonesia"
    const val LANGUAGE_CHINESE = "简体中文"
    const val LANGUAGE_TRADITIONAL_CHINESE = "繁體中文"
    const val LANGUAGE_PORTUGUESE = "Português"
    const val LANGUAGE_SPANISH = "Español"
    const val LANGUAGE_THAI = "ไทย"
    const val LANGUAGE_ITALIAN = "Italiano"
    const val LANGUAGE_DUTCH = "Dutch"
    const val LANGUAGE_TURKISH = "Türkçe"
    const val LANGUAGE_RUSSIAN = "русский"
    const val LANGUAGE_VIETNAMESE = "Tiếng Việt"
    const val LANGUAGE_HINDI = "हिंदी"
}
