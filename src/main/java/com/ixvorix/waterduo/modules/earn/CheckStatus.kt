/*
 * Maps check-in states to integer codes, with CHECKED as zero.
 */
package com.ixvorix.waterduo.modules.earn

enum class CheckStatus(val value: Int) {
    CHECKED(0),
    NOT_CHECKED(1)
}
