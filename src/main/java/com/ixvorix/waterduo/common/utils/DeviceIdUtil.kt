package com.ixvorix.waterduo.common.utils

/**
 * The ad framework's device ids, so both servers see the same device.
 */
typealias DeviceIdUtil = com.prinotec.cnadunion.utils.DeviceIdUtil
