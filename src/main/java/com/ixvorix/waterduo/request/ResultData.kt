/*
 * Holds a response's code, message and untyped data payload as one value.
 */
package com.ixvorix.waterduo.request

data class ResultData(
        val code: Int,
        val msg: String,
        val data: Any
)
