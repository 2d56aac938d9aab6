package com.prinotec.cnadunion

/**
 * typeId is the config's ad_vendor_type; typeName names the vendor in analytics ("ad_<typeName>").
 */
enum class AdVenderType(val typeId: Int, val typeName: String) {
    TT(1, "toutiao"),
    QQ(2, "tengxun"),
    ONEWAY(3, "oneway")
}
