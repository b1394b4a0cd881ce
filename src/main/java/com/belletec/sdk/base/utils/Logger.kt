/*
 * Sends the SDK's debug, info and warning messages to Logcat, all under one fixed tag.
 */
package com.belletec.sdk.base.utils

import android.util.Log

object Logger {
    private const val TAG = "BelletecSdk"

    fun logDebug(message: String) {
        Log.d(TAG, message)
    }

    fun logInfo(message: String) {
        Log.i(TAG, message)
    }

    fun logWarn(message: String) {
        Log.w(TAG, message)
    }
}
