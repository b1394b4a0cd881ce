/*
 * Stores and reads string values under keys the caller chooses, all in one private
 * SharedPreferences file.
 */
package com.belletec.sdk.base.utils

import android.content.Context

object SharePreferenceUtil {
    private const val SP_NAME = "belletec_sdk"

    fun getDeviceId(context: Context, key: String, defaultValue: String): String {
        // The elvis fallback also covers a key whose stored value is null.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, defaultValue) ?: defaultValue
    }

    fun saveDeviceId(context: Context, key: String, value: String) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }
}
