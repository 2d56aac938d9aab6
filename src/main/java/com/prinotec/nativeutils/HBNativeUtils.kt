package com.prinotec.nativeutils

import android.content.Context
import java.security.MessageDigest

object HBNativeUtils {

    /**
     * Signs the request parameters: the MD5 of "key=value" pairs sorted by key and joined with
     * "&", followed by the package name.
     */
    fun getEncodeRequestString(parameters: HashMap<String, String>, context: Context): String {
        val text = parameters.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" } + context.packageName
        return MessageDigest.getInstance("MD5").digest(text.toByteArray())
            .joinToString("") { "%02x".format(it) }
    }
}
