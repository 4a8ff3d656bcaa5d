/*
 * Sends info messages to the Android log under the given tag.
 */
package com.ixrevan.sns.internal.log

import android.util.Log

internal object SnsLog {
    fun i(tag: String, message: String) {
        Log.i(tag, message)
    }
}
