/*
 * Prints the throwable's stack trace and rethrows it when HBAdConfigManager.debug is true;
 * reportExceptionOf gives Java callers the same call.
 */
@file:JvmName("ExtensionsKt")

package com.prinotec.cnadunion.utils

import com.prinotec.cnadunion.HBAdConfigManager

fun Throwable.reportException() {
    printStackTrace()
    if (HBAdConfigManager.debug) {
        throw this
    }
}

@JvmName("reportExceptionOf")
fun reportException(e: Throwable) = e.reportException()
