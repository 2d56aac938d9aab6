/*
 * Caps random coins per day by keeping the day's running total and the time of the last gain in
 * MMKV. A check first clears both when the last gain was not today, so on a new day
 * isLimitToGetRandomCoins should run before addTodayGetRandomCoins.
 */
package com.ixvorix.waterduo.modules.home

import android.text.format.DateUtils
import com.prinotec.cnframework.mmkv.HBMMKV

object GetCoinsLimitHelper {

    private const val MMKV_TODAY_GOT_RANDOM_COINS = "MMKV_TODAY_GOT_RANDOM_COINS"

    private const val MMKV_LAST_GOT_RANDOM_COINS_TIME = "MMKV_LAST_GOT_RANDOM_COINS_TIME"

    var limitedRandomCoins: Int = Int.MAX_VALUE

    /**
     * 今天是否限制获取随机金币
     */
    fun isLimitToGetRandomCoins(coins: Int): Boolean {
        if (!DateUtils.isToday(HBMMKV.getLong(MMKV_LAST_GOT_RANDOM_COINS_TIME, 0))) {
            //今天无随机金币记录，重置限制状态
            resetLimitToGetRandomCoins()
        }
        val todayGotRandomCoins = HBMMKV.getInt(MMKV_TODAY_GOT_RANDOM_COINS, 0)
        // The test is strictly greater: with a limit of 100 and 80 already gained, 20 coins pass
        // and 21 are refused.
        return coins + todayGotRandomCoins > limitedRandomCoins
    }

    /**
     * 重置是否限制获取随机金币
     */
    fun resetLimitToGetRandomCoins() {
        HBMMKV.putInt(MMKV_TODAY_GOT_RANDOM_COINS, 0)
        // A zero time is never today, so the next check also sees a fresh day.
        HBMMKV.putLong(MMKV_LAST_GOT_RANDOM_COINS_TIME, 0)
    }

    /**
     * 添加今天获取的随机金币
     */
    fun addTodayGetRandomCoins(coins: Int) {
        val todayGotRandomCoins = HBMMKV.getInt(MMKV_TODAY_GOT_RANDOM_COINS, 0)
        HBMMKV.putInt(MMKV_TODAY_GOT_RANDOM_COINS, todayGotRandomCoins + coins)
        HBMMKV.putLong(MMKV_LAST_GOT_RANDOM_COINS_TIME, System.currentTimeMillis())
    }

    //提现金币上限
    fun getOnceStepsWithdrawLimit(): Int {
        return 1000000
    }

}
