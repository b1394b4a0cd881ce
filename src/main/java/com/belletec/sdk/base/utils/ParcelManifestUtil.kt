/*
 * Reads one application-level manifest meta-data entry as text, and gives an empty string when the
 * entry is absent or the package cannot be found.
 */
package com.belletec.sdk.base.utils

import android.content.Context
import android.content.pm.PackageManager

object ParcelManifestUtil {
    /**
     * The value of the app's <meta-data> of that name, "" when there is none.
     */
    fun getApplicationMetaData(context: Context, name: String): String {
        return try {
            // The GET_META_DATA flag is required; without it metaData comes back null and every
            // lookup gives an empty string.
            val appInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            // toString lets numeric or boolean entries come back as text too.
            appInfo.metaData?.get(name)?.toString() ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            Logger.logWarn("ParcelManifestUtil=>getApplicationMetaData error. message:${e.message}")
            ""
        }
    }
}
