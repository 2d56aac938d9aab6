package com.prinotec.cnframework.analytics

/**
 * Prints the stack trace, and rethrows while HBAnalytics runs in debug mode.
 */
fun Throwable.reportException() {
    printStackTrace()
    if (HBAnalytics.debug) {
        throw this
    }
}

@JvmName("reportExceptionOf")
fun reportException(e: Throwable) = e.reportException()
