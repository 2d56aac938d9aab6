/*
 * Lists the badge kinds whose claim status BadgeAlert stores under separate keys.
 */
package com.ixvorix.waterduo.modules.earn

enum class BadgeDataType {
    FIRST_CUP,
    FIRST_TIME_RECEIVED_TARGET
}
