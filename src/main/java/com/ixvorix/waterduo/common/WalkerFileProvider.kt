package com.ixvorix.waterduo.common

import androidx.core.content.FileProvider

/**
 * FileProvider 继承于ContentProvider,实现了 文件与Uri 的转换方法
 */
class WalkerFileProvider : FileProvider()
