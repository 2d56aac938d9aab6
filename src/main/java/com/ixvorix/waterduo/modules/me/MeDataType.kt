/*
 * Names the four kinds of entry a MeData row's type can take.
 */
package com.ixvorix.waterduo.modules.me

enum class MeDataType {
    PRIVACY_POLICY, CUSTOMER_SERVICE, FEED_BACK, SERVICE_POLICY
}
