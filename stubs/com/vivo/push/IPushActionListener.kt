// Stand-in for the vivo Push SDK: result of a push switch action (0 = success).
package com.vivo.push

interface IPushActionListener {
    fun onStateChanged(state: Int)
}
