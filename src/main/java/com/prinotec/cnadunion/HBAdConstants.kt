/*
 * Maps a numeric vendor type id to the typeName of the matching AdVenderType (TT, QQ or ONEWAY),
 * and returns "unknown" for any other id.
 */
package com.prinotec.cnadunion

fun getAdVenderTypeName(typeId: Int): String {
    val adVenderType = when (typeId) {
        AdVenderType.TT.typeId -> {
            AdVenderType.TT
        }
        AdVenderType.QQ.typeId -> {
            AdVenderType.QQ
        }
        AdVenderType.ONEWAY.typeId -> {
            AdVenderType.ONEWAY
        }
        else -> {
            return "unknown"
        }
    }
    return adVenderType.typeName
}
