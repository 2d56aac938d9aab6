/*
 * Requested ad width and height, passed through to the vendor loaders.
 */
package com.prinotec.cnadunion.adtype

data class HBAdParams(
    val adWidth: Float,
    val adHeight: Float,
)
