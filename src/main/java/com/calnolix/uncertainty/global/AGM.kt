/*
 * A process-wide holder for the application context and the current top activity.
 */
package com.calnolix.uncertainty.global

import android.app.Activity
import android.content.Context

object AGM {
    var topActivity: Activity? = null          // 当前的top Activity

    lateinit var appCtx: Context
}
