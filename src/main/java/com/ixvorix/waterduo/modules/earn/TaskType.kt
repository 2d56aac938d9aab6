/*
 * Numeric task type codes resolved by getTaskType; declaration order is not numeric, which lookup
 * by value ignores.
 */
package com.ixvorix.waterduo.modules.earn

enum class TaskType(val value: Int) {
    LIFE_CYCLE(1),
    EVERY_DAY(2),
    RANDOM_COINS(3),
    FLY_RANDOM_COINS(8),
    STEP_WITHDRAW_COINS(4),
    CHECK_IN(5),
    INVITE_FRIENDS(6),
    NEWER_RED_PAPER(7),
    BREAKTHROUGH(11),
    TRY_PLAY(14),
    MUSIC(15),
    UNKNOWN(-1)
}
