/*
 * An open base for the app's activities; it adds nothing to HBActivity.
 */
package com.ixvorix.waterduo

import com.prinotec.cnframework.HBActivity

open class BaseActivity : HBActivity()
