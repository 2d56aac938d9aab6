/*
 * A listener with one no-argument callback, onAdEnabled.
 */
package com.prinotec.cnadunion

interface AdStatusListener {
    fun onAdEnabled()
}
