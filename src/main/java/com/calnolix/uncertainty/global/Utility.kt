/*
 * Debounced click handling: singleClick runs block only when more than time ms have passed since
 * the last accepted click, which is kept in a view tag.
 */
package com.calnolix.uncertainty.global

import android.view.View

fun <T : View> T.singleClick(time: Long = 800, block: (T) -> Unit) {
    setOnClickListener {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - lastClickTime > time) {
            lastClickTime = currentTimeMillis
            block(this)
        }
    }
}

var <T : View> T.lastClickTime: Long
    get() = (getTag(1766613352) as? Long) ?:0
    set(value) = setTag(1766613352, value)
