/*
 * Tells data rows apart from the trailing button row by ordinal.
 */
package com.ixvorix.waterduo.modules.me

internal enum class PersonalCenterItemViewType {
    CUSTOM, BUTTON
}
