// Stand-in for the Tencent GDT ad SDK (com.qq.e): an error code and message.
package com.qq.e.comm.util

class AdError(val errorCode: Int, val errorMsg: String)
